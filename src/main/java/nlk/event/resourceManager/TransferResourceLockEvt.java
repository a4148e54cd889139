package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.resio.LockToken;

/**
 * Gives up a lock this client holds so that another holder (the collaboration service, for the
 * client _toClientId) can take it.
 */
public class TransferResourceLockEvt extends ModuleEvt
{
    public LockToken _lockToken;
    public ObjectId _toClientId;
    public ProgressReporter _progressReporter;

    public TransferResourceLockEvt()
    {
    }

    public TransferResourceLockEvt(Module module, LockToken lockToken, ObjectId toClientId,
                                   ProgressReporter progressReporter)
    {
        super(module);
        _lockToken = lockToken;
        _toClientId = toClientId;
        _progressReporter = progressReporter;
    }
}
