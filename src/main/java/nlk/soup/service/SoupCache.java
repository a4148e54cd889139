package nlk.soup.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.resio.PrivServer;

/**
 * The soups in use, read from their resources once, and written back when they changed: at once
 * by saveSoup, or by the save timer every SAVE_PERIOD.
 */
public class SoupCache
{
	public static final long SAVE_PERIOD = 60000;

	private PrivServer _server;

	/** Soup resource ids to the Soups read. */
	private Hashtable _soups = new Hashtable();

	/** The ids of the soups changed since they were written. */
	private Vector _modified = new Vector();

	private Timer _saveTimer;

	public SoupCache(PrivServer server)
	{
		_server = server;
	}

	public synchronized void startSaveSoupsTimer()
	{
		stopSaveSoupsTimer();
		_saveTimer = new Timer(true);
		_saveTimer.schedule(new TimerTask()
			{
				public void run()
				{
					saveModifiedSoups();
				}
			}, SAVE_PERIOD, SAVE_PERIOD);
	}

	/**
	 * Stops the timer and writes the changed soups.
	 */
	public synchronized void stopSaveSoupsTimer()
	{
		if (_saveTimer != null)
		{
			_saveTimer.cancel();
			_saveTimer = null;
			saveModifiedSoups();
		}
	}

	/**
	 * Whether the id names a soup of this server.
	 */
	public boolean isSoupAccessible(ObjectId soupResId)
	{
		try
		{
			return Soup.SOUP_MIMETYPE.getMajorType().equals(
				_server.getResourceInfo(soupResId).getResourceMIMETypeRef().getMajorType());
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * @return the soup, or null if it can't be read
	 */
	public synchronized Soup getSoup(ObjectId soupResId)
	{
		Soup soup = (Soup) _soups.get(soupResId);
		if (soup == null)
		{
			try
			{
				Hashtable parts = _server.readResource(soupResId, null, new Hashtable())[0];
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					(byte[]) parts.elements().nextElement()));
				in.setObjectInputFilter(PrivServer.STORED_OBJECT_FILTER);
				soup = (Soup) in.readObject();
				soup.setResourceInfoRef(_server.getResourceInfo(soupResId));
				_soups.put(soupResId, soup);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return soup;
	}

	public synchronized void setSoupModified(ObjectId soupResId)
	{
		if (!_modified.contains(soupResId))
			_modified.addElement(soupResId);
	}

	/**
	 * Writes the soup into its resource.
	 */
	public synchronized void saveSoup(ObjectId soupResId)
	{
		Soup soup = (Soup) _soups.get(soupResId);
		if (soup == null)
			return;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			synchronized (soup)
			{
				out.writeObject(soup);
			}
			out.close();
			ResourceInfo ri = soup.getResourceInfoRef();
			ObjectId token = _server.beginWritingResource(ri.getCachedProjectId(), ri, null);
			_server.writePart(token, "soup", "application/x-java-serialized-object", bytes.toByteArray());
			_server.doneWritingResource(token, null, new Hashtable());
			_modified.removeElement(soupResId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private synchronized void saveModifiedSoups()
	{
		for (Enumeration e = new Vector(_modified).elements(); e.hasMoreElements(); )
			saveSoup((ObjectId) e.nextElement());
	}
}
