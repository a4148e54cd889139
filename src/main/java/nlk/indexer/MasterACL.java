package nlk.indexer;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * The read access of the folders of one server, as the index needs it: which folders everyone may
 * read. It travels with the server's index to an index server, which checks each hit against it
 * (checkPermissionForQuery). The root folder's storage keeps no access lists of its own, so a
 * folder that has not been restricted here is readable by everyone.
 */
public class MasterACL implements Serializable
{
	public MasterACL(ObjectId serverId)
	{
		_serverId = serverId;
	}

	/**
	 * True when the access changed since the change was last recorded (CMIndex.checkAndAddMACL).
	 */
	public boolean hasChanged()
	{
		return _hasChanged;
	}

	public void setHasChanged(boolean changed)
	{
		_hasChanged = changed;
	}

	public boolean everyoneCanRead(ObjectId folderId)
	{
		Boolean readable = (Boolean) _everyoneReads.get(folderId.toString());

		return readable == null || readable.booleanValue();
	}

	/**
	 * Reads the folder's access again after its access list changed; a change marks the list
	 * changed. The storage keeps no access lists, so the folder becomes readable by everyone.
	 */
	public void update(ObjectId folderId)
	{
		if (!everyoneCanRead(folderId))
			_hasChanged = true;

		_everyoneReads.put(folderId.toString(), Boolean.TRUE);
	}

	/**
	 * Whether a query made with these accounts may see the documents of the folder.
	 *
	 * @param accounts the accounts of the query (a Vector for each server), or null
	 * @param pid the folder's id
	 */
	public boolean checkPermissionForQuery(Vector accounts, String pid)
	{
		return pid != null && everyoneCanRead(new ObjectId(pid));
	}

	private ObjectId _serverId;
	private Hashtable _everyoneReads = new Hashtable(); // folder id -> Boolean
	private boolean _hasChanged = false;

	private static final long serialVersionUID = 1L;
}
