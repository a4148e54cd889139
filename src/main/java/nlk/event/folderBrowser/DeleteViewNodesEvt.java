package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.event.WndEvt;

import java.util.Vector;

/**
 * Posted by a Views window when folders or resources are dropped on its trash: the ids of
 * their nodes.
 */
public class DeleteViewNodesEvt extends WndEvt
{
    public Vector _nodeIds;

    public DeleteViewNodesEvt()
    {
    }

    public DeleteViewNodesEvt(CoreWnd coreWnd, Vector nodeIds)
    {
        super(coreWnd);
        _nodeIds = nodeIds;
    }
}
