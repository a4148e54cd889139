package edu.cyverix.net.proxy;

/**
 * The proxy settings of the host could not be read.
 */
public class ProxyManagerException extends Exception
{
	public ProxyManagerException(String message, Throwable cause)
	{
		super(message, cause);
	}

	private static final long serialVersionUID = 1L;
}
