package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Thrown when an element is added to a collection that already holds it.
 */
public class DuplicateElementXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public DuplicateElementXcp() {
		super();
	}

	public DuplicateElementXcp(String information) {
		super(information);
	}
}
