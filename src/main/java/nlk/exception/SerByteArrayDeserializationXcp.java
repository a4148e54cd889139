package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Thrown when the bytes of a serialized object can't be read back; the
 * original exception is the cause (getOriginalXcp).
 */
public class SerByteArrayDeserializationXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public SerByteArrayDeserializationXcp(Throwable original) {
		super(original);
	}
}
