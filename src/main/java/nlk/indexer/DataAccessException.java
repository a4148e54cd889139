package nlk.indexer;

/**
 * A lock of an index could not be taken (the waiting thread was interrupted).
 */
public class DataAccessException extends Exception
{
	public DataAccessException(String message, Throwable cause)
	{
		super(message, cause);
	}

	private static final long serialVersionUID = 1L;
}
