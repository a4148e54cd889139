/*
 * Adds no fields of its own: the server, folder, resource, account and progress reporter of the
 * request all live in ResourceRequestEvt.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/**
 * Asks for the ResourceInfo of a resource or folder.
 */
public class GetResourceInfoEvt extends ResourceRequestEvt
{
    /**
     * Leaves every inherited request field null.
     */
    public GetResourceInfoEvt()
    {
    }

    public GetResourceInfoEvt(Module module, ObjectId serverId, ObjectId projectId, ObjectId resourceId,
                   String account, String password, ProgressReporter progressReporter)
    {
        super(module, serverId, projectId, resourceId, account, password, progressReporter);
    }
}
