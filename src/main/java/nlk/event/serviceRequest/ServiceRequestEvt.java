package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;

import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * A request for a function of a service on a server. A module posts it; the resource manager sends
 * it to the server as the service.param of a nlk.resio.ServiceRequest
 * ("ProcessServiceRequest:" + getServiceName()), and posts the service's answer as the reply event
 * that came with the request. The arguments of the function are kept under names ("0", "1", ... for
 * positional ones). Only this class's own fields travel to the server.
 */
public class ServiceRequestEvt extends ModuleEvt implements Serializable
{
	static final long serialVersionUID = 1L;

	/** The reply the resource manager posts with the service's answer; never sent. */
	private transient ServiceRequestRepEvt _repEvt;

	private ObjectId _serverId;

	private String _serviceName;

	private String _serviceFunction;

	private Hashtable _params = new Hashtable();

	/**
	 * The form used for registration templates.
	 */
	public ServiceRequestEvt()
	{
	}

	/**
	 * @param repEvt the reply to post with the answer (the resource manager sets its fields)
	 * @param module the posting module
	 * @param serverId the server that hosts the service
	 * @param serviceName the name the service answers to
	 * @param serviceFunction the function asked for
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

	public ServiceRequestRepEvt getRepEvt()
	{
		return _repEvt;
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

	/**
	 * Returns the argument kept under the name, or null.
	 */
	public Object get(String name)
	{
		return _params.get(name);
	}

	public void put(String name, Object value)
	{
		_params.put(name, value);
	}
}
