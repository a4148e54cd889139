package nlk.indexer;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.AclImpl;
import nlk.acl.NewCmapACLManager;
import nlk.acl.PermissionImpl;
import nlk.acl.PrincipalImpl;
import nlk.base.ObjectId;
import nlk.resio.PrivServer;

/**
 * The read access of the folders of one server, as the index needs it: the access list of each
 * folder that holds indexed resources (NewCmapACLManager), kept so that an index server, which
 * has no access to the server's folders, checks each hit against it (checkPermissionForQuery). A
 * folder that no access list governs may be read by everyone; "everyone" is the guest account.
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
		return checkPermissionForQuery(GUEST, folderId.toString());
	}

	/**
	 * Reads the folder's access list again after it changed.
	 */
	public void update(ObjectId folderId)
	{
		_acls.remove(folderId.toString());
		getAcl(folderId.toString());
		_hasChanged = true;
	}

	/**
	 * Whether a query made with these accounts may see the documents of the folder: one of the
	 * accounts may read it, or is its administrator.
	 *
	 * @param accounts Vectors of user name and password
	 * @param pid the folder's id
	 */
	public boolean checkPermissionForQuery(Vector accounts, String pid)
	{
		Object acl = getAcl(pid);

		if (acl == UNREADABLE)
			return false;

		if (!(acl instanceof AclImpl))
			return true;

		for (Enumeration e = accounts != null ? accounts.elements() : null; e != null && e.hasMoreElements(); )
		{
			PrincipalImpl principal = new PrincipalImpl((String) ((Vector) e.nextElement()).elementAt(0));

			if (((AclImpl) acl).checkPermission(principal, new PermissionImpl(READ))
				|| ((AclImpl) acl).checkPermission(principal, new PermissionImpl(NewCmapACLManager.ADMIN_PERMISSION)))
				return true;
		}

		return false;
	}

	/**
	 * The folder's access list, read from the server's folders the first time (on the server),
	 * or NONE.
	 */
	private synchronized Object getAcl(String folderId)
	{
		Object acl = _acls.get(folderId);

		if (acl == null && PrivServer.getPrivServer() != null
			&& PrivServer.getPrivServer().getServerId().equals(_serverId))
		{
			try
			{
				acl = NewCmapACLManager.getAcl(new ObjectId(folderId));
			}
			catch (Exception e)
			{
				System.out.println("MasterACL: can't read the access list of " + folderId + ": " + e);
				return UNREADABLE;
			}

			_acls.put(folderId, acl != null ? acl : NONE);
		}

		return acl;
	}

	/** The permission to read a folder's resources. */
	public static final String READ = "read";

	private static final String NONE = "none";

	private static final Object UNREADABLE = new Object();

	private static final Vector GUEST = new Vector();

	static
	{
		Vector guest = new Vector();
		guest.add("guest");
		guest.add("guest");
		GUEST.add(guest);
	}

	private ObjectId _serverId;
	private Hashtable _acls = new Hashtable(); // folder id -> AclImpl, or NONE
	private boolean _hasChanged = false;

	private static final long serialVersionUID = 1L;
}
