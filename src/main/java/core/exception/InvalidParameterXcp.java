package core.exception;

/**
 * Thrown when a parameter passed to the Core is invalid.
 */
public class InvalidParameterXcp extends Exception
{
    public InvalidParameterXcp()
    {
        super();
    }

    public InvalidParameterXcp(String msg)
    {
        super(msg);
    }
}
