package nlk.exception.soup;

import edu.cyverix.exception.GenericXcp;

/**
 * An error of the soup service or its client, with its code (8 and 10: the
 * cmap was withdrawn from the soup).
 */
public class SoupXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public SoupXcp(int code) {
		super(code);
	}

	public SoupXcp(int code, String information) {
		super(code, information);
	}

	public SoupXcp(Throwable cause) {
		super(cause);
	}

	public SoupXcp(int code, Throwable cause) {
		super(code, cause);
	}
}
