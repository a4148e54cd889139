package nlk.IndexServer;

import java.util.Date;
import java.util.TimerTask;

import nlk.indexer.CMIndex;

/**
 * Sends the index of a server to its index server, each time its timer runs: the changes that
 * the IndexChangeTracker queued (with sendtoindexserver.incremental), else the whole index when
 * it changed, else word that nothing changed. The first send, and the one after a failed send of
 * changes (sendFullIndex), is the whole index.
 */
public class IndexServerFeed extends TimerTask
{
	/**
	 * @param name the server's name, as the index server knows it
	 * @param indexDir the folder of the index
	 * @param id the server's id, as its documents hold it
	 * @param client the index server, or null to find it when the timer runs
	 * @param timeout the period of the timer
	 */
	public IndexServerFeed(String name, String indexDir, String id, ISRHClient client, int timeout)
	{
		_name = name;
		_dir = indexDir;
		_id = id;
		_client = client;
		_timeout = timeout;
	}

	public void run()
	{
		if (_client == null)
			_client = CMIndex.getISForServer();

		if (_client == null)
		{
			System.out.println("IndexServerFeed: no index server for " + _name);
			return;
		}

		boolean changed;
		boolean sendFull;

		synchronized (this)
		{
			changed = _indexChanged;
			_indexChanged = false;
			sendFull = _sendFull;
			_sendFull = false;
		}

		if (CMIndex.getICT() != null && !sendFull)
		{
			if (changed)
				_client.sendIndex(_name, _dir, true, _id, CMIndex.getICT());
		}
		else
			_client.sendIndex(_name, _dir, changed, _id);

		_lastUpdate = new Date();
	}

	public synchronized void setIndexChanged(boolean changed)
	{
		_indexChanged = changed;
	}

	/**
	 * Sends the whole index the next time, as after a failed send of changes.
	 */
	public synchronized void sendFullIndex()
	{
		_sendFull = true;
		_indexChanged = true;
	}

	public ISRHClient getISClient()
	{
		return _client;
	}

	public void setISClient(ISRHClient client)
	{
		_client = client;
	}

	public void stopISF()
	{
		cancel();
	}

	/**
	 * When the index was last sent, or null.
	 */
	public Date getLastUpdateTime()
	{
		return _lastUpdate;
	}

	public void setISFName(String name)
	{
		_name = name;
	}

	public void setDir(String indexDir)
	{
		_dir = indexDir;
	}

	public void setISFId(String id)
	{
		_id = id;
	}

	public String toString()
	{
		return "IndexServerFeed " + _name + " of " + _dir + " every " + _timeout + ", last sent "
			+ _lastUpdate;
	}

	private String _name;
	private String _dir;
	private String _id;
	private ISRHClient _client;
	private int _timeout;
	private boolean _indexChanged = true;
	private boolean _sendFull = true;
	private Date _lastUpdate = null;
}
