package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * The folder selected in the Views window (that of a selected resource), and its server; null
 * when none is.
 */
public class GetSelectedViewNodeRepEvt extends ModuleEvt
{
    public ObjectId _folderId;
    public ObjectId _serverId;

    public GetSelectedViewNodeRepEvt()
    {
    }

    public GetSelectedViewNodeRepEvt(Module module)
    {
        super(module);
    }
}
