package nlk.base;

import us.quadenia.util.UniqueId;

/**
 * The id of a stored object: a resource, a folder, a server or an element of
 * a map. Two ids are equal when their strings are.
 */
public class ObjectId implements java.io.Serializable, Comparable {
	protected String _id;

	private static final long serialVersionUID = 1L;

	/**
	 * A new id, unique across machines and time.
	 */
	public ObjectId() {
		this(new UniqueId().toString());
	}

	public ObjectId(String id) {
		_id = id;
	}

	public boolean equals(Object o) {
		return o instanceof ObjectId && _id.equals(((ObjectId) o)._id);
	}

	public int hashCode() {
		return _id.hashCode();
	}

	public int compareTo(Object o) {
		return _id.compareTo(((ObjectId) o)._id);
	}

	public String toString() {
		return _id;
	}
}
