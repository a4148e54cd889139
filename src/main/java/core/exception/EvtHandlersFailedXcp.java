package core.exception;

/**
 * Thrown by the Core when one or more handlers of a posted event failed. All the handlers have
 * run; the message lists what they threw, and the cause is the first of them.
 */
public class EvtHandlersFailedXcp extends Exception
{
    public EvtHandlersFailedXcp(String msg, Throwable firstFailure)
    {
        super(msg, firstFailure);
    }
}
