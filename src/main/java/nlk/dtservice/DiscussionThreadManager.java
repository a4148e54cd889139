package nlk.dtservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.mailbox.Mailbox;
import nlk.dtservice.mailbox.MailboxFactory;
import nlk.dtservice.utils.Utils;
import nlk.exception.dt.DTXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;

/**
 * The discussion threads of a server. A thread is a resource (Utils.DT_MIMETYPE) of its folder,
 * whose one part holds its properties and users; its messages are in a mailbox file named by its
 * id in the folder "mailbox" of the working directory, of the format of the setting
 * dt.mailbox.format ("mbx", the default, or "mbox").
 * <P>
 * DTXcp codes: 1 no such thread, 2 its mailbox or resource failed, 3 the folder already holds a
 * thread of that name, 4 no such user of the thread.
 */
public class DiscussionThreadManager
{
	private PrivServer _privServer;

	private MailboxFactory _mailboxFactory;

	private File _mailboxFolder;

	/** Thread ids to the DiscussionThreadImpl in use. */
	private Hashtable _threads = new Hashtable();

	public DiscussionThreadManager(PrivServer privServer)
	{
		_privServer = privServer;
		String format = privServer.getSetting("dt.mailbox.format");
		_mailboxFactory = MailboxFactory.getFactory(format);
		_mailboxFolder = new File(PrivServer.getWorkingDirectory(), "mailbox");
		_mailboxFolder.mkdirs();
	}

	/**
	 * Makes a thread, of the name of ri, in the folder.
	 *
	 * @return the new thread
	 * @throws DTXcp 3 if the folder holds a thread of that name
	 */
	public synchronized DiscussionThread createDiscussionThread(ObjectId projectId, ResourceInfo ri,
		DTProperties properties) throws DTXcp, ResioXcp
	{
		if (_privServer.findResourceIdByNameAndMIMEType(projectId, ri.getResourceName(),
			Utils.DT_MIMETYPE) != null)
			throw new DTXcp(3);
		ri.setResourceMIMETypeRef(Utils.DT_MIMETYPE);
		DiscussionThreadImpl dt = new DiscussionThreadImpl(this, ri, properties, new Hashtable(),
			new Hashtable());
		ObjectId token = _privServer.beginWritingResource(projectId, ri, null);
		_privServer.writePart(token, "dt", "application/x-java-serialized-object", dt.getState());
		_privServer.doneWritingResource(token, null, new Hashtable());
		getMailbox(dt);
		_threads.put(ri.getResourceId(), dt);
		return dt;
	}

	/**
	 * @param projectId not used: the thread is found by the id of ri
	 * @throws DTXcp 1 if there is no such thread
	 */
	public synchronized DiscussionThread getDiscussionThread(ObjectId projectId, ResourceInfo ri)
		throws DTXcp
	{
		DiscussionThreadImpl dt = (DiscussionThreadImpl) _threads.get(ri.getResourceId());
		if (dt != null)
			return dt;
		try
		{
			ResourceInfo stored = _privServer.getResourceInfo(ri.getResourceId());
			Hashtable parts = _privServer.readResource(ri.getResourceId(), null, new Hashtable())[0];
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
				(byte[]) parts.elements().nextElement()));
			in.setObjectInputFilter(PrivServer.STORED_OBJECT_FILTER);
			Hashtable state = (Hashtable) in.readObject();
			dt = new DiscussionThreadImpl(this, stored, (DTProperties) state.get("properties"),
				(Hashtable) state.get("users"), (Hashtable) state.get("notifications"));
		}
		catch (ResioXcp x)
		{
			throw new DTXcp(1, ri.getResourceId().toString());
		}
		catch (Exception x)
		{
			throw new DTXcp(2, x.toString());
		}
		_threads.put(ri.getResourceId(), dt);
		return dt;
	}

	/**
	 * Writes the thread's properties and users into its resource.
	 */
	synchronized void save(DiscussionThreadImpl dt) throws DTXcp
	{
		try
		{
			ResourceInfo ri = dt.getResourceInfo();
			ObjectId token = _privServer.beginWritingResource(ri.getCachedProjectId(), ri, null);
			_privServer.writePart(token, "dt", "application/x-java-serialized-object", dt.getState());
			_privServer.doneWritingResource(token, null, new Hashtable());
		}
		catch (ResioXcp x)
		{
			throw new DTXcp(2, x.toString());
		}
	}

	synchronized void remove(DiscussionThreadImpl dt) throws ResioXcp
	{
		ObjectId id = dt.getResourceInfo().getResourceId();
		_privServer.deleteResourceFromFolder(id);
		_mailboxFactory.deleteMailbox(mailboxName(id));
		_threads.remove(id);
	}

	Mailbox getMailbox(DiscussionThreadImpl dt) throws DTXcp
	{
		try
		{
			return _mailboxFactory.getMailbox(mailboxName(dt.getResourceInfo().getResourceId()));
		}
		catch (Exception x)
		{
			throw new DTXcp(2, x.toString());
		}
	}

	private String mailboxName(ObjectId dtId)
	{
		return new File(_mailboxFolder, dtId.toString()).getPath();
	}

	/**
	 * The serialized form of a table.
	 */
	static byte[] serialize(Hashtable table) throws DTXcp
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(table);
			out.close();
			return bytes.toByteArray();
		}
		catch (java.io.IOException x)
		{
			throw new DTXcp(2, x.toString());
		}
	}
}
