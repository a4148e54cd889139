/*
 * Carries the joined client's session info; the message's client id is taken from that info, so
 * the two always agree, and a null info fails in the constructor.
 */
package nlk.synCollab.messages;

import nlk.base.ObjectId;
import nlk.synCollab.common.ClientSessionInfo;

/**
 * Tells the clients of a session that another client joined it.
 */
public class ClientJoinedSessionMessage extends Message
{
    public ClientJoinedSessionMessage(ObjectId cmapResId, ClientSessionInfo sessionClientInfo)
    {
        super(cmapResId, sessionClientInfo.getClientId());
        _sessionClientInfo = sessionClientInfo;
    }

    public ClientSessionInfo getSessionClientInfo()
    {
        return _sessionClientInfo;
    }

    private ClientSessionInfo _sessionClientInfo;

    private static final long serialVersionUID = 1L;
}
