package core.event;

import core.base.BaseEvt;
import core.base.Module;

import java.util.Hashtable;

/**
 * An event that modules post to each other through Core.postModuleEvt. Handlers register for it
 * with Core.registerForModuleEvt, giving an instance made by the no-argument constructor as the
 * template of the event class.
 * <p>
 * An event posted by a handler while the Core delivers another module event on the same thread,
 * such as the reply a responder posts, gets that event as its originating event, unless it has
 * one already. A responder that replies from another thread sets it with setOriginatingEvt.</p>
 */
public class ModuleEvt extends BaseEvt
{
    private Module _originatingModule;

    private ModuleEvt _originatingEvt;

    /** Values that modules attach to the event; never sent anywhere. */
    private Hashtable _trans;

    /**
     * The form used for registration templates.
     */
    public ModuleEvt()
    {
    }

    /**
     * @param originatingModule the module that posts the event; may be null
     */
    public ModuleEvt(Module originatingModule)
    {
        _originatingModule = originatingModule;
    }

    public Module getOriginatingModule()
    {
        return _originatingModule;
    }

    /**
     * Returns the event this one answers, or null.
     */
    public ModuleEvt getOriginatingEvt()
    {
        return _originatingEvt;
    }

    public void setOriginatingEvt(ModuleEvt originatingEvt)
    {
        _originatingEvt = originatingEvt;
    }

    public synchronized Object getTrans(Object key)
    {
        return _trans == null ? null : _trans.get(key);
    }

    public synchronized void putTrans(Object key, Object value)
    {
        if (_trans == null)
            _trans = new Hashtable();
        _trans.put(key, value);
    }
}
