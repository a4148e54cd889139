package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;

import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * A request to a service of a server. The resource manager sends it to the server of
 * getServerId(), as the service parameter of a ServiceRequest on "ProcessServiceRequest:" and the
 * service's name, and posts the answer: the ServiceRequestRepEvt the service returns, or else the
 * reply event given here with the answer in it. The parameters of the function are kept under
 * names (get, put). Only the request's own fields travel; its module and originating event stay
 * in the client.
 * <p>
 * Handlers match the exact event class: a module that posts a subclass registers the resource
 * manager's handleServiceRequestEvt for that class.</p>
 */
public class ServiceRequestEvt extends ModuleEvt implements Serializable
{
    private ObjectId _serverId;
    private String _serviceName;
    private String _serviceFunction;
    private Hashtable _params = new Hashtable();

    /** The reply posted when the service does not return a ServiceRequestRepEvt. */
    private transient ServiceRequestRepEvt _repEvt;

    /** The account and password the request is made with. */
    public String _account = "guest";
    public String _password = "guest";

    public ServiceRequestEvt()
    {
    }

    /**
     * @param repEvt the reply to fill and post when the service does not return one; may be null
     * @param serverId the server whose service answers
     * @param serviceName the name of the service, such as "AuditService"
     * @param serviceFunction the function of the service
     */
    public ServiceRequestEvt(ServiceRequestRepEvt repEvt, Module module, ObjectId serverId,
                             String serviceName, String serviceFunction)
    {
        super(module);
        _repEvt = repEvt;
        _serverId = serverId;
        _serviceName = serviceName;
        _serviceFunction = serviceFunction;
    }

    public ObjectId getServerId()
    {
        return _serverId;
    }

    public String getServiceName()
    {
        return _serviceName;
    }

    public String getServiceFunction()
    {
        return _serviceFunction;
    }

    public ServiceRequestRepEvt getRepEvt()
    {
        return _repEvt;
    }

    /**
     * Returns the module that posted the request; null once it has travelled to the server.
     */
    public Module getOwnerModule()
    {
        return getOriginatingModule();
    }

    /**
     * Returns the parameter of the name, or null.
     */
    public Object get(String name)
    {
        return _params.get(name);
    }

    public void put(String name, Serializable value)
    {
        _params.put(name, value);
    }

    private static final long serialVersionUID = 1L;
}
