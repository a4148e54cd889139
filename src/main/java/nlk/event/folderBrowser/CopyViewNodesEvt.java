package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.ObjectId;

/**
 * Asks to copy, or move (deep), the folders and resources of nodes into the folder of a node:
 * the ids of the nodes.
 */
public class CopyViewNodesEvt extends ModuleEvt
{
    public Vector _nodeIds;
    public ObjectId _parentId;

    /** True to move, false to copy. */
    public boolean _deep;

    public CopyViewNodesEvt()
    {
    }

    public CopyViewNodesEvt(Module module, Vector nodeIds, ObjectId parentId, boolean deep)
    {
        super(module);
        _nodeIds = nodeIds;
        _parentId = parentId;
        _deep = deep;
    }
}
