package nlk.synCollab.messages;

import nlk.base.ObjectId;
import nlk.synCollab.common.Packet;

/**
 * An edit of the shared map made by a client (clientId): the service numbers it and sends it to
 * every client of the session, the one that made it included.
 */
public class ActionMessage extends Message
{
    public ActionMessage(ObjectId cmapResId, ObjectId clientId, Packet packet)
    {
        super(cmapResId, clientId);
        _packet = packet;
    }

    public Packet getPacket()
    {
        return _packet;
    }

    private Packet _packet;

    private static final long serialVersionUID = 1L;
}
