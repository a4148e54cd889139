package nlk.event.synCollab;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Tells that this client works on the map _cmapResId together with others, in a session
 * whose master is the client _clientId.
 */
public class CollaborationStartedEvt extends ModuleEvt
{
    public ObjectId _cmapResId;
    public ObjectId _clientId;

    public CollaborationStartedEvt()
    {
    }

    public CollaborationStartedEvt(Module module, ObjectId cmapResId, ObjectId clientId)
    {
        super(module);
        _cmapResId = cmapResId;
        _clientId = clientId;
    }
}
