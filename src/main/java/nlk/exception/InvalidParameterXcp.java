package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Thrown when a method is given a value that it can't accept.
 */
public class InvalidParameterXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public InvalidParameterXcp() {
		super();
	}

	public InvalidParameterXcp(String information) {
		super(information);
	}
}
