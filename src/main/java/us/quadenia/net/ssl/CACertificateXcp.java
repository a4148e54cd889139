package us.quadenia.net.ssl;

/**
 * The certificate of the certification authority can't be read or is not valid (expired, not
 * yet valid); the cause tells why.
 */
public class CACertificateXcp extends Exception
{
	public CACertificateXcp(String message, Throwable cause)
	{
		super(message, cause);
	}

	private static final long serialVersionUID = 1L;
}
