package nlk.event.resourceViewerFactory;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

/**
 * The reply to a ShowResourceInWnd request: the window that shows the resource.
 */
public class ResourceWndShownEvt extends ModuleEvt
{
    public CoreWnd resWnd;

    public ResourceWndShownEvt()
    {
    }

    public ResourceWndShownEvt(Module module, CoreWnd resWnd)
    {
        super(module);
        this.resWnd = resWnd;
    }
}
