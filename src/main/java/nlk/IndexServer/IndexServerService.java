/*
 * Index server network service. Raw socket connections are handed to ThreadedAddIndex threads that
 * add index data to the shared ISIndex. Serialized requests go through requestToService, which
 * routes them to admin handling, to the event handler, or to handleHashtable; handleHashtable
 * dispatches on the "function.name" entry to containment checks, queries, server counts and
 * statistics. initService must run first: it reads the settings file, sets the static index root,
 * creates the ISIndex the handlers use, and starts a thread that reports activity every 30
 * seconds. Most handler failures come back as returned Serializable exception objects rather than
 * thrown ones.
 */
package nlk.IndexServer;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;
import edu.cyverix.utils.AppSettings;
import edu.cyverix.utils.AppSettingsImpl;

import java.io.File;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nlk.IndexServer.index.ISIndex;
import nlk.IndexServer.search.ResourceQuery;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.CMapServerXcp;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.IndexStatistics;
import nlk.resio.ServiceRequest;
import nlk.serverManager.ServerListManager;

import us.quadenia.admintool.common.AdminServiceRequest;
import us.quadenia.admintool.util.AdminUtil;

public class IndexServerService extends Service {

	/**
	 * Static, so it is shared by every instance; query() appends one QueryStat per query holding
	 * the query text, elapsed milliseconds, result count and start time.
	 */
	private static Vector _queryList = new Vector();
	/**
	 * Static and set by initService; every ResourceQuery receives it as its root.
	 */
	private static String _isRoot;
	public ISIndex _isi;
	/**
	 * Incremented for each accepted connection, and its current value becomes that
	 * ThreadedAddIndex's number.
	 */
	private int spawnCount;

	public static final String SEND_INDEX = "sendIndex";
	public static final String SERVICE_NAME = "IndexServerService";
	public static final String INDEX_CONTAINS = "indexContains";
	public static final String INDEX_CONTAINS_LIST = "indexContainsList";
	public static final String QUERY = "query";
	public static final String NUM_SERVERS = "numServers";
	public static final String INDEX_STATS = "indexStats";
	public static final String SEND_SERVER_INFO = "sendServerInfo";

	/**
	 * JAR file name required to indicate the location of the service GUI classes.
	 *
	 */
	public static final String SERVICE_GUI_JAR_FILE = "issgui.jar";

	/**
	 * Timeout value, in milliseconds, set on the sockets handled by the IndexServerService
	 * for the adding of new index data.
	 *
	 */
	public static final int INDEX_SERVER_SERVICE_TIMEOUT = 60000;

	/**
	 *
	 * @param commHelper a CommHelper object
	 * @param transferMagicNum unused
	 */
	public void handleRequest(CommHelper commHelper, boolean transferMagicNum) {
		if (commHelper == null)
			throw new NullPointerException("commHelper");
		// The socket options are set before the add thread takes the socket over; a failure is
		// only logged, and the thread is started anyway.
		Socket clientSock = commHelper.getSocket();
		try {
			// disable the TCP Nagle algorithm
			clientSock.setTcpNoDelay(true);
			// Make sure to set the SoTimeout property to ensure we don't
			// hang forever on a receive of any kind.
			clientSock.setSoTimeout(IndexServerService.INDEX_SERVER_SERVICE_TIMEOUT);
		} catch (SocketException se) {
			System.out.println("IndexServerService :: Exception while setting socket's TCP No Delay property.");
			se.printStackTrace();
		}
		// Runs in its own thread, so handleRequest returns immediately; spawnCount++ passes the
		// old value and then increments it.
		ThreadedAddIndex tai = new ThreadedAddIndex(commHelper.getSocket(),
										spawnCount++, _isi);
		tai.start();
	}

	public Serializable handleHashtable( ServiceRequest serviceRequest,
										 Hashtable hashtable,
										 boolean numberCheck) {
		final String methodName = "ISS::handleHashtable: ";
		if (serviceRequest == null)
			throw new NullPointerException("serviceRequest");
		Object serviceParam = serviceRequest.getServiceParam();
		if (serviceParam == null) {
			NullPointerException npe = new NullPointerException(methodName+
				"Expected to find a serviceParam in the ServiceRequest object.");
			npe.printStackTrace();
			throw npe;
		}
		System.out.println(methodName+"For the key service.request, we found a class of type "+
			serviceParam.getClass().getName());
		// The same Hashtable carries both the function name and the arguments each handler reads,
		// such as "server.id" or "query".
		String serviceFunction = (String) hashtable.get("function.name");
		if (serviceFunction == null)
			throw new NullPointerException("serviceFunction");
		System.out.println(methodName+": function == "+serviceFunction);
		try {
			if (serviceFunction.equals(INDEX_CONTAINS)) {
				return indexContains(serviceRequest, hashtable);
			} else if (serviceFunction.equals(NUM_SERVERS)) {
				return numServers(serviceRequest, hashtable);
			} else if (serviceFunction.equals(INDEX_CONTAINS_LIST)) {
				return indexContainsList(serviceRequest, hashtable);
			} else if (serviceFunction.equals(QUERY)) {
				return query(serviceRequest, hashtable);
			} else if (serviceFunction.equals(INDEX_STATS)) {
				return getStats(serviceRequest, hashtable);
			} else {
				System.out.println(methodName+": function '"+serviceFunction+"' not recognized.");
				// An unrecognized function comes back as a ResioXcp object rather than a thrown
				// exception, and a ResioXcp raised inside a handler is returned the same way.
				return new ResioXcp(
					49,
					getServiceName()+":"+serviceFunction);
			}
		} catch (ResioXcp rxcp) {
			return rxcp;
		}
	}

	public Serializable handleServiceRequestEvt(ServiceRequestEvt serviceRequestEvt, 
			boolean magicNumFlag) {
		final String methodName = "IndexServerService::requestService: ";
        String serviceFunction = serviceRequestEvt.getServiceFunction();
        ServiceRequestRepEvt repEvt = null;
        // INDEX_CONTAINS is recognized but not executed and yields null; any other function yields
        // a reply event that carries a CMapServerXcp.
        if ( serviceFunction.equals(INDEX_CONTAINS) ) {
			System.out.println(methodName+": function '"+serviceFunction+"' was recognized, but not run.");
        } else {
            System.out.println(methodName+": function '"+serviceFunction+"' not recognized.");
			repEvt = new ServiceRequestRepEvt();
            repEvt._exception = new CMapServerXcp(
							1, 
							getServiceName()+":"+serviceFunction);
        }
        return repEvt;
	}

	/*
		Returns the name of this service
	*/
	public String getServiceName() {
		return SERVICE_NAME;
	}

	public Hashtable getAttributes() {
		return null;
	}

	public String getServiceType() {
		return "indexer";
	}

	public void restartService() {
	}

	private Boolean indexContains(ServiceRequest serviceRequest, Hashtable hashtable)
		throws ResioXcp {
		String serverId = (String) hashtable.get("server.id");
		// If "server.id" is missing, null is passed straight to the ISIndex lookup.
		return new Boolean(_isi.contains(serverId));
	}

	/**
	 *
	 * @param serviceRequest a ServiceRequest object
	 * @param hashtable a Hashtable of parameters
	 */
	private Vector indexContainsList(ServiceRequest serviceRequest, Hashtable hashtable)
		throws ResioXcp {
		return _isi.containsList();
	}

	private Vector query(ServiceRequest serviceRequest, Hashtable hashtable)
		throws ResioXcp {
		String query = (String) hashtable.get("query");
		Vector serverList = (Vector) hashtable.get("serverlist");
		// The account list is read from the ServiceRequest itself, not from the parameter
		// Hashtable.
		Vector accounts = (Vector) serviceRequest.get("accounts.list");
		System.out.println("IndexServerService::Performing query ....");
		// check for the developer's version of the client
		String clientVersion = (String)hashtable.get(
			"developer.client.version");
		Date now = new Date();
		ResourceQuery resQuery = null;
		// The two branches differ only in the final ResourceQuery flag, which is true whenever a
		// "developer.client.version" entry exists, whatever its value.
		if (clientVersion != null) {
			// developer's version of the client is running
			resQuery = new ResourceQuery(_isi, query, null, null,
				_isRoot, null, accounts, serverList, true);
		} else {
			resQuery = new ResourceQuery(_isi, query, null, null,
				_isRoot, null, accounts, serverList, false);
		}
		// run() is called directly, so the search runs on the caller's thread and its results are
		// complete once it returns.
		resQuery.run();
		// Elapsed wall time in milliseconds; for example, a start at 1000 and an end at 1250 gives
		// 250.0.
		double diff = (new Date()).getTime()-now.getTime();
		_queryList.add(new QueryStat(query, diff, resQuery.results.size(), now));
		System.out.println("ISS::Query Done.");
		return resQuery.results;
	}

	/**
	 *
	 * @param serviceRequest a ServiceRequest object
	 * @param hashtable a Hashtable of parameters
	 */
	private Integer numServers(ServiceRequest serviceRequest, Hashtable hashtable)
		throws ResioXcp {
		return new Integer(_isi.numServers());
	}

	/**
	 *
	 * @param serviceRequest a ServiceRequest object
	 * @param hashtable a Hashtable of parameters
	 */
	private String getStats(ServiceRequest serviceRequest, Hashtable hashtable)
	throws ResioXcp {
		// need to get the stats from the info in ISIndex
		IndexStatistics stats = new IndexStatistics("global");
		IndexStatistics tmp;
		// Each server's statistics are added into one "global" IndexStatistics, servers without
		// stats are skipped, and the report string is the reply.
		Iterator i = _isi.getServers();
		while (i.hasNext()) {
			String server = (String) i.next();
			tmp = _isi.getSInfo(server).stats;
			if (tmp != null)
				stats.add(tmp);
		}
		return stats.report();
	}

	public boolean initService() {
		System.out.println("*********************************Running the IndexServerService*********************************");
		try {
			// A failure in this block (the settings file unreadable) fails the initialization.
			AppSettings settings = new AppSettingsImpl("indexserverconfig.txt");

			// Start caching the list of index servers.
			ServerListManager.getInstance().cacheList(
				"indexer",
				20 * 60 * 1000,
				10 * 60 * 1000);

			String root = (String) settings.get(
				"indexserver.root");
			// Without "indexserver.root", the root becomes the working directory plus "indices";
			// for example, /srv/app gives /srv/app/indices.
			if (root == null) {
				System.out.println("Index directory ("+
					"indexserver.root"+
					") not specified!");
				root = settings.getWorkingDirectory()+File.separator+"indices";
				System.out.println("Setting index directory to: "+root);
			}
			_isRoot = root;
			String minUpdateInterval = (String) settings.get(
				"indexserver.minUpdateInterval");
			// A missing or blank value leaves the interval unchanged, and a non-numeric value is
			// only logged, so initialization still succeeds.
			if (minUpdateInterval != null &&
				minUpdateInterval.trim().length() > 0) {
				try {
					// The value is trimmed before parsing. Zero or negative values keep the current
					// interval.
					int val = Integer.parseInt(minUpdateInterval.trim());
					if (val > 0)
						ThreadedAddIndex.setMinUpdateInterval(val);
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid value for "+
						"indexserver.minUpdateInterval"+
						": "+minUpdateInterval);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Reached only after the settings block has succeeded; if that block fails, the method
		// returns false and no ISIndex is created.
		_isi = new ISIndex(_isRoot);

		// periodically report query and update activity
		new Thread("QueryUpdateThread") {
			public void run() {
				// Loops for the life of the process and prints only when the query or update
				// counter is above zero; an interrupt is printed and the loop keeps going.
				while (true) {
					try {
						sleep(30000);
						if (ThreadedAddIndex.getNumQueries() > 0 || ThreadedAddIndex.getNumUpdates() > 0) {
							System.out.println("\nISS::Num Queries: "+ThreadedAddIndex.getNumQueries()+
								" Num Updates: "+ThreadedAddIndex.getNumUpdates()+"\n");
							System.out.println(_isi.getISS().report());
						}
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}
		}.start();

		return true;
	}

	public boolean okToStopService() {
		// Every request to stop this service is refused.
		return false;
	}

	/**
	 *
	 * @param reqObj a Serializable request object
	 */
	public Serializable requestToService(Serializable reqObj, boolean magicNumFlag) {
		final String methodName = "ISS::requestService: ";
		if (reqObj instanceof AdminServiceRequest) {
			String f = ((AdminServiceRequest) reqObj).getServiceFunction();
			// endsWith accepts any function name ending in "getVersion", while "getGui" must match
			// exactly; any other admin function gets an InvalidParameterException returned.
			if (f.endsWith("getVersion")) {
			   return AdminUtil.getVersion(SERVICE_GUI_JAR_FILE);
			} else if (f.equals("getGui")) {
			   return AdminUtil.getGui(SERVICE_GUI_JAR_FILE, "nlk.IndexServer.IndexServerServiceGui");
			}
			System.out.println(methodName + " is an unknown adminservice function ");
			return new InvalidParameterException(methodName);   
		}
		
		// A reqObj that is neither an AdminServiceRequest nor a ServiceRequest makes this cast
		// throw ClassCastException.
		ServiceRequest serviceRequest = (ServiceRequest) reqObj;
		Object serviceParam = serviceRequest.getServiceParam();
		if (serviceParam instanceof ServiceRequestEvt) {
			System.out.println(methodName+"calling handleServiceRequest");
			return handleServiceRequestEvt((ServiceRequestEvt) serviceParam, magicNumFlag);
		} else if (serviceParam instanceof Hashtable) {
			System.out.println(methodName+"calling handleHashtable");
			return handleHashtable(serviceRequest, (Hashtable) serviceParam, magicNumFlag);
		} else {
			// A parameter of any other type, including null, is answered with an
			// InvalidParameterException that names that type.
			String paramType = (serviceParam == null) ? "null" : serviceParam.getClass().getName();
			System.out.println(methodName+"returning bad adminservice function or InvalidParameterException ("+
				paramType+")");
			return new InvalidParameterException(paramType);
		}
	}
}
