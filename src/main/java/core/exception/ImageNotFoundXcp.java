package core.exception;

/**
 * Thrown when an image could not be found or read.
 */
public class ImageNotFoundXcp extends Exception
{
    public ImageNotFoundXcp()
    {
        super();
    }

    public ImageNotFoundXcp(String msg)
    {
        super(msg);
    }
}
