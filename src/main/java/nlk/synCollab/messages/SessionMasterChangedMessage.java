package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Tells the clients of a session that another client (clientId) became its master, after the
 * master left.
 */
public class SessionMasterChangedMessage extends Message
{
    public SessionMasterChangedMessage(ObjectId cmapResId, ObjectId sessionMasterId)
    {
        super(cmapResId, sessionMasterId);
    }

    private static final long serialVersionUID = 1L;
}
