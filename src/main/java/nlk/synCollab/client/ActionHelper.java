package nlk.synCollab.client;

import java.io.Serializable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.EntityModifiedAction;

/**
 * Keeps the edits a client made to a shared map and sent to the service, until the service
 * sends them back in the session's order. An edit is applied at once where it is made, so
 * <UL>
 * <LI>an edit of this client that comes back is not applied again;</LI>
 * <LI>an edit of another client is not applied while an edit of the same kind of the same
 * entity by this client is still on its way: the service orders this client's edit after it,
 * so every copy of the map ends with this client's edit.</LI>
 * </UL>
 * A client that joins a session gets the helper of the client that sent it the map, to skip
 * the sender's edits the map already holds.
 */
public class ActionHelper implements Serializable
{
    public void setClientId(ObjectId clientId)
    {
        _clientId = clientId;
    }

    /**
     * Notes an edit this client made and sent to the service.
     */
    public synchronized void reportLocalAction(Action action)
    {
        if (action instanceof EntityModifiedAction)
            _sentActions.addElement(action);
    }

    /**
     * Whether an edit that the service sent, made by the client clientId, is to be applied.
     */
    public synchronized boolean canApplyAction(ObjectId clientId, Action action)
    {
        if (!(action instanceof EntityModifiedAction))
            return true;
        ObjectId eventId = ((EntityModifiedAction) action).getEventId();
        for (int i = 0; i < _sentActions.size(); i++)
        {
            EntityModifiedAction sent = (EntityModifiedAction) _sentActions.elementAt(i);
            if (sent.getActionId().equals(action.getActionId()) && eventId != null
                && eventId.equals(sent.getEventId()))
            {
                if (clientId.equals(_clientId))
                    _sentActions.removeElementAt(i);
                return false;
            }
        }
        return !clientId.equals(_clientId);
    }

    private ObjectId _clientId;

    /** The edits sent and not yet back from the service, oldest first. */
    private Vector _sentActions = new Vector();

    private static final long serialVersionUID = 1L;
}
