package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

import nlk.base.ObjectId;

/**
 * Tells that style sheets were dropped on the folder _folderId of the server _serverId.
 */
public class CMapDroppedStyleEvt extends CMapEvt
{
    /** The style sheets dropped. */
    public Vector _styles;

    public ObjectId _serverId, _folderId;

    public CMapDroppedStyleEvt()
    {
    }

    public CMapDroppedStyleEvt(Module originatingModule, Vector styles, ObjectId serverId,
                               ObjectId folderId)
    {
        super(originatingModule);
        _styles = styles;
        _serverId = serverId;
        _folderId = folderId;
    }
}
