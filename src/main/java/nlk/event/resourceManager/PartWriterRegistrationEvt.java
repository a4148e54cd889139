package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.PartWriter;

/**
 * Registers a writer of parts of the resources of a MIME type ("x-cmap/x-storable"): when such a
 * resource is saved, the writer's parts are stored with it. The resource manager answers with
 * PartWriterRegistrationRepEvt.
 */
public class PartWriterRegistrationEvt extends ModuleEvt
{
    public String _mimeType;
    public PartWriter _partWriter;
    public String _registrantName;

    /** Writers of higher priority write first. */
    public int _priority;

    public PartWriterRegistrationEvt()
    {
    }

    public PartWriterRegistrationEvt(Module module, String mimeType, PartWriter partWriter,
                                     String registrantName, int priority)
    {
        super(module);
        _mimeType = mimeType;
        _partWriter = partWriter;
        _registrantName = registrantName;
        _priority = priority;
    }
}
