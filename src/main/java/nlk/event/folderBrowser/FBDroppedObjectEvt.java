package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.awt.dnd.DropTargetDropEvent;

import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Posted by a tree of the Views window for every drop on it: what was dropped on, the resource
 * or folder, or the place when its folder is not known.
 */
public class FBDroppedObjectEvt extends ModuleEvt
{
    public DropTargetDropEvent _dropEvent;
    public ResourceInfo _resourceInfo;
    public ServerInfo _serverInfo;

    public FBDroppedObjectEvt()
    {
    }

    public FBDroppedObjectEvt(Module module, DropTargetDropEvent dropEvent,
                              ResourceInfo resourceInfo)
    {
        super(module);
        _dropEvent = dropEvent;
        _resourceInfo = resourceInfo;
    }

    public FBDroppedObjectEvt(Module module, DropTargetDropEvent dropEvent, ServerInfo serverInfo)
    {
        super(module);
        _dropEvent = dropEvent;
        _serverInfo = serverInfo;
    }
}
