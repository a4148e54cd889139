package core.exception;

/**
 * Thrown when the reply events expected by an EventSynchronizer did not arrive in time.
 */
public class NoReplyEvtXcp extends Exception
{
    public NoReplyEvtXcp()
    {
        super();
    }

    public NoReplyEvtXcp(String msg)
    {
        super(msg);
    }
}
