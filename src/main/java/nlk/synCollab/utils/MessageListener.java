package nlk.synCollab.utils;

import nlk.synCollab.messages.Message;

/**
 * Told of each collaboration message that arrives on a connection to the service.
 */
public interface MessageListener
{
    public void receiveMessage(Message msg);
}
