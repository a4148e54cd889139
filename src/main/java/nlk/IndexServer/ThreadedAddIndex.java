package nlk.IndexServer;

import edu.cyverix.io.CommHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import nlk.IndexServer.index.ISIndex;
import nlk.IndexServer.search.ResourceQuery;
import nlk.indexer.ResourceSearchResult;

/**
 * One connection to the index server (IndexServerService's TalkToService). It begins with a name
 * (a length byte and the name). "queryThread" or "queryThread2" is a query, as RemoteQueryThread
 * sends it: the query, the accounts, the servers (and, for queryThread2, the first hit and the
 * number of hits); the results go back as ResourceSearchResults, then one named "finalResult".
 * Any other name is a server sending its index (ISRHClient.SendThread): its id (a length byte
 * and the id), then 'T' and the index as an EncodedIndex jar, 'C' and a queue of changes
 * (IndexChangeTracker), or 'F' when nothing changed.
 */
public class ThreadedAddIndex extends Thread
{
	public ThreadedAddIndex(Socket socket, int count, ISIndex isi)
	{
		super("ThreadedAddIndex-" + count);
		_socket = socket;
		_isi = isi;
	}

	public void run()
	{
		try
		{
			InputStream in = _socket.getInputStream();
			String name = readName(in);

			if (name.equals("queryThread") || name.equals("queryThread2"))
				query(name.equals("queryThread2"));
			else
				receive(name, readName(in), in.read());
		}
		catch (Exception e)
		{
			System.out.println("ThreadedAddIndex: " + e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				_socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private void query(boolean paged) throws Exception
	{
		incNumQueries();
		CommHelper ch = new CommHelper();
		ch.init(_socket);
		String query = (String) ch.receiveObject();
		Vector accounts = (Vector) ch.receiveObject();
		Vector servers = (Vector) ch.receiveObject();
		int first = 0;
		int max = 200;

		if (paged)
		{
			first = ((Integer) ch.receiveObject()).intValue();
			max = ((Integer) ch.receiveObject()).intValue();
		}

		new ResourceQuery(_isi, query, null, null, _isi._indexDirectory, null, accounts, servers,
			ch._objectOutputStream, false, first, max).run();
		ch.sendObject(ResourceSearchResult.createErrorResult("finalResult", ""));
	}

	/**
	 * @param change 'T', 'C' or 'F'
	 */
	private void receive(String serverName, String sid, int change) throws IOException
	{
		System.out.println("ThreadedAddIndex: " + (char) change + " from " + serverName + " (" + sid + ")");

		if (change == 'T')
		{
			Date last = (Date) _lastFullUpdates.get(serverName);

			if (last != null && new Date().getTime() - last.getTime() < _minUpdateInterval * 60000L)
			{
				System.out.println("ThreadedAddIndex: the last index of " + serverName + " came "
					+ "less than " + _minUpdateInterval + " minutes ago; this one is dropped");
				return;
			}

			_isi.addFullIndex(serverName, sid, _socket.getInputStream());
			_lastFullUpdates.put(serverName, new Date());
			incNumUpdates();
		}
		else if (change == 'C')
		{
			_isi.addChanges(serverName, sid, _socket.getInputStream());
			incNumUpdates();
		}
	}

	private static String readName(InputStream in) throws IOException
	{
		int length = in.read();

		if (length < 0)
			throw new IOException("The connection ended");

		byte[] name = new byte[length];

		for (int n = 0; n < length; )
		{
			int read = in.read(name, n, length - n);

			if (read < 0)
				throw new IOException("The connection ended");

			n += read;
		}

		return new String(name);
	}

	/**
	 * @param minutes the least time between two whole indexes of a server
	 */
	public static void setMinUpdateInterval(int minutes)
	{
		_minUpdateInterval = minutes;
	}

	public static synchronized int getNumQueries()
	{
		return _numQueries;
	}

	public static synchronized int getNumUpdates()
	{
		return _numUpdates;
	}

	private static synchronized void incNumQueries()
	{
		_numQueries++;
	}

	private static synchronized void incNumUpdates()
	{
		_numUpdates++;
	}

	private Socket _socket;
	private ISIndex _isi;

	private static int _minUpdateInterval = 0;
	private static int _numQueries = 0;
	private static int _numUpdates = 0;
	private static Hashtable _lastFullUpdates = new Hashtable(); // server name -> Date
}
