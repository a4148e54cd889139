package nlk.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * The servers the client knows, by server id (an ObjectId): the local server (My Cmaps) and
 * the places found or added, kept up to date by the place manager. Shared by the whole client.
 */
public class ServerList extends Hashtable
{
	private static ServerList _serverList = new ServerList();

	private ObjectId _localServerId;

	private ServerList()
	{
	}

	public static ServerList getServerList()
	{
		return _serverList;
	}

	/**
	 * Adds or replaces a server. The local server replaces the previous local server; put(null,
	 * null, true) only removes it.
	 */
	public synchronized void put(ObjectId serverId, ServerInfo serverInfo, boolean isLocalServer)
	{
		if (isLocalServer)
		{
			if (_localServerId != null)
				remove(_localServerId);

			_localServerId = serverId;
		}

		if (serverId != null && serverInfo != null)
			put(serverId, serverInfo);
	}

	public ServerInfo getServerInfo(ObjectId serverId)
	{
		return serverId != null ? (ServerInfo) get(serverId) : null;
	}

	/**
	 * The server of the given type that listens at an address (IP address or host name) and
	 * port, or null.
	 */
	public synchronized ServerInfo getServerInfo(String address, String port, String serviceType)
	{
		for (Enumeration e = elements(); e.hasMoreElements(); )
		{
			ServerInfo si = (ServerInfo) e.nextElement();

			if (String.valueOf(si.getPortNumber()).equals(port)
				&& (address.equals(si.getIPAddress()) || address.equals(si.getHostName()))
				&& (serviceType == null || serviceType.equals(si.getServiceType())))
				return si;
		}

		return null;
	}

	/**
	 * All places (All Places): a new Vector of the ServerInfos of every server but the local one.
	 */
	public Vector getEntirePlacesList()
	{
		return getPlaces(false);
	}

	/**
	 * The places the user prefers (My Places): a new Vector of ServerInfos.
	 */
	public Vector getPlacesList()
	{
		return getPlaces(true);
	}

	private synchronized Vector getPlaces(boolean preferredOnly)
	{
		Vector places = new Vector();

		for (Enumeration e = keys(); e.hasMoreElements(); )
		{
			Object id = e.nextElement();
			ServerInfo si = (ServerInfo) get(id);

			if (!id.equals(_localServerId) && (!preferredOnly || si.isPreferred()))
				places.addElement(si);
		}

		return places;
	}

	private static final long serialVersionUID = 1L;
}
