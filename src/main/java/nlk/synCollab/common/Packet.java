package nlk.synCollab.common;

import java.io.Serializable;

import nlk.util.storableEvents.Action;

/**
 * An edit of a shared map on its way through the service: the action, the number the sending
 * client's tape gave it and the number the service gives it, which orders the edits of a
 * session for every client alike (-1 until the service numbers it).
 */
public class Packet implements Serializable
{
    public Packet(Action action, long clientSequenceNumber)
    {
        _action = action;
        _clientSequenceNumber = clientSequenceNumber;
    }

    public Action getAction()
    {
        return _action;
    }

    public long getClientSequenceNumber()
    {
        return _clientSequenceNumber;
    }

    public long getServiceSequenceNumber()
    {
        return _serviceSequenceNumber;
    }

    public void setServiceSequenceNumber(long serviceSequenceNumber)
    {
        _serviceSequenceNumber = serviceSequenceNumber;
    }

    private Action _action;
    private long _clientSequenceNumber;
    private long _serviceSequenceNumber = -1;

    private static final long serialVersionUID = 1L;
}
