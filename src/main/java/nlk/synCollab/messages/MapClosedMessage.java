package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a client (clientId) that closed the shared map and leaves its session.
 */
public class MapClosedMessage extends Message
{
    public MapClosedMessage(ObjectId cmapResId, ObjectId clientId)
    {
        super(cmapResId, clientId);
    }

    private static final long serialVersionUID = 1L;
}
