package core.exception;

/**
 * Thrown when no module of that name is loaded.
 */
public class InvalidModuleNameXcp extends Exception
{
    public InvalidModuleNameXcp()
    {
        super();
    }

    public InvalidModuleNameXcp(String msg)
    {
        super(msg);
    }
}
