package nlk.folderBrowser;

import nlk.base.ResourceInfo;

/**
 * A folder (x-nlk-project) of a server. Its children are read when it first expands; until then
 * it holds none, yet shows as a folder.
 */
public class FolderNode extends ViewNode
{
    /** Whether the children have been read. */
    protected boolean _loaded;

    public FolderNode(ResourceInfo resourceInfo)
    {
        setResourceInfo(resourceInfo);
    }

    public boolean isLoaded()
    {
        return _loaded;
    }

    public void setLoaded(boolean loaded)
    {
        _loaded = loaded;
    }

    public boolean isLeaf()
    {
        return false;
    }

    public boolean getAllowsChildren()
    {
        return true;
    }
}
