package nlk.event.resourceManager;

import nlk.base.ResourceInfo;
import nlk.resio.LockToken;

/**
 * The reply to CreateResourceAndGetLockEvt: the stored resource's ResourceInfo and its lock.
 */
public class CreateResourceAndGetLockRepEvt extends ResourceRequestRepEvt
{
    public ResourceInfo _resourceInfo;
    public LockToken _lockToken;

    public CreateResourceAndGetLockRepEvt()
    {
    }

    public LockToken getLockToken()
    {
        return _lockToken;
    }
}
