package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks to open a folder of a server in a Views window of its own; the reply is
 * NewFolderBrowserWndRepEvt.
 */
public class NewFolderBrowserWndEvt extends ModuleEvt
{
    public ObjectId _serverId;
    public ObjectId _projectId;
    public ObjectId _folderId;

    public NewFolderBrowserWndEvt()
    {
    }

    /**
     * @param projectId the folder that holds the folder
     */
    public NewFolderBrowserWndEvt(Module module, ObjectId serverId, ObjectId projectId,
                                  ObjectId folderId)
    {
        super(module);
        _serverId = serverId;
        _projectId = projectId;
        _folderId = folderId;
    }
}
