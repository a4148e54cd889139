package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * A line of chat from a client (clientId) to the others of its session.
 */
public class ChatMessage extends Message
{
    public ChatMessage(ObjectId cmapResId, ObjectId clientId, String messageBody)
    {
        super(cmapResId, clientId);
        _messageBody = messageBody;
    }

    public String getMessageBody()
    {
        return _messageBody;
    }

    private String _messageBody;

    private static final long serialVersionUID = 1L;
}
