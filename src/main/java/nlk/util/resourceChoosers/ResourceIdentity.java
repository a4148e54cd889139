package nlk.util.resourceChoosers;

import nlk.base.ResourceInfo;

/**
 * A resource as it was at one time, such as a version of it.
 */
public class ResourceIdentity
{
    public ResourceInfo _resourceInfo;

    public ResourceIdentity(ResourceInfo resourceInfo)
    {
        _resourceInfo = resourceInfo;
    }
}
