package nlk.event.resourceManager;

import core.base.Module;
import core.util.ProgressReporter;

import java.net.URL;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks to store a resource in a folder, new or in place of the one of the same id: the contents
 * of a URL, or a resource in memory (a ConceptMap or another serializable object, or bytes).
 * The reply is SaveResourceRepEvt.
 */
public class SaveResourceEvt extends ResourceRequestEvt
{
    public ResourceInfo _resourceInfo;
    public URL _url;
    public Object _resource;

    public SaveResourceEvt()
    {
    }

    public SaveResourceEvt(Module module, ObjectId serverId, ObjectId projectId,
                           ResourceInfo resourceInfo, String account, String password, URL url,
                           ProgressReporter progressReporter)
    {
        super(module, serverId, projectId, resourceInfo.getResourceId(), account, password,
              progressReporter);
        _resourceInfo = resourceInfo;
        _url = url;
    }

    public SaveResourceEvt(Module module, ObjectId serverId, ObjectId projectId,
                           ResourceInfo resourceInfo, String account, String password,
                           Object resource, ProgressReporter progressReporter)
    {
        super(module, serverId, projectId, resourceInfo.getResourceId(), account, password,
              progressReporter);
        _resourceInfo = resourceInfo;
        _resource = resource;
    }
}
