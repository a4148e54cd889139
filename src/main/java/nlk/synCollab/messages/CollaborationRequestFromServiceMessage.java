package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * The service's question to the lock holder (or the session master) whether a client may join
 * the work on a map; the answer (CollaborationResponseFromClientMessage) names the request.
 */
public class CollaborationRequestFromServiceMessage extends Message
{
    public CollaborationRequestFromServiceMessage(ObjectId requestId, ObjectId cmapResId,
                                                  String mapName, ObjectId requestingClientId,
                                                  String requestingClientName)
    {
        super(cmapResId, requestingClientId);
        _requestId = requestId;
        _mapName = mapName;
        _requestingClientName = requestingClientName;
    }

    public ObjectId getRequestId()
    {
        return _requestId;
    }

    public String getMapName()
    {
        return _mapName;
    }

    public ObjectId getRequestingClientId()
    {
        return _clientId;
    }

    public String getRequestingClientName()
    {
        return _requestingClientName;
    }

    private ObjectId _requestId;
    private String _mapName;
    private String _requestingClientName;

    private static final long serialVersionUID = 1L;
}
