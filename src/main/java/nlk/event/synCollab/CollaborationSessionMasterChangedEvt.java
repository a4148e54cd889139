package nlk.event.synCollab;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Tells that the client _sessionMasterId became the master of the session on the map
 * _cmapResId.
 */
public class CollaborationSessionMasterChangedEvt extends ModuleEvt
{
    public ObjectId _sessionMasterId;
    public ObjectId _cmapResId;

    public CollaborationSessionMasterChangedEvt()
    {
    }

    public CollaborationSessionMasterChangedEvt(Module module, ObjectId sessionMasterId,
                                                ObjectId cmapResId)
    {
        super(module);
        _sessionMasterId = sessionMasterId;
        _cmapResId = cmapResId;
    }
}
