package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Asks a client of a session for the shared map as it stands, for the client (clientId) that
 * joins the session; answered by a SendMapToClientMessage.
 */
public class GetMapFromClientMessage extends Message
{
    public GetMapFromClientMessage(ObjectId cmapResId, ObjectId mapRequesterId)
    {
        super(cmapResId, mapRequesterId);
    }

    private static final long serialVersionUID = 1L;
}
