package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * A client's answer to a message that estimates the bandwidth: it returns the time the service
 * sent that message and its size, so that the service divides both messages' bytes by the time
 * they took.
 */
public class EstimateBandwidthMessage extends Message
{
    public EstimateBandwidthMessage(ObjectId cmapResId, long serviceDepartureTime, int messageSize)
    {
        super(cmapResId, null);
        _serviceDepartureTime = serviceDepartureTime;
        _messageSize = messageSize;
    }

    /**
     * Marks the answer as one to a SendMapToClientMessage, the first estimate of a joining client.
     */
    public void setReplyingToSendMapToClientMsg()
    {
        _replyingToSendMapToClientMsg = true;
    }

    public boolean isReplyingToSendMapToClientMsg()
    {
        return _replyingToSendMapToClientMsg;
    }

    /**
     * The bytes of the estimated message and of this answer.
     */
    public int getBothMessagesSize()
    {
        return _messageSize + getMessageSize();
    }

    private int _messageSize;
    private boolean _replyingToSendMapToClientMsg = false;

    private static final long serialVersionUID = 1L;
}
