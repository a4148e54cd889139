package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a client (clientId) that wants to hear the voices of the others in its session.
 */
public class StartAudioReceptionMessage extends Message
{
    public StartAudioReceptionMessage(ObjectId cmapResId, ObjectId clientId)
    {
        super(cmapResId, clientId);
    }

    private static final long serialVersionUID = 1L;
}
