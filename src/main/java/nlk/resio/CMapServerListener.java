package nlk.resio;

import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * Told by PrivServer (addListener) of the changes to the resources of its root folder. The
 * calls come on the thread that made the change. changeInfo holds what the request carried
 * under ServiceRequest.OPERATION_INFO_KEY ("logical.operation.info", a LogicalOperationInfo) and
 * ServiceRequest.CLIENT_INFO_KEY ("client.info").
 */
public interface CMapServerListener
{
	/**
	 * The access list of a folder changed.
	 */
	public void projectAclModified(ObjectId server, ObjectId folder);

	/**
	 * A reader of the resource was asked for (PrivServer.getResourceReader).
	 */
	public void resourceReaderRequested(ObjectId server, ObjectId folder, ObjectId resourceId,
										Hashtable changeInfo);

	/**
	 * The resource's parts were read.
	 */
	public void resourceRead(ObjectId server, ObjectId folder, ObjectId resourceId,
								Hashtable changeInfo);

	/**
	 * A ResourceToken of the resource was released.
	 */
	public void resourceTokenReleased(ObjectId server, ObjectId folder, ObjectId resourceId,
										Hashtable changeInfo);

	/**
	 * A resource or folder was written or created for the first time.
	 */
	public void resourceAdded(ObjectId server, ObjectId folder, ObjectId resourceId,
								Hashtable changeInfo);

	public void resourceMoved(ObjectId server, ObjectId fromFolder, ObjectId toFolder,
								ObjectId resourceId, Hashtable changeInfo);

	public void resourceDeleted(ObjectId server, ObjectId folder, ObjectId resourceId,
								Hashtable changeInfo);

	/**
	 * @param isFolder true when a folder was deleted with its contents
	 */
	public void resourceDeleted(ObjectId server, ObjectId folder, ObjectId resourceId,
								boolean isFolder, Hashtable changeInfo);

	public void resourceModified(ObjectId server, ObjectId folder, ObjectId resourceId,
									Hashtable changeInfo);

	/**
	 * An existing resource was written again.
	 */
	public void resourceReplaced(ObjectId server, ObjectId folder, ObjectId resourceId,
									Hashtable changeInfo);

	/**
	 * The resource's ResourceInfo changed (PrivServer.setResourceInfo).
	 */
	public void resourceInfoChanged(ObjectId server, ObjectId folder, ObjectId resourceId,
									Hashtable changeInfo);

	/**
	 * The ProjectManager has read the whole root folder (startProjectManager).
	 */
	public void reindexingComplete(ResourceTable resourceTable);

	public void rootDirectoryChanged();

	/**
	 * A client joined (true) or left (false) the collaboration on a map.
	 */
	public void clientCollaborationChanged(boolean joined, ObjectId resourceId,
											Hashtable changeInfo);

	public void clientCollaborationChatSent(ObjectId resourceId, Hashtable changeInfo);
}
