package nlk.event.importResource;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks to add a link to a web address to a folder of a server, as a resource of MIME type
 * text/x-url.
 */
public class AddURLEvt extends ModuleEvt
{
    public String _url;

    /** The name of the link; an empty one is made from the address. */
    public String _name;
    public String _description;
    public ObjectId _serverId;
    public ObjectId _folderId;

    /** The window the link is added from, for its messages; may be null. */
    public CoreWnd _wnd;

    public AddURLEvt()
    {
    }

    public AddURLEvt(Module module, String url, String name, String description,
                     ObjectId serverId, ObjectId folderId, CoreWnd wnd)
    {
        super(module);
        _url = url;
        _name = name;
        _description = description;
        _serverId = serverId;
        _folderId = folderId;
        _wnd = wnd;
    }
}
