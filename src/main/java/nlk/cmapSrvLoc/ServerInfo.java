package nlk.cmapSrvLoc;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What the client knows of a server (a place) that offers a type of service: its name and
 * description, where it listens (host name, IP address, port and web server port), its id, the
 * names of the services it runs, its attributes, how users authenticate on it, and, kept by the
 * client, its status and whether the user prefers it (My Places).
 * <P>
 * The attributes are the server's own: "scope" (the scopes the server is listed in, separated
 * by commas or spaces), "developer.server.version" (a number) and "connection.mode" (normal,
 * ssl or pki: the way the server was reached).
 */
public class ServerInfo implements Serializable, Cloneable
{
	/** Attribute: the scopes of the server. */
	public static final String SCOPE_ATTR = "scope";

	/** Attribute: the developer version of the server, a number, 0 when none. */
	public static final String DEVELOPER_SERVER_VERSION_ATTR = "developer.server.version";

	/** Attribute: the version of the server, as the Views window shows it. */
	public static final String SERVER_VERSION_ATTR = "server.version";

	/** Attribute: normal, ssl or pki. */
	public static final String CONNECTION_MODE_ATTR = "connection.mode";

	/** Status of a place that answers. */
	public static final String STATUS_UP = "up";

	/** Status of a place that doesn't answer. */
	public static final String STATUS_DOWN = "down";

	/** Status of a place that has not been tried yet. */
	public static final String STATUS_HAVENT_TRIED = "havent_tried";

	public ServerInfo(String serverName, String description, String hostName, String ipAddress,
						int portNumber, String serverId, Vector services, String serviceType)
	{
		_serverName = serverName;
		_description = description;
		_hostName = hostName;
		_ipAddress = ipAddress;
		_portNumber = portNumber;
		_serverId = serverId;
		_services = services != null ? services : new Vector();
		_serviceType = serviceType;
	}

	public String getServerName()
	{
		return _serverName;
	}

	public String getDescription()
	{
		return _description;
	}

	public String getHostName()
	{
		return _hostName;
	}

	/**
	 * The address to connect to: the IP address, or the host name when the address is unknown.
	 */
	public String getIPAddress()
	{
		return _ipAddress != null && _ipAddress.length() > 0 ? _ipAddress : _hostName;
	}

	public int getPortNumber()
	{
		return _portNumber;
	}

	public int getWebserverPortNumber()
	{
		return _webserverPortNumber;
	}

	public void setWebserverPortNumber(int webserverPortNumber)
	{
		_webserverPortNumber = webserverPortNumber;
	}

	public String getServerId()
	{
		return _serverId;
	}

	public Vector getServices()
	{
		return _services;
	}

	public String getServiceType()
	{
		return _serviceType;
	}

	/**
	 * up, down, trying, unknown or havent_tried.
	 */
	public String getStatus()
	{
		return _status;
	}

	public void setStatus(String status)
	{
		_status = status;
	}

	public boolean isPreferred()
	{
		return _preferred;
	}

	public void setPreferred(boolean preferred)
	{
		_preferred = preferred;
	}

	/**
	 * The server's attributes; never null.
	 */
	public Hashtable getAttributes()
	{
		return _attributes;
	}

	public void setAttributes(Hashtable attributes)
	{
		_attributes = attributes != null ? attributes : new Hashtable();
	}

	/**
	 * The modes (nlk.base.Authentication), separated by commas, or null.
	 */
	public String getAuthenticationModes()
	{
		return _authenticationModes;
	}

	public void setAuthenticationModes(String authenticationModes)
	{
		_authenticationModes = authenticationModes;
	}

	/**
	 * The attribute "developer.server.version", 0 when the server has none.
	 *
	 * @throws NumberFormatException the attribute is not a number
	 */
	public int getDeveloperServerVersion() throws NumberFormatException
	{
		Object version = _attributes.get(DEVELOPER_SERVER_VERSION_ATTR);

		return version != null ? Integer.parseInt(version.toString().trim()) : 0;
	}

	/**
	 * The attribute "server.version", "" when the server has none.
	 */
	public String getServerVersion()
	{
		Object version = _attributes.get(SERVER_VERSION_ATTR);

		return version != null ? version.toString() : "";
	}

	/**
	 * True if the server was reached over a secure connection (ssl or pki).
	 */
	public boolean secureModeSupported()
	{
		Object mode = _attributes.get(CONNECTION_MODE_ATTR);

		return "ssl".equals(mode) || "pki".equals(mode);
	}

	/**
	 * The server's address for its type of service: "cmapV3://host:port".
	 */
	public String getKey()
	{
		return _serviceType + "://" + getIPAddress() + ':' + _portNumber;
	}

	/**
	 * A copy with its own attributes, for a changed state to replace the old one.
	 */
	public Object clone()
	{
		try
		{
			ServerInfo copy = (ServerInfo) super.clone();
			copy._attributes = (Hashtable) _attributes.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	/**
	 * The server's name, as lists show it.
	 */
	public String toString()
	{
		return _serverName;
	}


	private String _serverName;
	private String _description;
	private String _hostName;
	private String _ipAddress;
	private int _portNumber;
	private int _webserverPortNumber = 80;
	private String _serverId;
	private Vector _services;
	private String _serviceType;
	private String _status = STATUS_HAVENT_TRIED;
	private boolean _preferred;
	private Hashtable _attributes = new Hashtable();
	private String _authenticationModes;

	private static final long serialVersionUID = 1L;
}
