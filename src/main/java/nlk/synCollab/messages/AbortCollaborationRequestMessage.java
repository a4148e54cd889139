package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a client (clientId) that no longer waits for the answer to its collaboration request.
 */
public class AbortCollaborationRequestMessage extends Message
{
    public AbortCollaborationRequestMessage(ObjectId cmapResId, ObjectId clientId)
    {
        super(cmapResId, clientId);
    }

    private static final long serialVersionUID = 1L;
}
