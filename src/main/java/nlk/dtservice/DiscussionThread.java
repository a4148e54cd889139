package nlk.dtservice;

import edu.cyverix.exception.GenericXcp;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;

/**
 * A discussion thread: a resource of a folder whose messages its users post and read. Clients
 * reach one through a proxy (ServiceProxyCreator, LocalDTProxy) whose calls the
 * DiscussionThreadService answers by calling the method of the same name of its
 * DiscussionThreadImpl. The folder's permissions decide who may call what: "read" or "annotate" to
 * read, "annotate" to post and join, "admin" to change the properties, "add_modify_delete_resources"
 * to remove.
 */
public interface DiscussionThread
{
	/**
	 * Makes the thread in its folder.
	 *
	 * @throws GenericXcp DTXcp 3, with the id of the thread, if the folder holds one of that name
	 */
	public Boolean create(DTProperties properties) throws GenericXcp;

	/**
	 * Deletes the thread and its messages.
	 */
	public void remove() throws GenericXcp;

	/**
	 * @return the id of the new message
	 */
	public String postMessage(DTMessage message) throws GenericXcp;

	public DTProperties getProperties() throws GenericXcp;

	public void setProperties(DTProperties properties) throws GenericXcp;

	/**
	 * @return the headers (DTMessage without text) of the messages, oldest first
	 */
	public Vector getHeaders() throws GenericXcp;

	/**
	 * @return the folder that holds the thread
	 */
	public ObjectId getProjectId() throws GenericXcp;

	/**
	 * @param withAttachments whether the data of the attachments comes too
	 * @return the message, or null if there is none of that id
	 */
	public DTMessage getMessage(String messageId, Boolean withAttachments) throws GenericXcp;

	/**
	 * @return the attachments' names to their data
	 */
	public Hashtable getAttachments(String messageId) throws GenericXcp;

	public ResourceInfo getResourceInfo() throws GenericXcp;

	/**
	 * Makes userId a user of the thread, mailed at eMail.
	 */
	public void addUser(String userId, String eMail) throws GenericXcp;

	/**
	 * @return the users' ids
	 */
	public Vector getUsers() throws GenericXcp;

	/**
	 * @param notificationType Notifier.NO_NOTIFICATION, EACH_MESSAGE or DAILY_DIGEST
	 */
	public void setUserEMailNotification(String userId, Integer notificationType) throws GenericXcp;

	public Integer getUserEmailNotification(String userId) throws GenericXcp;
}
