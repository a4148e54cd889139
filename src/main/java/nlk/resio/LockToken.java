package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * Proof that a client holds the lock of a resource (ResourceLockManager). Two tokens are equal
 * when their ids are.
 */
public class LockToken implements Serializable
{
	public LockToken(ObjectId resourceId, ObjectId ownerId)
	{
		_resourceId = resourceId;
		_ownerId = ownerId;
	}

	public ObjectId getResourceId()
	{
		return _resourceId;
	}

	/**
	 * The client that holds the lock.
	 */
	public ObjectId getOwnerId()
	{
		return _ownerId;
	}

	void setOwnerId(ObjectId ownerId)
	{
		_ownerId = ownerId;
	}

	public boolean equals(Object o)
	{
		return o instanceof LockToken && _id.equals(((LockToken) o)._id);
	}

	public int hashCode()
	{
		return _id.hashCode();
	}

	public String toString()
	{
		return "LockToken[" + _resourceId + " held by " + _ownerId + "]";
	}


	private ObjectId _id = new ObjectId();
	private ObjectId _resourceId;
	private ObjectId _ownerId;

	private static final long serialVersionUID = 1L;
}
