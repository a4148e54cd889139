package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a client (clientId) that stops sending its voice.
 */
public class StopAudioTransmissionMessage extends Message
{
    public StopAudioTransmissionMessage(ObjectId cmapResId, ObjectId clientId)
    {
        super(cmapResId, clientId);
    }

    private static final long serialVersionUID = 1L;
}
