package edu.cyverix.io;

/**
 * Thrown by CommHelper when a line or an object can't be sent or received, or when the
 * connection can't be set up.
 */
public class CommException extends Exception
{
	public CommException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
