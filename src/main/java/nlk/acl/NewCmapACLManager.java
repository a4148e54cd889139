package nlk.acl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;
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
	 * @param accountsList Vectors of user name and password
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
		for (Enumeration e = accountsList.elements(); e.hasMoreElements(); )
		{
			PrincipalImpl principal = new PrincipalImpl((String) ((Vector) e.nextElement()).elementAt(0));
			if (acl.checkPermission(principal, new PermissionImpl(perm))
				|| acl.checkPermission(principal, new PermissionImpl(ADMIN_PERMISSION)))
				return;
		}
		throw new ResioXcp(PERMISSION_DENIED, perm);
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
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try
				{
					return (AclImpl) in.readObject();
				}
				finally
				{
					in.close();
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
	 * Keeps acl as the folder's own access list.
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
	}
}
