package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

/**
 * The base of the requests to show a resource in a window. The viewer of the resource's MIME type
 * answers with ResourceWndShownEvt: the map window for maps (x-cmap), the resource viewer factory
 * for the others.
 */
public class ShowResourceInWndEvt extends ModuleEvt
{
    /** Where the request comes from, such as "FolderBrowser"; may be null. */
    public String viewHints;

    public ProgressReporter progressReporter;

    /** Whether the window is shown, or only made. */
    public boolean _bSetVisible = true;

    public ShowResourceInWndEvt()
    {
    }

    public ShowResourceInWndEvt(Module module)
    {
        super(module);
    }
}
