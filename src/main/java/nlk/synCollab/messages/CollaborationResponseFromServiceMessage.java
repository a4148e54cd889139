package nlk.synCollab.messages;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;

/**
 * The service's answer to a client's collaboration request: "collaboration_accepted",
 * "collaboration_denied", "timeout" or "lock_holder_client_incompatible". An acceptance lists
 * the clients already in the session (client id to ClientSessionInfo).
 */
public class CollaborationResponseFromServiceMessage extends Message
{
    public CollaborationResponseFromServiceMessage(ObjectId cmapResId, ObjectId clientId,
                                                   String collaborationResponse)
    {
        super(cmapResId, clientId);
        _collaborationResponse = collaborationResponse;
    }

    public String getCollaborationResponse()
    {
        return _collaborationResponse;
    }

    public void setSessionClients(ExtHashtable sessionClients)
    {
        _sessionClients = sessionClients;
    }

    public ExtHashtable getSessionClients()
    {
        return _sessionClients;
    }

    private String _collaborationResponse;
    private ExtHashtable _sessionClients = new ExtHashtable();

    private static final long serialVersionUID = 1L;
}
