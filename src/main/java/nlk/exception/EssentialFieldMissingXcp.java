package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Thrown when a stored object lacks a field that it can't do without; the information names the field.
 */
public class EssentialFieldMissingXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public EssentialFieldMissingXcp() {
		super();
	}

	public EssentialFieldMissingXcp(String information) {
		super(information);
	}
}
