package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Thrown when a stored object was written by another version and was brought up to date on reading.
 */
public class VersionMismatchXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public VersionMismatchXcp() {
		super();
	}

	public VersionMismatchXcp(String information) {
		super(information);
	}
}
