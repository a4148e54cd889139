package nlk.dtservice.notifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Iterator;

import nlk.base.ObjectId;

/**
 * The message trackers of the discussion threads, one file each, named by the thread's id, in the
 * folder "dttrackers" of the working directory.
 */
public class MessageTrackerManager
{
	private File _folder;

	public MessageTrackerManager(File workingDirectory)
	{
		_folder = new File(workingDirectory, "dttrackers");
		_folder.mkdirs();
	}

	/**
	 * The thread's tracker, made if it has none.
	 */
	public MessageTracker getMessageTracker(ObjectId projectId, ObjectId dtId) throws IOException
	{
		return getMessageTracker(projectId, dtId, true);
	}

	/**
	 * @return the thread's tracker; null if it has none and create is false
	 */
	public synchronized MessageTracker getMessageTracker(ObjectId projectId, ObjectId dtId,
		boolean create) throws IOException
	{
		MessageTracker tracker = getMessageTracker(dtId.toString());
		if (tracker == null && create)
		{
			tracker = new MessageTracker(projectId, dtId, new File(_folder, dtId.toString()));
			tracker.save();
		}
		return tracker;
	}

	/**
	 * @param key a key of getMessageTrackers, the thread's id
	 * @return the tracker, or null
	 */
	public synchronized MessageTracker getMessageTracker(String key) throws IOException
	{
		File file = new File(_folder, key);
		if (!file.exists())
			return null;
		FileInputStream fileIn = new FileInputStream(file);
		ObjectInputStream in;
		try
		{
			in = new ObjectInputStream(fileIn);
		}
		catch (IOException e)
		{
			fileIn.close();
			throw e;
		}
		try
		{
			MessageTracker tracker = (MessageTracker) in.readObject();
			tracker.setFile(file);
			return tracker;
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e.toString());
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * The keys of all trackers.
	 */
	public Iterator getMessageTrackers()
	{
		return Arrays.asList(_folder.list()).iterator();
	}
}
