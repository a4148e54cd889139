package nlk.event.importResource;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.ObjectId;

/**
 * Asks to import files of this machine (FileSystemEntries; a folder with all it holds) into a
 * folder of a server.
 */
public class AddResourcesEvt extends ModuleEvt
{
    public Vector _entries;
    public ObjectId _serverId;
    public ObjectId _folderId;

    /**
     * Options the Views window gives as false, which the resource manager does not read: it
     * copies the files, keeps a resource of the same name and reports the failures.
     */
    public boolean _overwrite;
    public boolean _asLinks;
    public boolean _silent;

    /** The window the import is made from, for its messages; may be null. */
    public CoreWnd _wnd;

    public AddResourcesEvt()
    {
    }

    public AddResourcesEvt(Module module, Vector entries, ObjectId serverId, ObjectId folderId,
                           boolean overwrite, boolean asLinks, boolean silent, CoreWnd wnd)
    {
        super(module);
        _entries = entries;
        _serverId = serverId;
        _folderId = folderId;
        _overwrite = overwrite;
        _asLinks = asLinks;
        _silent = silent;
        _wnd = wnd;
    }
}
