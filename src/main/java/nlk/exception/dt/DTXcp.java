package nlk.exception.dt;

import edu.cyverix.exception.GenericXcp;

/**
 * An error of the discussion thread service, with its code; code 3 names an
 * existing thread, whose id is then the information.
 */
public class DTXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public DTXcp(int code) {
		super(code);
	}

	public DTXcp(int code, String information) {
		super(code, information);
	}
}
