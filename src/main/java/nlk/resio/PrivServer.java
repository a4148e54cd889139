package nlk.resio;

import edu.cyverix.utils.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ServerId;
import nlk.exception.resio.ResioXcp;

/**
 * The storage engine of one root folder: the server's folders and resources (the layout is
 * ProjectManager's), their locks, and the listeners told of each change. There is one engine in
 * a process, opened by the program that hosts it (edu.cyverix.server.CMapServer on the server,
 * LocalServer for the client's "My Cmaps") and found through getPrivServer.
 * <P>
 * A resource is written in a session: beginWritingResource, writePart for each part (a part
 * written twice is appended to), doneWritingResource. A resource of several parts, and every
 * concept map, is stored as a zip file, one entry a part with its content type as the entry's
 * comment; a resource of one other part is stored as it is, and read back as the part
 * RAW_PART_NAME.
 * <P>
 * The ResourceService answers the same operations to other processes.
 */
public class PrivServer
{
	/** ResioXcp code: the id names no resource or folder here. */
	public static final int NO_SUCH_RESOURCE = 10;

	/** ResioXcp code: the folder already holds a resource of that file name. */
	public static final int RESOURCE_EXISTS = 11;

	/** ResioXcp code: the token id names no open write session. */
	public static final int NO_SUCH_TOKEN = 12;

	/** ResioXcp code: another client holds the resource's lock. */
	public static final int RESOURCE_LOCKED = 30;

	/** ResioXcp code: the root folder can't be opened. */
	public static final int ROOT_FOLDER_FAILED = 50;

	/** The part name under which a resource stored as a plain file is read. */
	public static final String RAW_PART_NAME = "resource";

	/**
	 * The classes that a stored object is read as: those of java.*, nlk.* and the ImageIcon under
	 * ExtImageIcon.
	 */
	public static final ObjectInputFilter STORED_OBJECT_FILTER =
		ObjectInputFilter.Config.createFilter("java.**;javax.swing.ImageIcon*;nlk.**;!*");

	/**
	 * Opens the root folder named by the setting "server.rootfolder" (default: "root" in the
	 * working directory) and makes it the process's engine. The server's id is the setting
	 * "server.id", else the one kept with the root folder, else a new one; the root folder keeps
	 * it.
	 *
	 * @param remote true on a server, false for a client's own "My Cmaps"
	 * @throws ResioXcp ROOT_FOLDER_FAILED if the root folder can't be opened
	 */
	public static synchronized PrivServer open(AppSettings settings, boolean remote)
		throws ResioXcp
	{
		if (_privServer != null)
			_privServer.close();

		String root = (String) settings.get("server.rootfolder");

		if (root == null)
			root = settings.getWorkingDirectory() + File.separator + "root";

		ProjectManager.open(root);

		Project rootProject = ProjectManager.getProject(ProjectManager.getRootFolderPath());
		ResourceInfo rootInfo = rootProject.getResourceInfoRef();
		Object setting = settings.get("server.id");
		ObjectId serverId = setting != null
			? new ServerId(setting.toString()) : rootInfo.getCachedServerId();

		if (serverId == null)
			serverId = new ServerId(remote ? 'S' : 'C');

		if (!serverId.equals(rootInfo.getCachedServerId()))
		{
			rootInfo.cacheServerId(serverId);
			ProjectManager.saveProject(ProjectManager.getRootFolderPath(), rootProject);
		}

		_appSettings = settings;
		_privServer = new PrivServer(serverId, remote);

		WriteInfo._rootScratchDirectory = null;
		WriteInfo.clearRootScratchDirectory();

		return _privServer;
	}

	private PrivServer(ObjectId serverId, boolean remote)
	{
		_serverId = serverId;
		_remote = remote;
	}

	public static PrivServer getPrivServer()
	{
		return _privServer;
	}

	public static AppSettings getAppSettings()
	{
		return _appSettings;
	}

	/**
	 * The folder of the program's own files (settings, indexes, trackers).
	 */
	public static String getWorkingDirectory()
	{
		return _appSettings.getWorkingDirectory();
	}

	/**
	 * Tells the listeners that the root folder goes (rootDirectoryChanged) and forgets them.
	 */
	public synchronized void close()
	{
		Vector listeners = _listeners;
		_listeners = new Vector();

		for (Enumeration e = listeners.elements(); e.hasMoreElements(); )
			((CMapServerListener) e.nextElement()).rootDirectoryChanged();

		if (_privServer == this)
			_privServer = null;
	}

	//
	// the server
	//

	public ObjectId getServerId()
	{
		return _serverId;
	}

	public String getServerIdStr()
	{
		return _serverId.toString();
	}

	/**
	 * The setting "server.name", or the server's address.
	 */
	public String getServerName()
	{
		String name = getSetting("server.name");

		return name != null ? name : getServerIPAddr();
	}

	/**
	 * The address the server listens on: the setting "server.address", 127.0.0.1 by default.
	 */
	public String getServerIPAddr()
	{
		String address = getSetting("server.address");

		return address != null ? address : "127.0.0.1";
	}

	/**
	 * True on a server, false for a client's own "My Cmaps".
	 */
	public boolean isRemote()
	{
		return _remote;
	}

	/**
	 * A setting of the program, as text, or null.
	 */
	public String getSetting(String key)
	{
		Object value = _appSettings.get(key);

		return value != null ? value.toString() : null;
	}

	//
	// reading
	//

	public String getRootFolderPath()
	{
		return ProjectManager.getRootFolderPath();
	}

	public ObjectId getRootFolderId()
	{
		return ProjectManager.getRootFolderId();
	}

	public Vector getRootFolderTOC() throws ResioXcp
	{
		return getFolderTOC(getRootFolderId());
	}

	/**
	 * The ResourceInfo of each resource and subfolder of a folder.
	 */
	public Vector getFolderTOC(ObjectId folderId) throws ResioXcp
	{
		Vector toc = new Vector();
		String path = ProjectManager.findPathname(folderId);

		for (Enumeration e = ProjectManager.getProject(path).getResourceInfoRefs(); e.hasMoreElements(); )
			toc.addElement(e.nextElement());

		return toc;
	}

	/**
	 * The ResourceInfo of a resource or folder, the root folder included.
	 */
	public ResourceInfo getResourceInfo(ObjectId resourceId) throws ResioXcp
	{
		if (resourceId.equals(getRootFolderId()))
			return ProjectManager.getProject(getRootFolderPath()).getResourceInfoRef();

		return getResourceInfo(ProjectManager.getParentId(resourceId), resourceId);
	}

	/**
	 * @throws ResioXcp NO_SUCH_RESOURCE if the folder doesn't hold the resource
	 */
	public ResourceInfo getResourceInfo(ObjectId folderId, ObjectId resourceId) throws ResioXcp
	{
		ResourceInfo ri = ProjectManager.findResourceInfo(
			ProjectManager.getProject(ProjectManager.findPathname(folderId)), resourceId);

		if (ri == null)
			throw new ResioXcp(NO_SUCH_RESOURCE, resourceId.toString());

		return ri;
	}

	/**
	 * The ResourceInfo of each folder from fromId down to toId, both included; from the root
	 * folder down if fromId doesn't hold toId.
	 */
	public Vector getResourceInfoPathToResource(ObjectId fromId, ObjectId toId) throws ResioXcp
	{
		Vector path = new Vector();
		ObjectId id = toId;

		while (true)
		{
			path.insertElementAt(getResourceInfo(id), 0);

			if (id.equals(fromId) || id.equals(getRootFolderId()))
				return path;

			id = ProjectManager.getParentId(id);
		}
	}

	/**
	 * The pathnames of the folders (and resource) from fromId down to toId, as
	 * getResourceInfoPathToResource gives them.
	 */
	public Vector getFolderPathToResource(ObjectId fromId, ObjectId toId) throws ResioXcp
	{
		Vector path = getResourceInfoPathToResource(fromId, toId);

		for (int i = 0; i < path.size(); i++)
			path.setElementAt(ProjectManager.findPathname(
				((ResourceInfo) path.elementAt(i)).getResourceId()), i);

		return path;
	}

	/**
	 * @return the id of the resource of that name and type in the folder, or null
	 */
	public ObjectId findResourceIdByNameAndMIMEType(ObjectId folderId, String name, MIMEType type)
		throws ResioXcp
	{
		for (Enumeration e = getFolderTOC(folderId).elements(); e.hasMoreElements(); )
		{
			ResourceInfo ri = (ResourceInfo) e.nextElement();

			if (ri.getResourceName().equals(name) && ri.getResourceMIMETypeRef().equals(type))
				return ri.getResourceId();
		}

		return null;
	}

	/**
	 * The entries, with their comments, of a zip file.
	 */
	public Vector getZipEntries(String pathname) throws ResioXcp
	{
		Vector entries = new Vector();

		try
		{
			ZipFile zipFile = new ZipFile(pathname);

			try
			{
				for (Enumeration e = zipFile.entries(); e.hasMoreElements(); )
					entries.addElement(e.nextElement());
			}
			finally
			{
				zipFile.close();
			}
		}
		catch (IOException e)
		{
			throw new ResioXcp(e);
		}

		return entries;
	}

	/**
	 * Reads all parts of a resource, through a ResourceToken that is open while it reads.
	 *
	 * @param clientId the reading client, or null
	 * @param changeInfo handed to the listeners (resourceRead)
	 * @return the part names to their bytes (byte[]), and the part names to their content
	 *         types
	 */
	public Hashtable[] readResource(ObjectId resourceId, ObjectId clientId, Hashtable changeInfo)
		throws ResioXcp
	{
		ObjectId folderId = ProjectManager.getParentId(resourceId);
		ResourceInfo ri = getResourceInfo(folderId, resourceId);
		String path = ProjectManager.findPathname(resourceId);
		Hashtable parts = new Hashtable();
		Hashtable contentTypes = new Hashtable();
		ResourceTokenManager tokenManager = ResourceTokenManager.getInstance();
		ResourceToken token = tokenManager.createToken(path, "r", clientId, resourceId, ri, null);

		try
		{
			if (ProjectManager.inZipFormat(path))
			{
				for (Enumeration e = getZipEntries(path).elements(); e.hasMoreElements(); )
				{
					ZipEntry entry = (ZipEntry) e.nextElement();
					contentTypes.put(entry.getName(),
						entry.getComment() != null ? entry.getComment() : "");
				}

				ZipInputStream in = new ZipInputStream(token.getInputStream());
				ZipEntry entry;

				while ((entry = in.getNextEntry()) != null)
					parts.put(entry.getName(), readAll(in));
			}
			else
			{
				parts.put(RAW_PART_NAME, readAll(token.getInputStream()));
				contentTypes.put(RAW_PART_NAME, ri.getResourceMIMETypeRef().toString());
			}
		}
		catch (IOException e)
		{
			throw new ResioXcp(e);
		}
		finally
		{
			tokenManager.releaseToken(token.getId());
		}

		notifyListeners(RESOURCE_READ, folderId, resourceId, changeInfo);

		return new Hashtable[] { parts, contentTypes };
	}

	/**
	 * A reader of a resource, read at once (readResource). Tells the listeners
	 * (resourceReaderRequested).
	 */
	public ResourceReader getResourceReader(ObjectId folderId, ObjectId resourceId)
		throws ResioXcp
	{
		notifyListeners(RESOURCE_READER_REQUESTED, folderId, resourceId, new Hashtable());

		Hashtable parts = readResource(resourceId, null, new Hashtable())[0];
		Object data = parts.get("cmap");

		return new PartsReader(getResourceInfo(folderId, resourceId),
			(byte[]) (data != null ? data : parts.get(RAW_PART_NAME)));
	}

	/**
	 * Reads the part "cmap", or the one part of a resource stored as a plain file: the object
	 * serialized in it (a ConceptMap, an AliasResource), read as STORED_OBJECT_FILTER allows,
	 * else its bytes.
	 */
	private static class PartsReader extends ResourceReader
	{
		PartsReader(ResourceInfo resourceInfo, byte[] data)
		{
			super(resourceInfo);
			_data = data;
		}

		public Object readResource() throws IOException, ResioXcp
		{
			if (_data == null || _data.length < 2 || (_data[0] & 0xff) != 0xac
				|| (_data[1] & 0xff) != 0xed)
				return _data;

			try
			{
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(_data));
				in.setObjectInputFilter(STORED_OBJECT_FILTER);
				return in.readObject();
			}
			catch (ClassNotFoundException e)
			{
				throw new ResioXcp(e);
			}
		}

		private byte[] _data;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;

		while ((n = in.read(buffer)) >= 0)
			out.write(buffer, 0, n);

		return out.toByteArray();
	}

	//
	// writing
	//

	/**
	 * Begins a write session of a resource in a folder: a new resource when the folder doesn't
	 * hold the id, else the resource is replaced (and renamed first if the file name changed).
	 *
	 * @param clientId the writing client, or null; refused while another client holds the
	 *                 resource's lock
	 * @return the id of the session's ResourceToken, for writePart and doneWritingResource
	 */
	public synchronized ObjectId beginWritingResource(ObjectId folderId, ResourceInfo ri,
														ObjectId clientId)
		throws ResioXcp
	{
		ObjectId resourceId = ri.getResourceId();
		_lockManager.checkLock(resourceId, clientId);

		ResourceInfo old = ProjectManager.findResourceInfo(
			ProjectManager.getProject(ProjectManager.findPathname(folderId)), resourceId);

		if (old == null)
		{
			checkNewFilename(folderId, ri);
			ProjectManager.addResourceEntry(resourceId, ri.getResourceName(), folderId);
		}
		else if (!old.getFilename().equals(ri.getFilename()))
			setResourceInfo(folderId, resourceId, ri);

		ri.cacheProjectId(folderId);
		ri.cacheServerId(_serverId);

		WriteInfo writeInfo = new WriteInfo(ri);
		writeInfo.beginWritingResource();

		Hashtable properties = new Hashtable();
		properties.put("write.info", writeInfo);

		return ResourceTokenManager.getInstance().createToken(writeInfo._resourceFilename, "w",
			clientId, resourceId, ri, properties).getId();
	}

	/**
	 * @throws ResioXcp RESOURCE_EXISTS if the folder holds a resource of the same file name,
	 *                  NO_SUCH_RESOURCE if the folder doesn't exist
	 */
	private void checkNewFilename(ObjectId folderId, ResourceInfo ri) throws ResioXcp
	{
		if (!ProjectManager.isFolder(getResourceInfo(folderId)))
			throw new ResioXcp(NO_SUCH_RESOURCE, folderId.toString());

		for (Enumeration e = getFolderTOC(folderId).elements(); e.hasMoreElements(); )
		{
			if (((ResourceInfo) e.nextElement()).getFilename().equals(ri.getFilename()))
				throw new ResioXcp(RESOURCE_EXISTS, ri.getFilename());
		}
	}

	/**
	 * Appends data to a part of the resource of a write session.
	 */
	public void writePart(ObjectId tokenId, String partName, String contentType, byte[] data)
		throws ResioXcp
	{
		getWriteInfo(tokenId, false).writePart(partName, contentType, data);
	}

	/**
	 * Ends a write session: the parts written replace the ones of the same name, the parts
	 * named in partsToDelete go, the others stay.
	 *
	 * @param partsToDelete part names (as values), or null
	 * @param changeInfo handed to the listeners (resourceAdded or resourceReplaced)
	 * @return the resource's ResourceInfo, with its new size
	 */
	public synchronized ResourceInfo doneWritingResource(ObjectId tokenId, Hashtable partsToDelete,
															Hashtable changeInfo)
		throws ResioXcp
	{
		WriteInfo writeInfo = getWriteInfo(tokenId, true);
		ObjectId resourceId = writeInfo.getResourceId();
		ObjectId folderId = ProjectManager.getParentId(resourceId);
		boolean isNew = ProjectManager.findResourceInfo(
			ProjectManager.getProject(writeInfo._parentPathname), resourceId) == null;

		ResourceInfo ri = writeInfo.doneWritingResource(
			partsToDelete != null ? partsToDelete : new Hashtable());

		notifyListeners(isNew ? RESOURCE_ADDED : RESOURCE_REPLACED, folderId, resourceId,
			changeInfo);

		return ri;
	}

	private WriteInfo getWriteInfo(ObjectId tokenId, boolean remove) throws ResioXcp
	{
		ResourceTokenManager tokenManager = ResourceTokenManager.getInstance();
		ResourceToken token = remove ? tokenManager.removeToken(tokenId)
			: tokenManager.getToken(tokenId);

		if (token == null || token.getProperties().get("write.info") == null)
			throw new ResioXcp(NO_SUCH_TOKEN, tokenId.toString());

		token.getSetWasAccessed(true);

		return (WriteInfo) token.getProperties().get("write.info");
	}

	/**
	 * Makes a folder in a folder.
	 *
	 * @param folderInfo the new folder's ResourceInfo (MIME major type "x-nlk-project")
	 */
	public synchronized ResourceInfo createFolder(ObjectId parentId, ResourceInfo folderInfo,
													Hashtable changeInfo)
		throws ResioXcp
	{
		checkNewFilename(parentId, folderInfo);

		File folder = new File(ProjectManager.makePathname(ProjectManager.findPathname(parentId),
			folderInfo.getFilename()));

		if (!folder.mkdir())
			throw new ResioXcp(RESOURCE_EXISTS, folder.getPath());

		folderInfo.cacheProjectId(parentId);
		folderInfo.cacheServerId(_serverId);
		ProjectManager.saveProject(folder.getPath(), new Project(folderInfo));
		ProjectManager.addResourceInfoToFolder(parentId, folderInfo);
		notifyListeners(RESOURCE_ADDED, parentId, folderInfo.getResourceId(), changeInfo);

		return folderInfo;
	}

	/**
	 * Deletes a resource, or a folder with all it holds.
	 *
	 * @param clientId the deleting client, or null; refused while another client holds the
	 *                 resource's lock
	 */
	public synchronized void deleteResource(ObjectId resourceId, ObjectId clientId,
											Hashtable changeInfo)
		throws ResioXcp
	{
		ObjectId folderId = ProjectManager.getParentId(resourceId);
		ResourceInfo ri = getResourceInfo(folderId, resourceId);
		_lockManager.checkLock(resourceId, clientId);

		String path = ProjectManager.findPathname(resourceId);
		File file = new File(path);
		boolean isFolder = ProjectManager.isFolder(ri);

		// A folder's contents leave the ResourceTable while their project files can be read.
		ProjectManager.removeResourceInfoFromFolder(folderId, ri);

		if (file.exists() && !(isFolder ? WriteInfo.deleteDirectory(path) : file.delete()))
		{
			ResourceTokenManager.getInstance().reportProblemTokensByPathname(path);
			throw new ResioXcp(ResioXcp.WRITE_RESOURCE_FAILED, path);
		}

		notifyListeners(isFolder ? FOLDER_DELETED : RESOURCE_DELETED, folderId, resourceId,
			changeInfo);
	}

	/**
	 * Deletes a resource for the server itself.
	 */
	public void deleteResourceFromFolder(ObjectId resourceId) throws ResioXcp
	{
		deleteResource(resourceId, null, new Hashtable());
	}

	/**
	 * Replaces the ResourceInfo of a resource or folder; its file is renamed when the file name
	 * changes.
	 *
	 * @param folderId the folder that holds the resource, or null to look it up
	 */
	public synchronized void setResourceInfo(ObjectId folderId, ObjectId resourceId,
												ResourceInfo ri)
		throws ResioXcp
	{
		if (folderId == null)
			folderId = ProjectManager.getParentId(resourceId);

		ResourceInfo old = getResourceInfo(folderId, resourceId);

		if (!old.getFilename().equals(ri.getFilename()))
		{
			checkNewFilename(folderId, ri);
			String folderPath = ProjectManager.findPathname(folderId);
			File oldFile = new File(ProjectManager.makePathname(folderPath, old.getFilename()));

			if (oldFile.exists() && !oldFile.renameTo(
				new File(ProjectManager.makePathname(folderPath, ri.getFilename()))))
			{
				ResourceTokenManager.getInstance().reportProblemTokensByPathname(oldFile.getPath());
				throw new ResioXcp(ResioXcp.WRITE_RESOURCE_FAILED, oldFile.getPath());
			}
		}

		ri.cacheProjectId(folderId);
		ri.cacheServerId(_serverId);
		ProjectManager.addResourceInfoToFolder(folderId, ri);
		notifyListeners(RESOURCE_INFO_CHANGED, folderId, resourceId, new Hashtable());
	}

	//
	// locks and messages
	//

	public ResourceLockManager getResourceLockManager()
	{
		return _lockManager;
	}

	/**
	 * Keeps a message for a client until it polls (getMessages).
	 */
	public void addMessage(ObjectId clientId, Object message)
	{
		synchronized (_messages)
		{
			Vector messages = (Vector) _messages.get(clientId);

			if (messages == null)
				_messages.put(clientId, messages = new Vector());

			messages.addElement(message);
		}
	}

	/**
	 * A client's poll: keeps its locks (ResourceLockManager.updatePollTime) and takes the
	 * messages kept for it.
	 */
	public Vector getMessages(ObjectId clientId)
	{
		_lockManager.updatePollTime(clientId);

		synchronized (_messages)
		{
			Vector messages = (Vector) _messages.remove(clientId);

			return messages != null ? messages : new Vector();
		}
	}

	//
	// listeners
	//

	public void addListener(CMapServerListener listener)
	{
		if (!_listeners.contains(listener))
			_listeners.addElement(listener);
	}

	public void removeListener(CMapServerListener listener)
	{
		_listeners.removeElement(listener);
	}

	/**
	 * Tells the listeners that the whole root folder has been read (reindexingComplete).
	 */
	public void startProjectManager()
	{
		notifyListeners(REINDEXING_COMPLETE, null, null, null);
	}

	/**
	 * Tells the listeners that the access list of a folder changed (projectAclModified).
	 */
	public void notifyAclModified(ObjectId folderId)
	{
		notifyListeners(ACL_MODIFIED, folderId, null, null);
	}

	public void notifyServiceCollaborationChanged(boolean joined, ObjectId resourceId,
													Hashtable changeInfo)
	{
		notifyListeners(joined ? COLLABORATION_JOINED : COLLABORATION_LEFT, null, resourceId,
			changeInfo);
	}

	public void notifyServiceCollaborationChatSent(ObjectId resourceId, Hashtable changeInfo)
	{
		notifyListeners(COLLABORATION_CHAT_SENT, null, resourceId, changeInfo);
	}

	/**
	 * Calls each listener in turn; a listener that fails is reported and the others are still
	 * called.
	 */
	private void notifyListeners(int event, ObjectId folderId, ObjectId resourceId,
									Hashtable changeInfo)
	{
		Object[] listeners = _listeners.toArray();

		for (int i = 0; i < listeners.length; i++)
		{
			CMapServerListener l = (CMapServerListener) listeners[i];

			try
			{
				switch (event)
				{
					case RESOURCE_READER_REQUESTED:
						l.resourceReaderRequested(_serverId, folderId, resourceId, changeInfo);
						break;
					case RESOURCE_READ:
						l.resourceRead(_serverId, folderId, resourceId, changeInfo);
						break;
					case RESOURCE_ADDED:
						l.resourceAdded(_serverId, folderId, resourceId, changeInfo);
						break;
					case RESOURCE_REPLACED:
						l.resourceReplaced(_serverId, folderId, resourceId, changeInfo);
						break;
					case RESOURCE_DELETED:
					case FOLDER_DELETED:
						l.resourceDeleted(_serverId, folderId, resourceId,
							event == FOLDER_DELETED, changeInfo);
						break;
					case RESOURCE_INFO_CHANGED:
						l.resourceInfoChanged(_serverId, folderId, resourceId, changeInfo);
						break;
					case REINDEXING_COMPLETE:
						l.reindexingComplete(ProjectManager.getResourceTable());
						break;
					case COLLABORATION_JOINED:
					case COLLABORATION_LEFT:
						l.clientCollaborationChanged(event == COLLABORATION_JOINED, resourceId,
							changeInfo);
						break;
					case COLLABORATION_CHAT_SENT:
						l.clientCollaborationChatSent(resourceId, changeInfo);
						break;
					case ACL_MODIFIED:
						l.projectAclModified(_serverId, folderId);
						break;
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}


	private static final int RESOURCE_READ = 0;
	private static final int RESOURCE_ADDED = 1;
	private static final int RESOURCE_REPLACED = 2;
	private static final int RESOURCE_DELETED = 3;
	private static final int FOLDER_DELETED = 4;
	private static final int RESOURCE_INFO_CHANGED = 5;
	private static final int REINDEXING_COMPLETE = 6;
	private static final int COLLABORATION_JOINED = 7;
	private static final int COLLABORATION_LEFT = 8;
	private static final int COLLABORATION_CHAT_SENT = 9;
	private static final int RESOURCE_READER_REQUESTED = 10;
	private static final int ACL_MODIFIED = 11;

	private static PrivServer _privServer;
	private static AppSettings _appSettings;

	private ObjectId _serverId;
	private boolean _remote;
	private ResourceLockManager _lockManager = new ResourceLockManager();
	private Vector _listeners = new Vector();
	private Hashtable _messages = new Hashtable(); // client id to Vector of messages
}
