/*
 * Carries a session's RTCP control bytes under the map's resource id; RTPMessage leaves its client
 * id null.
 */
package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * An RTCP control packet.
 */
public class ControlRTPMessage extends RTPMessage
{
    public ControlRTPMessage(ObjectId cmapResId, byte[] data)
    {
        super(cmapResId, data);
    }

    private static final long serialVersionUID = 1L;
}
