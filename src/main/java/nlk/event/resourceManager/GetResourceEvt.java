package nlk.event.resourceManager;

import core.base.Module;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/**
 * Asks for a resource itself, read: a ConceptMap, an AliasResource, or the bytes of a resource of any other type.
 */
public class GetResourceEvt extends ResourceRequestEvt
{
    public GetResourceEvt()
    {
    }

    public GetResourceEvt(Module module, ObjectId serverId, ObjectId projectId, ObjectId resourceId,
                   String account, String password, ProgressReporter progressReporter)
    {
        super(module, serverId, projectId, resourceId, account, password, progressReporter);
    }
}
