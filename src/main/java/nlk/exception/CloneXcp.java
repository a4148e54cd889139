package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Thrown when an object can't be cloned.
 */
public class CloneXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public CloneXcp() {
		super();
	}

	public CloneXcp(String information) {
		super(information);
	}
}
