/*
 * Tree node for one resource in a folder: a leaf that takes no children, labelled from its
 * ResourceInfo.
 */
package nlk.folderBrowser;

import nlk.base.ResourceInfo;

/**
 * A resource of a folder.
 */
public class ResourceNode extends ViewNode
{
    public ResourceNode(ResourceInfo resourceInfo)
    {
        setResourceInfo(resourceInfo);
    }

    public boolean isLeaf()
    {
        return true;
    }

    public boolean getAllowsChildren()
    {
        return false;
    }
}
