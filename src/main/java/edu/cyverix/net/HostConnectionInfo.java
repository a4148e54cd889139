package edu.cyverix.net;

/**
 * Where a server listens: its host, the port of its services and its web port.
 */
public class HostConnectionInfo
{
	public HostConnectionInfo(String hostName, int port, int webPort)
	{
		if (hostName == null)
			throw new NullPointerException("hostName");

		_hostName = hostName;
		_port = port;
		_webPort = webPort;
	}

	public String getHostName()
	{
		return _hostName;
	}

	public int getPort()
	{
		return _port;
	}

	public String toString()
	{
		return _hostName + ':' + _port;
	}


	private String _hostName;
	private int _port;
	private int _webPort;
}
