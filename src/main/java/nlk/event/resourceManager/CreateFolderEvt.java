package nlk.event.resourceManager;

import core.base.Module;
import core.util.ProgressReporter;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/**
 * Asks to make a folder (MIME type x-nlk-project) in a folder (_projectId) of a server. The
 * reply is CreateFolderRepEvt.
 */
public class CreateFolderEvt extends ResourceRequestEvt
{
    public String _name;
    public String _description;
    public Vector _keywords;
    public String _owner;
    public String _creator;
    public ProjectAclInfo _aclInfo;

    /** Given by the callers of the longest form; the resource manager does not read it. */
    public boolean _flag;

    public CreateFolderEvt()
    {
    }

    public CreateFolderEvt(Module module, ObjectId serverId, ObjectId parentId, String name,
                           String description, String owner, String creator,
                           ProjectAclInfo aclInfo, String account, String password,
                           ProgressReporter progressReporter)
    {
        this(module, serverId, parentId, name, description, new Vector(), owner, creator, aclInfo,
             account, password, progressReporter, false);
    }

    public CreateFolderEvt(Module module, ObjectId serverId, ObjectId parentId, String name,
                           String description, Vector keywords, String owner, String creator,
                           ProjectAclInfo aclInfo, String account, String password,
                           ProgressReporter progressReporter, boolean flag)
    {
        super(module, serverId, parentId, null, account, password, progressReporter);
        _name = name;
        _description = description;
        _keywords = keywords;
        _owner = owner;
        _creator = creator;
        _aclInfo = aclInfo;
        _flag = flag;
    }
}
