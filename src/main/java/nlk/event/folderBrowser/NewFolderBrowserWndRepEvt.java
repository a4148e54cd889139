package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

/**
 * The reply to NewFolderBrowserWndEvt: the window, or the failure.
 */
public class NewFolderBrowserWndRepEvt extends ModuleEvt
{
    public CoreWnd _wnd;
    public Exception _xcp;

    public NewFolderBrowserWndRepEvt()
    {
    }

    public NewFolderBrowserWndRepEvt(Module module)
    {
        super(module);
    }
}
