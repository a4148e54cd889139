package nlk.event.resourceManager;

import nlk.resio.LockToken;
import nlk.resourceManager.LockInfo;

/**
 * The reply to GetResourceLockEvt: the lock's token when it was given; else the failure, and
 * what is known of the lock.
 */
public class GetResourceLockRepEvt extends ResourceRequestRepEvt
{
    public LockToken _lockToken;
    public LockInfo _lockInfo;

    public GetResourceLockRepEvt()
    {
    }

    public LockToken getLockToken()
    {
        return _lockToken;
    }

    public LockInfo getLockInfo()
    {
        return _lockInfo;
    }
}
