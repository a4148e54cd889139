/*
 * Carries the server, folder and resource ids that locate the locked resource, plus a progress
 * reporter, in public fields. The full constructor stores each argument as given, with no checks;
 * the empty constructor leaves every field null.
 */
package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/**
 * Releases the lock this client holds on a resource (GetResourceLockEvt).
 */
public class UnlockResourceEvt extends ModuleEvt
{
    public ObjectId _serverId;
    public ObjectId _projectId;
    public ObjectId _resourceId;
    /**
     * Goes with the request so that whoever handles it can report progress; it may be null if a
     * caller passes null.
     */
    public ProgressReporter _progressReporter;

    public UnlockResourceEvt()
    {
    }

    public UnlockResourceEvt(Module module, ObjectId serverId, ObjectId projectId,
                             ObjectId resourceId, ProgressReporter progressReporter)
    {
        super(module);
        _serverId = serverId;
        _projectId = projectId;
        _resourceId = resourceId;
        _progressReporter = progressReporter;
    }
}
