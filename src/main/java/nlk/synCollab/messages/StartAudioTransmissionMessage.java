package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a client (clientId) that starts sending its voice, as the RTP stream of the given
 * synchronization source.
 */
public class StartAudioTransmissionMessage extends Message
{
    public StartAudioTransmissionMessage(ObjectId cmapResId, ObjectId clientId, long ssrc)
    {
        super(cmapResId, clientId);
        _ssrc = ssrc;
    }

    public long getSSRC()
    {
        return _ssrc;
    }

    private long _ssrc;

    private static final long serialVersionUID = 1L;
}
