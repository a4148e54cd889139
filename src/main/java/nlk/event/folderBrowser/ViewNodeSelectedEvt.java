package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Posted when a node is selected in a Views window: its resource or folder, or its place.
 */
public class ViewNodeSelectedEvt extends ModuleEvt
{
    public CoreWnd _folderBrowserWnd;
    public ResourceInfo _resourceInfo;

    /** The place of a place node; null for the others. */
    public ServerInfo _serverInfo;
    public boolean _isFolder;

    /** Whether the node is the root folder of My Cmaps or of a place. */
    public boolean _isRootFolder;

    public ViewNodeSelectedEvt()
    {
    }

    public ViewNodeSelectedEvt(Module module)
    {
        super(module);
    }
}
