package nlk.base;

import us.quadenia.util.UniqueId;

/**
 * The id of a server (a place).
 */
public class ServerId extends ObjectId {
	private static final long serialVersionUID = 1L;

	/**
	 * A new unique server id that begins with the given kind letter.
	 */
	public ServerId(char kind) {
		super(kind + new UniqueId().toString());
	}

	public ServerId(String id) {
		super(id);
	}
}
