package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.MIMEType;

/**
 * Names the module that shows the resources of a MIME type.
 */
public class RegisterResourceViewerEvt extends ModuleEvt
{
    public MIMEType mt;
    public Module resViewer;

    public RegisterResourceViewerEvt()
    {
    }
}
