package nlk.synCollab.messages;

import nlk.base.ObjectId;
import nlk.resio.LockToken;

/**
 * The lock holder's (clientId) answer to a CollaborationRequestFromServiceMessage:
 * "collaboration_accepted" or "collaboration_denied". The first acceptance for a map hands the
 * map's lock to the service and names the lock holder, who becomes the session's master.
 */
public class CollaborationResponseFromClientMessage extends Message
{
    public CollaborationResponseFromClientMessage(ObjectId requestId, ObjectId cmapResId,
                                                  ObjectId clientId, String collaborationResponse)
    {
        super(cmapResId, clientId);
        _requestId = requestId;
        _collaborationResponse = collaborationResponse;
    }

    public ObjectId getRequestId()
    {
        return _requestId;
    }

    public String getCollaborationResponse()
    {
        return _collaborationResponse;
    }

    public void setLockHolderClientName(String name)
    {
        _lockHolderClientName = name;
    }

    public String getLockHolderClientName()
    {
        return _lockHolderClientName;
    }

    public void setLockHolderClientRTPCName(String rtpCName)
    {
        _lockHolderClientRTPCName = rtpCName;
    }

    public String getLockHolderClientRTPCName()
    {
        return _lockHolderClientRTPCName;
    }

    public void setLockToken(LockToken lockToken)
    {
        _lockToken = lockToken;
    }

    public LockToken getLockToken()
    {
        return _lockToken;
    }

    private ObjectId _requestId;
    private String _collaborationResponse;
    private String _lockHolderClientName;
    private String _lockHolderClientRTPCName;
    private LockToken _lockToken;

    private static final long serialVersionUID = 1L;
}
