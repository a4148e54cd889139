package us.quadenia.util;

import java.security.SecureRandom;

/**
 * An identifier that is unique across machines and time: the creation time,
 * a counter and a random part, written with upper case letters and digits so
 * that it can serve as a file name.
 */
public class UniqueId implements java.io.Serializable {
	private static final SecureRandom _random = new SecureRandom();
	private static int _counter = 0;

	private final String _id;

	private static final long serialVersionUID = 1L;

	public UniqueId() {
		int count;
		synchronized (UniqueId.class) {
			count = _counter++ & 0xFFFF;
		}
		_id = (Long.toString(System.currentTimeMillis(), 36)
			+ '-' + Integer.toString(count, 36)
			+ '-' + Long.toString(_random.nextLong() & Long.MAX_VALUE, 36)).toUpperCase();
	}

	public String toString() {
		return _id;
	}
}
