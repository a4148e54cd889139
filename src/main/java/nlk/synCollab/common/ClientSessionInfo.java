package nlk.synCollab.common;

import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * A client of a collaborative session: its id and the name its user goes by in the session.
 */
public class ClientSessionInfo implements Serializable
{
    public ClientSessionInfo(ObjectId clientId, String clientName)
    {
        _clientId = clientId;
        _clientName = clientName;
    }

    public ObjectId getClientId()
    {
        return _clientId;
    }

    public String getClientName()
    {
        return _clientName;
    }

    /**
     * The client as the server's listeners are told of it (the "client.info" of a change):
     * its id under "client.id" and its name under "client.name".
     */
    public Hashtable toClientInfo()
    {
        Hashtable info = new Hashtable();
        info.put("client.id", _clientId);
        if (_clientName != null)
            info.put("client.name", _clientName);
        return info;
    }

    private ObjectId _clientId;
    private String _clientName;

    private static final long serialVersionUID = 1L;
}
