package nlk.event.resourceManager;

import core.base.Module;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks to store a new resource in a folder and to take its lock, as SaveResourceEvt stores it.
 */
public class CreateResourceAndGetLockEvt extends ResourceRequestEvt
{
    public ResourceInfo _resourceInfo;

    /** The resource to store (see SaveResourceEvt). */
    public Object _resource;

    public CreateResourceAndGetLockEvt()
    {
    }

    public CreateResourceAndGetLockEvt(Module module, ObjectId serverId, ObjectId projectId,
                                       ResourceInfo resourceInfo, Object resource, String account,
                                       String password, ProgressReporter progressReporter)
    {
        super(module, serverId, projectId, resourceInfo.getResourceId(), account, password,
              progressReporter);
        _resourceInfo = resourceInfo;
        _resource = resource;
    }
}
