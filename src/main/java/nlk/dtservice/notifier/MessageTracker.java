package nlk.dtservice.notifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * The messages of a discussion thread that its next daily digest holds, kept in a file so that a
 * restart loses none. The ids are read with hasMoreMessageIds and nextMessageId; free forgets
 * them once the digest went out.
 */
public class MessageTracker implements Serializable
{
	static final long serialVersionUID = 1L;

	private ObjectId _projectId;

	private ObjectId _dtId;

	private Vector _messageIds = new Vector();

	private transient int _next;

	private transient File _file;

	MessageTracker(ObjectId projectId, ObjectId dtId, File file)
	{
		_projectId = projectId;
		_dtId = dtId;
		_file = file;
	}

	void setFile(File file)
	{
		_file = file;
	}

	public ObjectId getProjectId()
	{
		return _projectId;
	}

	/**
	 * The thread moved to another folder.
	 */
	public synchronized void setProjectId(ObjectId projectId) throws IOException
	{
		_projectId = projectId;
		save();
	}

	public ObjectId getDiscussionThreadId()
	{
		return _dtId;
	}

	public synchronized void addMessageId(String messageId) throws IOException
	{
		_messageIds.addElement(messageId);
		save();
	}

	public synchronized boolean hasMoreMessageIds()
	{
		return _next < _messageIds.size();
	}

	public synchronized String nextMessageId()
	{
		return hasMoreMessageIds() ? (String) _messageIds.elementAt(_next++) : null;
	}

	/**
	 * Forgets the ids read so far.
	 */
	public synchronized void free() throws IOException
	{
		_messageIds = new Vector(_messageIds.subList(_next, _messageIds.size()));
		_next = 0;
		save();
	}

	synchronized void save() throws IOException
	{
		FileOutputStream fileOut = new FileOutputStream(_file);
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(this);
			out.flush();
		}
		finally
		{
			fileOut.close();
		}
	}
}
