package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * A client's request to join the work on a map that another client holds the lock of: sent to
 * the service, addressed to the lock holder (clientId), who is the service itself once the map
 * has a session.
 */
public class CollaborationRequestFromClientMessage extends Message
{
    public CollaborationRequestFromClientMessage(ObjectId cmapResId, String mapName,
                                                 ObjectId lockHolderClientId,
                                                 ObjectId requestingClientId,
                                                 String requestingClientName,
                                                 String requestingClientRTPCName)
    {
        super(cmapResId, lockHolderClientId);
        _mapName = mapName;
        _requestingClientId = requestingClientId;
        _requestingClientName = requestingClientName;
        _requestingClientRTPCName = requestingClientRTPCName;
    }

    public void setLockHolderClientId(ObjectId lockHolderClientId)
    {
        _clientId = lockHolderClientId;
    }

    public String getMapName()
    {
        return _mapName;
    }

    public ObjectId getRequestingClientId()
    {
        return _requestingClientId;
    }

    public String getRequestingClientName()
    {
        return _requestingClientName;
    }

    public String getRequestingClientRTPCName()
    {
        return _requestingClientRTPCName;
    }

    private String _mapName;
    private ObjectId _requestingClientId;
    private String _requestingClientName;
    private String _requestingClientRTPCName;

    private static final long serialVersionUID = 1L;
}
