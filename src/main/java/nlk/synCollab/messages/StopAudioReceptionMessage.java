package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a client (clientId) that no longer wants to hear the others.
 */
public class StopAudioReceptionMessage extends Message
{
    public StopAudioReceptionMessage(ObjectId cmapResId, ObjectId clientId)
    {
        super(cmapResId, clientId);
    }

    private static final long serialVersionUID = 1L;
}
