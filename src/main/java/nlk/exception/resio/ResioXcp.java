package nlk.exception.resio;

import edu.cyverix.exception.GenericXcp;

/**
 * An error of the resource input and output, on the client or the server,
 * with its code, as its callers give it (49, for one, is a request that a
 * service doesn't know; -1 any other error).
 */
public class ResioXcp extends GenericXcp {
	/** The written resource couldn't replace the old one. */
	public static final int WRITE_RESOURCE_FAILED = 54;

	private static final long serialVersionUID = 1L;

	public ResioXcp(int code) {
		super(code);
	}

	public ResioXcp(int code, String information) {
		super(code, information);
	}

	public ResioXcp(Throwable cause) {
		super(-1, cause);
	}

	public ResioXcp(int code, Throwable cause) {
		super(code, cause);
	}
}
