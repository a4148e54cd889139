package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.PartReader;

/**
 * Registers a reader of parts of the resources of a MIME type ("x-cmap/x-storable"): when such a
 * resource is read, the reader gets the parts of the names it gave. The resource manager answers
 * with PartReaderRegistrationRepEvt.
 */
public class PartReaderRegistrationEvt extends ModuleEvt
{
    public String _mimeType;
    public PartReader _partReader;
    public String _registrantName;
    public Vector _partNames;

    /** Readers of higher priority read first. */
    public int _priority;

    public PartReaderRegistrationEvt()
    {
    }

    public PartReaderRegistrationEvt(Module module, String mimeType, PartReader partReader,
                                     String registrantName, Vector partNames, int priority)
    {
        super(module);
        _mimeType = mimeType;
        _partReader = partReader;
        _registrantName = registrantName;
        _partNames = partNames;
        _priority = priority;
    }
}
