package nlk.cmapSrvLoc;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What the client knows of a server (a place): its id, names, address and ports, the services it
 * runs, its attributes, its status ("up", "down", "trying", "unknown" or "havent_tried") and
 * whether the user prefers it (My Places).
 */
public class ServerInfo implements Serializable
{
    private String _serverName;
    private String _description;
    private String _hostName;
    private String _ipAddress;
    private int _portNumber;
    private int _webserverPortNumber = 80;
    private String _serverId;
    private Vector _services;
    private String _serverType;
    private String _serverVersion = "";
    private String _status = "havent_tried";
    private boolean _preferred;
    private String _authenticationModes;
    private Hashtable _attributes = new Hashtable();

    /**
     * @param services the names of the services the server runs
     * @param serverType the type of the server, such as "cmapV3"
     */
    public ServerInfo(String serverName, String description, String hostName, String ipAddress,
                      int portNumber, String serverId, Vector services, String serverType)
    {
        _serverName = serverName;
        _description = description;
        _hostName = hostName;
        _ipAddress = ipAddress;
        _portNumber = portNumber;
        _serverId = serverId;
        _services = services;
        _serverType = serverType;
    }

    public String getServerId()
    {
        return _serverId;
    }

    public String getServerName()
    {
        return _serverName;
    }

    public String getHostName()
    {
        return _hostName;
    }

    public String getIPAddress()
    {
        return _ipAddress;
    }

    public int getPortNumber()
    {
        return _portNumber;
    }

    public int getWebserverPortNumber()
    {
        return _webserverPortNumber;
    }

    public String getServerVersion()
    {
        return _serverVersion;
    }

    public String getServerType()
    {
        return _serverType;
    }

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

    public void setAuthenticationModes(String modes)
    {
        _authenticationModes = modes;
    }

    public Hashtable getAttributes()
    {
        return _attributes;
    }

    public String toString()
    {
        return _serverName;
    }

    private static final long serialVersionUID = 1L;
}
