package nlk.resio;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

/**
 * The locks of a server's resources: one client at a time holds the lock of a resource, and
 * while it does, the resource can't be written or deleted by others. A holder keeps its locks by
 * polling (updatePollTime) at least every LOCK_LIFETIME ms; the locks of a holder that stopped
 * are dropped the next time they are asked for. The holder of a lock may share it (shareLock):
 * the collaboration service holds the lock of a map for the clients of its session, who save it.
 */
public class ResourceLockManager
{
	public static final long LOCK_LIFETIME = 10 * 60 * 1000;

	/**
	 * Gives the lock of a resource to a client, or the token it already holds.
	 *
	 * @throws ResioXcp PrivServer.RESOURCE_LOCKED if another client holds the lock
	 */
	public synchronized LockToken getLock(ObjectId resourceId, ObjectId ownerId) throws ResioXcp
	{
		checkLock(resourceId, ownerId);

		LockToken lockToken = (LockToken) _locks.get(resourceId);

		if (lockToken == null)
		{
			lockToken = new LockToken(resourceId, ownerId);
			_locks.put(resourceId, lockToken);
		}

		updatePollTime(ownerId);

		return lockToken;
	}

	/**
	 * Releases a lock; a token that no longer holds its resource's lock is ignored.
	 */
	public synchronized void removeLock(LockToken lockToken)
	{
		if (lockToken.equals(_locks.get(lockToken.getResourceId())))
			_sharers.remove(_locks.remove(lockToken.getResourceId()));
	}

	/**
	 * @throws ResioXcp PrivServer.RESOURCE_LOCKED, its information the id of the holder, if a
	 *                  client other than clientId holds the lock of the resource
	 */
	public synchronized void checkLock(ObjectId resourceId, ObjectId clientId) throws ResioXcp
	{
		LockToken lockToken = (LockToken) _locks.get(resourceId);

		if (lockToken == null || lockToken.getOwnerId().equals(clientId)
			|| _sharers.containsKey(lockToken) && ((Vector) _sharers.get(lockToken)).contains(clientId))
			return;

		Long pollTime = (Long) _pollTimes.get(lockToken.getOwnerId());

		if (pollTime == null || System.currentTimeMillis() - pollTime.longValue() > LOCK_LIFETIME)
			_sharers.remove(_locks.remove(resourceId));
		else
			throw new ResioXcp(PrivServer.RESOURCE_LOCKED, lockToken.getOwnerId().toString());
	}

	/**
	 * Hands the lock of a token to another holder (the collaboration service, for a session on
	 * the resource); the token stays the same.
	 *
	 * @throws ResioXcp PrivServer.NO_SUCH_TOKEN if the token no longer holds its resource's lock
	 */
	public synchronized void transferLock(LockToken lockToken, ObjectId toOwnerId) throws ResioXcp
	{
		LockToken held = (LockToken) _locks.get(lockToken.getResourceId());

		if (!lockToken.equals(held))
			throw new ResioXcp(PrivServer.NO_SUCH_TOKEN, lockToken.toString());

		held.setOwnerId(toOwnerId);
		updatePollTime(toOwnerId);
	}

	/**
	 * Lets a client write and delete a resource while its lock, as it is held now, stays with
	 * its holder (share), or no longer.
	 */
	public synchronized void shareLock(ObjectId resourceId, ObjectId clientId, boolean share)
	{
		Object held = _locks.get(resourceId);

		if (held == null)
			return;

		Vector sharers = (Vector) _sharers.get(held);

		if (sharers == null)
			_sharers.put(held, sharers = new Vector());
		if (share)
			sharers.addElement(clientId);
		else
			sharers.removeElement(clientId);
	}

	/**
	 * Keeps the locks of a holder for another LOCK_LIFETIME ms.
	 */
	public synchronized void updatePollTime(ObjectId ownerId)
	{
		_pollTimes.put(ownerId, new Long(System.currentTimeMillis()));
	}


	private Hashtable _locks = new Hashtable(); // resource id to LockToken
	private Hashtable _pollTimes = new Hashtable(); // holder id to Long
	private Hashtable _sharers = new Hashtable(); // LockToken to the Vector of client ids sharing it
}
