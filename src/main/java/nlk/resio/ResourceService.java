package nlk.resio;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;
import edu.cyverix.server.exception.ServiceXcp;

import java.io.Serializable;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.NewCmapACLManager;
import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.ldap.LDAPSearchFilterInfo;
import nlk.audit.AuditService;
import nlk.base.AccountManagerInfo;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.serverManager.PasswordMailer;

/**
 * Answers the resource requests of clients from the process's PrivServer. A request is a
 * ServiceRequest (or a Hashtable with its keys: the client under "client.id", an ObjectId, and
 * the service parameter under "service.param") whose service parameter is a Hashtable naming
 * the function under "function.name", with its arguments:
 * <UL>
 * <LI>getRootFolderInfo: the root folder's ResourceInfo;</LI>
 * <LI>getFolderTOC (folder.id): a Vector of ResourceInfo;</LI>
 * <LI>getResourceInfo (resource.id): a ResourceInfo;</LI>
 * <LI>readResource (resource.id): a Hashtable[] of the part names to their bytes and to their
 * content types (PrivServer.readResource);</LI>
 * <LI>beginWritingResource (folder.id, resource.info): the ObjectId of the write session;</LI>
 * <LI>writePart (token.id, part.name, content.type, data as byte[]): Boolean.TRUE;</LI>
 * <LI>doneWritingResource (token.id, parts.to.delete, a Hashtable, optional): the stored
 * ResourceInfo;</LI>
 * <LI>createFolder (folder.id of the parent, resource.info): the new folder's ResourceInfo;</LI>
 * <LI>deleteResource (resource.id): Boolean.TRUE;</LI>
 * <LI>setResourceInfo (folder.id, resource.id, resource.info): Boolean.TRUE; a new name renames
 * the file (PrivServer.setResourceInfo);</LI>
 * <LI>getResourceLock (resource.id): the LockToken, or ResioXcp PrivServer.RESOURCE_LOCKED;</LI>
 * <LI>releaseResourceLock (lock.token): Boolean.TRUE;</LI>
 * <LI>transferResourceLock (lock.token, to.client.id): Boolean.TRUE; the lock goes to another
 * holder (ResourceLockManager.transferLock);</LI>
 * <LI>getMessages: the Vector of messages kept for the client; also keeps its locks.</LI>
 * <LI>getSearchFilterInfo: what a search of the server's directory asks for, or ResioXcp 49
 * where it has none (LDAPSearchFilterInfo);</LI>
 * <LI>getPrincipals (search.filter): the Vector of the directory's users and groups found;</LI>
 * <LI>addAclEntry (folder.id, principal, permissions): Boolean.TRUE; the principal gets the
 * permissions on the folder (NewCmapACLManager.addEntry);</LI>
 * <LI>requestPasswordsViaEmail (account.manager.info): mails the passwords of the accounts that
 * match (PasswordMailer); a Hashtable of the accounts mailed to their addresses.</LI>
 * </UL>
 * A resource.id of a version ("id,v7") is restored first (restoreVersion). Reading a folder's
 * contents and changing them take the permissions of its access list (checkPermission).
 * A failure is the reply (a ResioXcp, or
 * ServiceXcp 1 for an unknown function). beginWritingResource and writePart keep the connection
 * open for the next request of the session (isRepeatableRequest).
 * <P>
 * The request's entries "logical.operation.info" and "client.info" (ServiceRequest's
 * OPERATION_INFO_KEY and CLIENT_INFO_KEY) go to the CMapServerListeners with the change.
 */
public class ResourceService extends Service
{
	public static final String SERVICE_NAME = "ResourceService";

	public String getServiceName()
	{
		return SERVICE_NAME;
	}

	public boolean initService()
	{
		return PrivServer.getPrivServer() != null;
	}

	/**
	 * True for the requests after which the client goes on with its write session.
	 */
	public static boolean isRepeatableRequest(Serializable request)
	{
		Hashtable param = getParam(request);
		Object function = param != null ? param.get("function.name") : null;

		return "beginWritingResource".equals(function) || "writePart".equals(function);
	}

	/**
	 * The service parameter of a request, or null if it has none.
	 */
	private static Hashtable getParam(Serializable request)
	{
		Object param = request instanceof Hashtable
			? ((Hashtable) request).get("service.param") : null;

		return param instanceof Hashtable ? (Hashtable) param : null;
	}

	public Serializable requestToService(Serializable request, boolean local)
	{
		Hashtable param = getParam(request);

		if (param == null)
			return new ServiceXcp(1, SERVICE_NAME);

		String function = (String) param.get("function.name");
		ObjectId clientId = (ObjectId) ((Hashtable) request).get("client.id");
		PrivServer privServer = PrivServer.getPrivServer();
		Hashtable changeInfo = new Hashtable();

		copy((Hashtable) request, changeInfo, "logical.operation.info");
		copy((Hashtable) request, changeInfo, "client.info");

		try
		{
			restoreVersion((ObjectId) param.get("resource.id"));
			checkPermission(getAccounts(request), function, param);

			if ("getRootFolderInfo".equals(function))
				return privServer.getResourceInfo(privServer.getRootFolderId());

			if ("getFolderTOC".equals(function))
				return privServer.getFolderTOC((ObjectId) param.get("folder.id"));

			if ("getResourceInfo".equals(function))
				return privServer.getResourceInfo((ObjectId) param.get("resource.id"));

			if ("readResource".equals(function))
				return privServer.readResource((ObjectId) param.get("resource.id"), clientId,
					changeInfo);

			if ("beginWritingResource".equals(function))
				return privServer.beginWritingResource((ObjectId) param.get("folder.id"),
					(ResourceInfo) param.get("resource.info"), clientId);

			if ("writePart".equals(function))
			{
				privServer.writePart((ObjectId) param.get("token.id"),
					(String) param.get("part.name"), (String) param.get("content.type"),
					(byte[]) param.get("data"));

				return Boolean.TRUE;
			}

			if ("doneWritingResource".equals(function))
				return privServer.doneWritingResource((ObjectId) param.get("token.id"),
					(Hashtable) param.get("parts.to.delete"), changeInfo);

			if ("createFolder".equals(function))
				return privServer.createFolder((ObjectId) param.get("folder.id"),
					(ResourceInfo) param.get("resource.info"), changeInfo);

			if ("deleteResource".equals(function))
			{
				privServer.deleteResource((ObjectId) param.get("resource.id"), clientId,
					changeInfo);

				return Boolean.TRUE;
			}

			if ("setResourceInfo".equals(function))
			{
				privServer.setResourceInfo((ObjectId) param.get("folder.id"),
					(ObjectId) param.get("resource.id"), (ResourceInfo) param.get("resource.info"));

				return Boolean.TRUE;
			}

			if ("getResourceLock".equals(function))
				return privServer.getResourceLockManager().getLock(
					(ObjectId) param.get("resource.id"), clientId);

			if ("releaseResourceLock".equals(function))
			{
				privServer.getResourceLockManager().removeLock(
					(LockToken) param.get("lock.token"));

				return Boolean.TRUE;
			}

			if ("transferResourceLock".equals(function))
			{
				privServer.getResourceLockManager().transferLock(
					(LockToken) param.get("lock.token"), (ObjectId) param.get("to.client.id"));

				return Boolean.TRUE;
			}

			if ("getMessages".equals(function))
				return privServer.getMessages(clientId);

			if ("getSearchFilterInfo".equals(function))
				return LDAPSearchFilterInfo.getSearchFilterInfo(privServer);

			if ("getPrincipals".equals(function))
				return LDAPSearchFilterInfo.search(privServer, (SearchFilter) param.get("search.filter"));

			if ("addAclEntry".equals(function))
			{
				NewCmapACLManager.addEntry(getAccounts(request), (ObjectId) param.get("folder.id"),
					(Principal) param.get("principal"), (Vector) param.get("permissions"));

				return Boolean.TRUE;
			}

			if ("requestPasswordsViaEmail".equals(function))
				return PasswordMailer.mailPasswords(
					(AccountManagerInfo) param.get("account.manager.info"));

			return new ServiceXcp(1, SERVICE_NAME + ":" + function);
		}
		catch (ResioXcp x)
		{
			return x;
		}
		catch (Throwable t)
		{
			return new ResioXcp(t);
		}
	}

	/**
	 * The accounts a request carries, or null.
	 */
	private static Vector getAccounts(Serializable request)
	{
		return request instanceof ServiceRequest ? ((ServiceRequest) request).getAccountsList() : null;
	}

	/**
	 * Refuses (NewCmapACLManager.PERMISSION_DENIED) what the access list of the folder, or of the
	 * resource's folder, refuses the accounts: "read" to read it, "add_modify_delete_resources"
	 * to change it.
	 */
	private static void checkPermission(Vector accounts, String function, Hashtable param)
		throws ResioXcp
	{
		String perm = " getFolderTOC getResourceInfo readResource ".indexOf(" " + function + " ") >= 0
			? "read" : " beginWritingResource createFolder deleteResource setResourceInfo "
			.indexOf(" " + function + " ") >= 0 ? "add_modify_delete_resources" : null;
		ObjectId folderId = (ObjectId) param.get("folder.id");
		ObjectId resourceId = (ObjectId) param.get("resource.id");

		if (perm == null)
			return;

		if (resourceId != null || folderId == null)
			folderId = resourceId.equals(PrivServer.getPrivServer().getRootFolderId()) ? resourceId
				: ProjectManager.getParentId(resourceId);

		NewCmapACLManager.checkPermission(accounts, perm, folderId);
	}

	/**
	 * A version of a resource (an id of AuditService.isVersionedResourceId, as
	 * getResourceVersions lists them) is restored from Subversion into the resource's folder
	 * when it is first asked for, and deleted again after AuditService's delay.
	 */
	private static void restoreVersion(ObjectId resourceId) throws ResioXcp
	{
		if (resourceId == null || !AuditService.isVersionedResourceId(resourceId)
			|| ProjectManager.findResourcePathname(resourceId) != null)
			return;

		AuditService auditService = AuditService.getAuditService();
		auditService.restoreVersionedResource(ProjectManager.getParentId(
			new ObjectId(AuditService.getResIdFromVersRid(resourceId))), resourceId);
		auditService.deleteResourceEntry(resourceId);
	}

	private static void copy(Hashtable from, Hashtable to, String key)
	{
		if (from.get(key) != null)
			to.put(key, from.get(key));
	}

	public void restartService()
	{
	}

	public boolean okToStopService()
	{
		return true;
	}

	/**
	 * Resource requests come through requestToService only.
	 */
	public void handleRequest(CommHelper commHelper, boolean local)
	{
		commHelper.closeConnection();
	}

	public Hashtable getAttributes()
	{
		return null;
	}

	public String getServiceType()
	{
		return SERVICE_NAME;
	}
}
