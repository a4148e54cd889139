package nlk.indexer;

import java.util.Enumeration;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListener;

/**
 * The index servers known to this process: the ServerListManager tells it of the servers of
 * type "indexer" as they are found, change or go (IndexChangeService.initService registers it).
 */
public class FindIndexServers implements ServerListener
{
	public static synchronized FindIndexServers getInstance()
	{
		if (_instance == null)
			_instance = new FindIndexServers();

		return _instance;
	}

	public void handleServerEvent(ServerEvent evt)
	{
		synchronized (_servers)
		{
			if (evt._type != ServerEvent.NEW && evt._oldServerEntry != null)
				remove(evt._oldServerEntry.getServerInfoRef());

			if (evt._type == ServerEvent.REMOVED)
				remove(evt._serverEntry.getServerInfoRef());
			else
			{
				remove(evt._serverEntry.getServerInfoRef());
				_servers.add(evt._serverEntry.getServerInfoRef());
			}
		}
	}

	private void remove(ServerInfo server)
	{
		for (int i = _servers.size() - 1; i >= 0; i--)
		{
			if (((ServerInfo) _servers.get(i)).getServerId().equals(server.getServerId()))
				_servers.remove(i);
		}
	}

	/**
	 * The ServerInfos of the index servers.
	 */
	public Enumeration getIndexServers()
	{
		return new Vector(_servers).elements();
	}

	public int numIndexServers()
	{
		return _servers.size();
	}

	/**
	 * @return the i-th index server, or null
	 */
	public ServerInfo getIndexServer(int i)
	{
		synchronized (_servers)
		{
			return i >= 0 && i < _servers.size() ? (ServerInfo) _servers.get(i) : null;
		}
	}

	/**
	 * The index server a server sends its index to: the one that holds it already, else the
	 * first one; null when there is none.
	 *
	 * @param serverId the server's id
	 * @param ipAddress the server's address
	 */
	public ServerInfo getISForServer(String serverId, String ipAddress)
	{
		Vector servers = new Vector(_servers);

		for (int i = 0; i < servers.size(); i++)
		{
			try
			{
				if (new ISRHClient((ServerInfo) servers.get(i)).indexContains(serverId))
					return (ServerInfo) servers.get(i);
			}
			catch (Exception e)
			{
				System.out.println("FindIndexServers: " + e);
			}
		}

		return servers.size() > 0 ? (ServerInfo) servers.get(0) : null;
	}

	private Vector _servers = new Vector();

	private static FindIndexServers _instance;
}
