package nlk.indexer;

import java.util.Enumeration;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListener;
import nlk.util.ServerList;

/**
 * The index servers known to this process: the ServerListManager tells it of the servers of
 * type "indexer" as they are found, change or go (IndexChangeService.initService registers it).
 * Those the ServerList lacks go into it, by which RequestHandler reaches them.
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
				ServerInfo server = evt._serverEntry.getServerInfoRef();
				remove(server);
				_servers.add(server);
				ObjectId id = new ObjectId(server.getServerId());

				if (ServerList.getServerList().getServerInfo(id) == null)
					ServerList.getServerList().put(id, server, false);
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

		ObjectId id = new ObjectId(server.getServerId());

		if (ServerList.getServerList().getServerInfo(id) == server)
			ServerList.getServerList().remove(id);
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
