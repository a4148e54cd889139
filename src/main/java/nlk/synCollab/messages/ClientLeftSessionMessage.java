package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Tells the clients of a session that a client (clientId) left it.
 */
public class ClientLeftSessionMessage extends Message
{
    public ClientLeftSessionMessage(ObjectId cmapResId, ObjectId clientId, String clientName)
    {
        super(cmapResId, clientId);
        _clientName = clientName;
    }

    public String getClientName()
    {
        return _clientName;
    }

    private String _clientName;

    private static final long serialVersionUID = 1L;
}
