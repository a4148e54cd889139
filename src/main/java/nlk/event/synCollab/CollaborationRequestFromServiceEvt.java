package nlk.event.synCollab;

import core.event.ModuleEvt;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;

/**
 * A collaboration service's question to the client that holds the lock of a map whether
 * another client may join the work on it. The service leaves it with its server
 * (PrivServer.addMessage); the client takes it with the messages it polls for and posts it.
 */
public class CollaborationRequestFromServiceEvt extends ModuleEvt implements Serializable
{
    public CollaborationRequestFromServiceEvt()
    {
    }

    public CollaborationRequestFromServiceEvt(ObjectId serverId, ObjectId collaborationServiceId,
                                              CollaborationRequestFromServiceMessage requestMsg)
    {
        _serverId = serverId;
        _collaborationServiceId = collaborationServiceId;
        _requestMsg = requestMsg;
    }

    public ObjectId getServerId()
    {
        return _serverId;
    }

    public ObjectId getCollaborationServiceId()
    {
        return _collaborationServiceId;
    }

    public CollaborationRequestFromServiceMessage getRequestMsg()
    {
        return _requestMsg;
    }

    private ObjectId _serverId;
    private ObjectId _collaborationServiceId;
    private CollaborationRequestFromServiceMessage _requestMsg;

    private static final long serialVersionUID = 1L;
}
