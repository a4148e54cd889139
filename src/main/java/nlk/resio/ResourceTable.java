package nlk.resio;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * The resources and folders of a root folder: for each id, its name and the id of the folder
 * that holds it (none for the root folder). ProjectManager fills it when it reads the root
 * folder and keeps it up to date.
 */
public class ResourceTable
{
	/**
	 * Adds or replaces the entry of a resource.
	 *
	 * @param parentId the folder that holds the resource, or null for the root folder
	 */
	public synchronized void put(ObjectId resourceId, String name, ObjectId parentId)
	{
		_names.put(resourceId, name);

		if (parentId != null)
			_parents.put(resourceId, parentId);
		else
			_parents.remove(resourceId);
	}

	public synchronized void remove(ObjectId resourceId)
	{
		_names.remove(resourceId);
		_parents.remove(resourceId);
	}

	/**
	 * @return the name, or null if the id is unknown
	 */
	public String getName(ObjectId resourceId)
	{
		return (String) _names.get(resourceId);
	}

	/**
	 * @return the folder that holds the resource, or null for the root folder and unknown ids
	 */
	public ObjectId getParentId(ObjectId resourceId)
	{
		return (ObjectId) _parents.get(resourceId);
	}

	/**
	 * The ids of all resources and folders.
	 */
	public Enumeration ids()
	{
		return _names.keys();
	}


	private Hashtable _names = new Hashtable();
	private Hashtable _parents = new Hashtable();
}
