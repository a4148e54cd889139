package core.exception;

/**
 * Thrown when a window is not known to the Core.
 */
public class InvalidWndXcp extends Exception
{
    public InvalidWndXcp()
    {
        super();
    }

    public InvalidWndXcp(String msg)
    {
        super(msg);
    }
}
