package nlk.acl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.NotOwnerException;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;

/**
 * The access lists of the folders of the server's root folder. A folder's AclImpl is kept in the
 * file ACL_FILE_NAME of its directory (not a resource); a folder without one has the list of the
 * nearest folder above it that has one, and where none has, every account may do everything.
 * <P>
 * An account is a Vector of its user name and password; its principal is a PrincipalImpl of the
 * user name. A permission is granted when the list grants it, or "admin", to one of the
 * accounts.
 */
public class NewCmapACLManager
{
	/** ResioXcp code: no account of the request has the permission. */
	public static final int PERMISSION_DENIED = 55;

	public static final String ACL_FILE_NAME = "acl.idx";

	public static final String ADMIN_PERMISSION = "admin";

	/**
	 * @param accountsList Vectors of user name and password; null for the guest
	 * @param perm the permission asked for
	 * @param folderId the folder whose resources the request is about
	 * @throws ResioXcp PERMISSION_DENIED if no account has the permission, NO_SUCH_RESOURCE for an
	 *                  unknown folder
	 */
	public static void checkPermission(Vector accountsList, String perm, ObjectId folderId)
		throws ResioXcp
	{
		AclImpl acl = getAcl(folderId);
		if (acl == null)
			return;
		for (Enumeration e = orGuest(accountsList).elements(); e.hasMoreElements(); )
		{
			PrincipalImpl principal = new PrincipalImpl((String) ((Vector) e.nextElement()).elementAt(0));
			if (acl.checkPermission(principal, new PermissionImpl(perm))
				|| acl.checkPermission(principal, new PermissionImpl(ADMIN_PERMISSION)))
				return;
		}
		throw new ResioXcp(PERMISSION_DENIED, perm);
	}

	/**
	 * The accounts, or the guest's where there are none.
	 */
	private static Vector orGuest(Vector accountsList)
	{
		if (accountsList != null && !accountsList.isEmpty())
			return accountsList;
		Vector guest = new Vector();
		guest.add("guest");
		guest.add("guest");
		Vector accounts = new Vector();
		accounts.add(guest);
		return accounts;
	}

	/**
	 * @return the access list that holds for the folder, or null if there is none
	 */
	public static AclImpl getAcl(ObjectId folderId) throws ResioXcp
	{
		File file = new File(ProjectManager.findPathname(folderId), ACL_FILE_NAME);
		if (file.exists())
		{
			try
			{
				FileInputStream fileIn = new FileInputStream(file);
				try
				{
					ObjectInputStream in = new ObjectInputStream(fileIn);
					return (AclImpl) in.readObject();
				}
				finally
				{
					fileIn.close();
				}
			}
			catch (Exception x)
			{
				throw new ResioXcp(x);
			}
		}
		ObjectId parentId;
		try
		{
			parentId = ProjectManager.getParentId(folderId);
		}
		catch (ResioXcp rootFolder)
		{
			return null;
		}
		return getAcl(parentId);
	}

	/**
	 * Keeps acl as the folder's own access list and tells the PrivServer's listeners.
	 */
	public static void setAcl(ObjectId folderId, AclImpl acl) throws ResioXcp
	{
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
				new File(ProjectManager.findPathname(folderId), ACL_FILE_NAME)));
			try
			{
				out.writeObject(acl);
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception x)
		{
			throw new ResioXcp(x);
		}
		PrivServer.getPrivServer().notifyAclModified(folderId);
	}

	/**
	 * Gives the principal the permissions on the folder, in the folder's own access list, which
	 * starts as a copy of the one that held for it and is owned by the first account. Where none
	 * held, that account gets "admin" in it first.
	 *
	 * @param accountsList Vectors of user name and password; null for the guest
	 * @throws ResioXcp PERMISSION_DENIED if no account has "admin" on the folder
	 */
	public static void addEntry(Vector accountsList, ObjectId folderId, Principal principal,
		Vector permissions) throws ResioXcp
	{
		accountsList = orGuest(accountsList);
		checkPermission(accountsList, ADMIN_PERMISSION, folderId);
		PrincipalImpl owner = new PrincipalImpl((String) ((Vector) accountsList.firstElement()).elementAt(0));
		AclImpl held = getAcl(folderId);
		AclImpl acl = new AclImpl(owner);
		try
		{
			if (held == null)
			{
				AclEntryImpl admin = new AclEntryImpl();
				admin.setPrincipal(owner);
				admin.addPermission(new PermissionImpl(ADMIN_PERMISSION));
				acl.addEntry(owner, admin);
			}
			for (Enumeration e = held == null ? null : held.entries(); e != null && e.hasMoreElements(); )
			{
				AclEntry entry = (AclEntry) e.nextElement();
				if (entry.isNegative() || !entry.getPrincipal().getName().equals(principal.getName()))
					acl.addEntry(owner, entry);
			}
			AclEntryImpl entry = new AclEntryImpl();
			entry.setPrincipal(principal);
			for (int i = 0; i < permissions.size(); i++)
				entry.addPermission(new PermissionImpl((String) permissions.elementAt(i)));
			acl.addEntry(owner, entry);
		}
		catch (NotOwnerException x)
		{
			throw new ResioXcp(x);
		}
		setAcl(folderId, acl);
	}
}
