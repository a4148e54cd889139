package nlk.event.resourceManager;

import core.base.Module;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/**
 * Asks for a ResourceReader of a resource, which reads it when asked (readResource).
 */
public class GetResourceReaderEvt extends ResourceRequestEvt
{
    public GetResourceReaderEvt()
    {
    }

    public GetResourceReaderEvt(Module module, ObjectId serverId, ObjectId projectId, ObjectId resourceId,
                   String account, String password, ProgressReporter progressReporter)
    {
        super(module, serverId, projectId, resourceId, account, password, progressReporter);
    }
}
