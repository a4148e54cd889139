package nlk.resourceManager;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * What a client learns of the lock of a resource it asked for: the resource, the client that
 * holds the lock (null where the server does not say), and whether the holder allows others to
 * join it on the resource (not restricted) or not.
 */
public class LockInfo
{
    private ResourceInfo _resourceInfo;
    private ObjectId _clientId;
    private boolean _restricted;

    public LockInfo(ResourceInfo resourceInfo, ObjectId clientId, boolean restricted)
    {
        _resourceInfo = resourceInfo;
        _clientId = clientId;
        _restricted = restricted;
    }

    public ResourceInfo getResourceInfo()
    {
        return _resourceInfo;
    }

    public ObjectId getClientId()
    {
        return _clientId;
    }

    public boolean isRestricted()
    {
        return _restricted;
    }
}
