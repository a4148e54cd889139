package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/**
 * The base of the requests the resource manager answers about one resource of a server: the
 * server, the folder (project) that holds the resource, the resource, and the account the request
 * is made with. The resource manager posts the reply with the request as its originating event.
 */
public class ResourceRequestEvt extends ModuleEvt
{
    public ObjectId _serverId;
    public ObjectId _projectId;
    public ObjectId _resourceId;
    public String _account;
    public String _password;

    /** Shows the progress of the request; may be null. */
    public ProgressReporter _progressReporter;

    public ResourceRequestEvt()
    {
    }

    public ResourceRequestEvt(Module module, ObjectId serverId, ObjectId projectId,
                              ObjectId resourceId, String account, String password,
                              ProgressReporter progressReporter)
    {
        super(module);
        _serverId = serverId;
        _projectId = projectId;
        _resourceId = resourceId;
        _account = account;
        _password = password;
        _progressReporter = progressReporter;
    }
}
