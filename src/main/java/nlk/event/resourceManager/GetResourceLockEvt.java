package nlk.event.resourceManager;

import core.base.Module;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/**
 * Asks for the lock of a resource, which keeps other clients from writing or deleting it until UnlockResourceEvt.
 */
public class GetResourceLockEvt extends ResourceRequestEvt
{
    public GetResourceLockEvt()
    {
    }

    public GetResourceLockEvt(Module module, ObjectId serverId, ObjectId projectId, ObjectId resourceId,
                   String account, String password, ProgressReporter progressReporter)
    {
        super(module, serverId, projectId, resourceId, account, password, progressReporter);
    }
}
