package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;

import edu.cyverix.exception.GenericXcp;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The answer to a ServiceRequestEvt: a service returns it from requestToService, the resource
 * manager posts it. _exception holds the failure, if any; the results are kept under names.
 */
public class ServiceRequestRepEvt extends ModuleEvt implements Serializable
{
	static final long serialVersionUID = 1L;

	public GenericXcp _exception;

	private Hashtable _results = new Hashtable();

	public ServiceRequestRepEvt()
	{
	}

	public ServiceRequestRepEvt(Module module)
	{
		super(module);
	}

	/**
	 * Returns the result kept under the name, or null.
	 */
	public Object get(String name)
	{
		return _results.get(name);
	}

	public void put(String name, Object value)
	{
		_results.put(name, value);
	}
}
