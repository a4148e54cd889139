package nlk.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerAdvertiser;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.cmapSrvLoc.ServerLocationManager;

/**
 * Provides utility methods for Service registration.
 */
public class ServerRegistrar {

    /**
     * Created on first use by checkAdvertiser and reused for every later call.
     */
    private static ServerAdvertiser _advertiser;

    /**
     * Registers a ServerInfo object with the default
     * Service Registrar.
     *
     * @param serviceInfo The ServerInfo that needs to be
     * registered.
     * @param lifetime The expiration time in seconds.
     * @exception Exception The service registered failed.
     */
    public static void register(ServerInfo serviceInfo, int lifetime) throws Exception {
        // ensure the advertiser is loaded
        checkAdvertiser();

        // register the service
        String url = _advertiser.register(serviceInfo, lifetime);

        // remember the registered URL
        if (!_urls.contains(url))
            _urls.addElement(url);

        // clear the cache
        _servicesCache.clear();
    }

    /**
     * Deregister the Service from all the Service
     * Registrars it registered with.
     *
     * @exception Exception Failed to deregister the
     * Service Registrar.
     */
    public static void deregister() throws Exception {
        // ensure the advertiser is loaded
        checkAdvertiser();

        // deregister
        Enumeration en = _urls.elements();
        // If any deregister call throws, the URL list and cache are left as they are, because
        // clearing happens only after the loop.
        while (en.hasMoreElements()) {
            String url = (String)en.nextElement();
            _advertiser.deregister(url);
        }

        _urls.clear();
        _servicesCache.clear();
    }


    /**
     * Gets the services requested, as a Vector of
     * ServerInfo objects.
     *
     * @param request The request object.
     * @return A Vector of the requested services, or null if
     * no advertiser could be obtained.
     */
    public static Vector getRequestedServices(String request) {

        try {

            checkAdvertiser();

        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }

        // Results are cached per exact request string, empty results too, until the next register
        // or deregister. Callers get the cached Vector itself.
        if (!_servicesCache.containsKey(request)) {

            int idx = request.indexOf(SERVICES_REQUEST_DELIMITER);
            String protocol = idx >= 0 ? request.substring(0, idx) : request;
            String target = idx >= 0 ? request.substring(idx + SERVICES_REQUEST_DELIMITER.length()) : "";

            Vector v = new Vector();

            Enumeration en = _advertiser.getServices(protocol, target);
            while (en.hasMoreElements())
                v.addElement((ServerInfo)en.nextElement());

            // cache the result
            _servicesCache.put(request, v);
        }

        // return the cached result
        return (Vector)_servicesCache.get(request);
    }


    /**
     * Creates a Request object for the ServiceRegistar.
     *
     * @param protocol The protocol used by the services.
     * @param target The type of service.
     * @return A Service Request.
     */
    public static String createServicesRequest(String protocol, String target) {
        return new StringBuffer().append(protocol).append("://").append(target).toString();
    }



    /////////////////////////////
    // PRIVATE METHODS

    /**
     * Obtains the Advertiser if it has not been
     * obtained yet.
     *
     * @exception Exception The Advertiser could not be
     * obtained.
     */
    private static void checkAdvertiser() throws Exception {

        if (_advertiser != null) {
            return;
        }

        // The location protocol is fixed. The manager is set up once, the first time an advertiser
        // is needed.
        String protocol = "slp";

        System.out.println("Obtaining an advertiser for protocol: " + protocol);
        ServerLocationManager.initLocationManager(protocol);
        _advertiser = ServerLocationManager.getAdvertiser();
    }


    /////////////////////////////
    // STATIC FIELD MEMBERS

    private static Vector _urls = new Vector();



    // constants
    private final static String SERVICES_REQUEST_DELIMITER = "://";

    // lookup cache of services by request
    private static Hashtable _servicesCache = new Hashtable();
}
