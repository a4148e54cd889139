package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Thrown when a stored object was written by a version that this one can't read.
 */
public class IncompatibleVersionXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public IncompatibleVersionXcp() {
		super();
	}

	public IncompatibleVersionXcp(String information) {
		super(information);
	}
}
