package nlk.placeManager;

/**
 * A directory of places: its host, the port it answers on and its web server port. Written as
 * "host:port:webport", the form the settings keep.
 */
public class DirPlacesInfo
{
	private String _inetHostName;
	private int _port;
	private int _webServerPort;

	public DirPlacesInfo(String inetHostName, int port, int webServerPort)
	{
		_inetHostName = inetHostName;
		_port = port;
		_webServerPort = webServerPort;
	}

	public String getInetHostName()
	{
		return _inetHostName;
	}

	public int getPort()
	{
		return _port;
	}

	public int getWebServerPort()
	{
		return _webServerPort;
	}

	public boolean equals(Object o)
	{
		return o instanceof DirPlacesInfo && toString().equalsIgnoreCase(o.toString());
	}

	public int hashCode()
	{
		return toString().toLowerCase().hashCode();
	}

	public String toString()
	{
		return _inetHostName + ':' + _port + ':' + _webServerPort;
	}
}
