package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * An error of a server's service, with its code; code 1 is a request that the
 * service doesn't know.
 */
public class CMapServerXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public CMapServerXcp(int code, String information) {
		super(code, information);
	}
}
