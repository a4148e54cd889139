package nlk.placeManager;

import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place as the places panels and My Places show it: a server, whether the user added it by
 * its address (private) and whether the user prefers it.
 */
public class PlaceInfo
{
	/**
	 * A place known by its ServerInfo.
	 */
	public PlaceInfo(ServerInfo serverInfo, boolean isPrivate)
	{
		if (serverInfo == null)
			throw new NullPointerException("serverInfo");

		_serverInfo = serverInfo;
		_isPrivate = isPrivate;
	}

	/**
	 * A place the user enters by its address; its id is not known until it is checked.
	 */
	public PlaceInfo(String placeType, String placeName, String inetHostName, int port,
						int webServerPort, String status, boolean isPreferred, boolean isPrivate)
	{
		this(new ServerInfo(placeName, placeName, inetHostName, inetHostName, port, null,
			new Vector(), placeType), isPrivate);
		_serverInfo.setWebserverPortNumber(webServerPort);
		_serverInfo.setStatus(status);
		_serverInfo.setPreferred(isPreferred);
	}

	public ServerInfo getServerInfo()
	{
		return _serverInfo;
	}

	public String getPlaceType()
	{
		return _serverInfo.getServiceType();
	}

	public String getPlaceName()
	{
		return _serverInfo.getServerName();
	}

	public String getInetHostName()
	{
		return _serverInfo.getHostName();
	}

	public int getPort()
	{
		return _serverInfo.getPortNumber();
	}

	public int getWebServerPort()
	{
		return _serverInfo.getWebserverPortNumber();
	}

	public String getStatus()
	{
		return _serverInfo.getStatus();
	}

	public boolean isPreferred()
	{
		return _serverInfo.isPreferred();
	}

	public boolean isPrivate()
	{
		return _isPrivate;
	}

	/**
	 * Two places are equal when type, name, address, ports and both flags are; the status
	 * doesn't count.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof PlaceInfo))
			return false;

		PlaceInfo pi = (PlaceInfo) o;

		return equal(getPlaceType(), pi.getPlaceType()) && equal(getPlaceName(), pi.getPlaceName())
			&& equal(getInetHostName(), pi.getInetHostName()) && getPort() == pi.getPort()
			&& getWebServerPort() == pi.getWebServerPort() && isPreferred() == pi.isPreferred()
			&& _isPrivate == pi._isPrivate;
	}

	public int hashCode()
	{
		return String.valueOf(getInetHostName()).hashCode() + getPort();
	}

	public String toString()
	{
		return getPlaceName();
	}

	private static boolean equal(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}


	private ServerInfo _serverInfo;
	private boolean _isPrivate;
}
