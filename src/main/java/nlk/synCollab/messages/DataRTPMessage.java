/*
 * Carries a session's RTP data bytes under the map's resource id; RTPMessage leaves its client id
 * null.
 */
package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * An RTP data packet.
 */
public class DataRTPMessage extends RTPMessage
{
    public DataRTPMessage(ObjectId cmapResId, byte[] data)
    {
        super(cmapResId, data);
    }

    private static final long serialVersionUID = 1L;
}
