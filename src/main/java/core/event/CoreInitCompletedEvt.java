package core.event;

/**
 * Posted by the Core as a module event once every module has run initCompleted.
 */
public class CoreInitCompletedEvt extends ModuleEvt
{
    public CoreInitCompletedEvt()
    {
    }
}
