package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Thrown when an item that was asked for isn't there.
 */
public class ItemNotFoundXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public ItemNotFoundXcp() {
		super();
	}

	public ItemNotFoundXcp(String information) {
		super(information);
	}
}
