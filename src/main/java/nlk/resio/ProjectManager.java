package nlk.resio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * The layout of a root folder on disk. Each folder is a directory that holds its Project in the
 * file "project.idx": the folder's own ResourceInfo and the ResourceInfo of each resource and
 * subfolder in it. A resource is the file named by its ResourceInfo.getFilename() in its
 * folder's directory, a subfolder the directory of that name. Files that no Project names (the
 * scratch folder ".temp", the project files) are not resources.
 * <P>
 * The ResourceTable maps every id to its folder, so that an id leads to its pathname. Projects
 * are read once and kept; every change is written back at once.
 */
public class ProjectManager
{
	public static final String PROJECT_FILE_NAME = "project.idx";

	/**
	 * The MIME major type of folders.
	 */
	public static final String FOLDER_MAJOR_TYPE = "x-nlk-project";

	/**
	 * Opens a root folder and reads all its folders: the directory is made if missing, and a
	 * folder without a project file gets a new one.
	 *
	 * @throws ResioXcp 50 if the folder can't be made or read
	 */
	static synchronized void open(String rootFolderPath) throws ResioXcp
	{
		File root = new File(rootFolderPath);

		try
		{
			root.mkdirs();
			_rootFolderPath = root.getCanonicalPath();
		}
		catch (Exception e)
		{
			throw new ResioXcp(50, e);
		}

		if (!root.isDirectory())
			throw new ResioXcp(50, rootFolderPath);

		_projects = new Hashtable();
		_resourceTable = new ResourceTable();

		ResourceInfo rootInfo = getProject(_rootFolderPath).getResourceInfoRef();
		_rootFolderId = rootInfo.getResourceId();
		_resourceTable.put(_rootFolderId, rootInfo.getResourceName(), null);
		readFolder(_rootFolderPath, _rootFolderId);
	}

	private static void readFolder(String folderPath, ObjectId folderId) throws ResioXcp
	{
		for (Enumeration e = getProject(folderPath).getResourceInfoRefs(); e.hasMoreElements(); )
		{
			ResourceInfo ri = (ResourceInfo) e.nextElement();
			_resourceTable.put(ri.getResourceId(), ri.getResourceName(), folderId);

			if (isFolder(ri))
				readFolder(makePathname(folderPath, ri.getFilename()), ri.getResourceId());
		}
	}

	public static boolean isFolder(ResourceInfo ri)
	{
		return FOLDER_MAJOR_TYPE.equals(ri.getResourceMIMETypeRef().getMajorType());
	}

	/**
	 * Returns the Project of a folder's directory, read from its project file, or made and
	 * written if the directory has none.
	 */
	public static synchronized Project getProject(String folderPath) throws ResioXcp
	{
		File folder = new File(folderPath);
		Project project = (Project) _projects.get(folder.getAbsolutePath());

		if (project != null)
			return project;

		File projectFile = new File(folder, PROJECT_FILE_NAME);

		if (projectFile.exists())
		{
			try
			{
				FileInputStream fileIn = new FileInputStream(projectFile);
				ObjectInputStream in;

				try
				{
					in = new ObjectInputStream(fileIn);
				}
				catch (Exception x)
				{
					fileIn.close();
					throw x;
				}

				try
				{
					project = (Project) in.readObject();
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				throw new ResioXcp(e);
			}
		}
		else
		{
			if (!folder.isDirectory())
				throw new ResioXcp(PrivServer.NO_SUCH_RESOURCE, folderPath);

			project = new Project(new ResourceInfo(folder.getName(), "", "", "",
				new MIMEType(FOLDER_MAJOR_TYPE, "x-binary")));
			saveProject(folder.getAbsolutePath(), project);
		}

		_projects.put(folder.getAbsolutePath(), project);

		return project;
	}

	/**
	 * Writes a folder's project file (through a scratch file, so that a failure leaves the old
	 * one).
	 */
	static synchronized void saveProject(String folderPath, Project project) throws ResioXcp
	{
		File projectFile = new File(folderPath, PROJECT_FILE_NAME);
		File newFile = new File(folderPath, PROJECT_FILE_NAME + ".new");

		try
		{
			FileOutputStream fileOut = new FileOutputStream(newFile);
			ObjectOutputStream out;

			try
			{
				out = new ObjectOutputStream(fileOut);
			}
			catch (Exception x)
			{
				fileOut.close();
				throw x;
			}

			try
			{
				out.writeObject(project);
			}
			finally
			{
				out.close();
			}

			projectFile.delete();

			if (!newFile.renameTo(projectFile))
				throw new ResioXcp(ResioXcp.WRITE_RESOURCE_FAILED, projectFile.getPath());
		}
		catch (ResioXcp x)
		{
			throw x;
		}
		catch (Exception e)
		{
			throw new ResioXcp(ResioXcp.WRITE_RESOURCE_FAILED, e);
		}
	}

	/**
	 * Returns the pathname of a resource or folder.
	 *
	 * @throws ResioXcp PrivServer.NO_SUCH_RESOURCE if the id is unknown
	 */
	public static synchronized String findPathname(ObjectId id) throws ResioXcp
	{
		if (id.equals(_rootFolderId))
			return _rootFolderPath;

		ObjectId parentId = _resourceTable.getParentId(id);

		if (parentId == null)
			throw new ResioXcp(PrivServer.NO_SUCH_RESOURCE, id.toString());

		String parentPath = findPathname(parentId);
		ResourceInfo ri = findResourceInfo(getProject(parentPath), id);

		if (ri == null)
			throw new ResioXcp(PrivServer.NO_SUCH_RESOURCE, id.toString());

		return makePathname(parentPath, ri.getFilename());
	}

	/**
	 * Like findPathname, with null for an unknown id.
	 */
	public static String findResourcePathname(ObjectId id)
	{
		try
		{
			return findPathname(id);
		}
		catch (ResioXcp x)
		{
			return null;
		}
	}

	/**
	 * The pathname for messages: "null" for an unknown id.
	 */
	public static String debugFindPathname(ObjectId id)
	{
		return String.valueOf(findResourcePathname(id));
	}

	/**
	 * Returns the id of the folder that holds a resource.
	 *
	 * @throws ResioXcp PrivServer.NO_SUCH_RESOURCE for the root folder and unknown ids
	 */
	public static ObjectId getParentId(ObjectId id) throws ResioXcp
	{
		ObjectId parentId = _resourceTable.getParentId(id);

		if (parentId == null)
			throw new ResioXcp(PrivServer.NO_SUCH_RESOURCE, id.toString());

		return parentId;
	}

	public static String makePathname(String parentPathname, String filename)
	{
		return parentPathname + File.separator + filename;
	}

	/**
	 * True when the file begins as a zip file does.
	 */
	public static boolean inZipFormat(String pathname)
	{
		byte[] head = new byte[4];

		try
		{
			InputStream in = new FileInputStream(pathname);

			try
			{
				if (in.read(head) != 4)
					return false;
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			return false;
		}

		return head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
	}

	/**
	 * Stores a changed ResourceInfo in its folder's project file. A failure is printed, since
	 * the callers can't act on it.
	 */
	public static synchronized void syncResourceInfo(ResourceInfo ri)
	{
		try
		{
			ObjectId folderId = ri.getResourceId().equals(_rootFolderId)
				? null : getParentId(ri.getResourceId());

			if (folderId != null)
				addResourceInfoToFolder(folderId, ri);
			else
				saveProject(_rootFolderPath, getProject(_rootFolderPath));
		}
		catch (ResioXcp x)
		{
			x.printStackTrace();
		}
	}

	/**
	 * Adds a ResourceInfo to a folder's project, or replaces the one with its id, and records
	 * the resource in the ResourceTable.
	 */
	public static synchronized void addResourceInfoToFolder(ObjectId folderId, ResourceInfo ri)
		throws ResioXcp
	{
		String folderPath = findPathname(folderId);
		Project project = getProject(folderPath);

		project.removeResourceInfoRef(ri.getResourceId());
		project.addResourceInfoRef(ri);
		saveProject(folderPath, project);
		addResourceEntry(ri.getResourceId(), ri.getResourceName(), folderId);
	}

	/**
	 * Takes a resource out of its folder's project, and it and the contents of a folder out of
	 * the ResourceTable.
	 */
	static synchronized void removeResourceInfoFromFolder(ObjectId folderId, ResourceInfo ri)
		throws ResioXcp
	{
		String folderPath = findPathname(folderId);

		if (isFolder(ri))
			forgetFolder(makePathname(folderPath, ri.getFilename()));

		Project project = getProject(folderPath);
		project.removeResourceInfoRef(ri.getResourceId());
		saveProject(folderPath, project);
		_resourceTable.remove(ri.getResourceId());
	}

	private static void forgetFolder(String folderPath) throws ResioXcp
	{
		for (Enumeration e = getProject(folderPath).getResourceInfoRefs(); e.hasMoreElements(); )
		{
			ResourceInfo ri = (ResourceInfo) e.nextElement();
			_resourceTable.remove(ri.getResourceId());

			if (isFolder(ri))
				forgetFolder(makePathname(folderPath, ri.getFilename()));
		}

		_projects.remove(new File(folderPath).getAbsolutePath());
	}

	/**
	 * Records in the ResourceTable that a resource is in a folder.
	 */
	public static void addResourceEntry(ObjectId resourceId, String name, ObjectId folderId)
	{
		_resourceTable.put(resourceId, name, folderId);
	}

	/**
	 * The ResourceInfo with the id among a project's, or null.
	 */
	static ResourceInfo findResourceInfo(Project project, ObjectId id)
	{
		for (Enumeration e = project.getResourceInfoRefs(); e.hasMoreElements(); )
		{
			ResourceInfo ri = (ResourceInfo) e.nextElement();

			if (ri.getResourceId().equals(id))
				return ri;
		}

		return null;
	}

	static ResourceTable getResourceTable()
	{
		return _resourceTable;
	}

	static ObjectId getRootFolderId()
	{
		return _rootFolderId;
	}

	static String getRootFolderPath()
	{
		return _rootFolderPath;
	}


	private static String _rootFolderPath;
	private static ObjectId _rootFolderId;
	private static Hashtable _projects = new Hashtable(); // directory path to Project
	private static ResourceTable _resourceTable = new ResourceTable();
}
