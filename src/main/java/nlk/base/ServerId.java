package nlk.base;

import us.quadenia.util.UniqueId;

/**
 * The id of a server (a place).
 */
public class ServerId extends ObjectId {
	private static final long serialVersionUID = 1L;

	/**
	 * A new unique server id: the given kind letter, ':' and a unique part of capitals and digits,
	 * as "S:..." for a server and "C:..." for a client's own. Searches write the ':' as 'a' and
	 * read it back from 'a' or '-' (nlk.indexer), so the unique part holds neither.
	 */
	public ServerId(char kind) {
		super(kind + ":" + new UniqueId().toString().replace("-", ""));
	}

	public ServerId(String id) {
		super(id);
	}
}
