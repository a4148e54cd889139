package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * An RTP or RTCP packet of the voices of a session, carried inside the session's connection
 * (nlk.synCollab.utils.RTPSocket).
 */
public class RTPMessage extends Message
{
    public RTPMessage(ObjectId cmapResId, byte[] data)
    {
        super(cmapResId, null);
        _data = data;
    }

    public byte[] getData()
    {
        return _data;
    }

    private byte[] _data;

    private static final long serialVersionUID = 1L;
}
