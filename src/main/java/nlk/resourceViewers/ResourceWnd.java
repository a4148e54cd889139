package nlk.resourceViewers;

import nlk.base.ResourceInfo;

/**
 * A window that shows a resource.
 */
public interface ResourceWnd
{
    public ResourceInfo getResourceInfo();

    /**
     * Tells the window that its resource is now known by another ResourceInfo, as after "save
     * as".
     */
    public void setResourceInfo(ResourceInfo resourceInfo);
}
