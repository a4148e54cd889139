package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;

import edu.cyverix.exception.GenericXcp;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The answer of a service to a ServiceRequestEvt: its values under names (get, put), or the
 * failure in _exception. The resource manager posts it with the request as its originating event.
 */
public class ServiceRequestRepEvt extends ModuleEvt implements Serializable
{
    /** The failure, or null. */
    public GenericXcp _exception;

    private Hashtable _values = new Hashtable();

    public ServiceRequestRepEvt()
    {
    }

    public ServiceRequestRepEvt(Module module)
    {
        super(module);
    }

    /**
     * Returns the value of the name, or null; a service that answers with a plain object has it
     * under "result".
     */
    public Object get(String name)
    {
        return _values.get(name);
    }

    public void put(String name, Serializable value)
    {
        _values.put(name, value);
    }

    private static final long serialVersionUID = 1L;
}
