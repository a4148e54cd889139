package nlk.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * The servers the client knows, by id: the places found or added, and the client's own "My
 * CMaps" server, which is kept apart from the places. One list serves the whole client
 * (getServerList).
 */
public class ServerList
{
    private static ServerList _serverList = new ServerList();

    /** ServerId to ServerInfo. */
    private Hashtable _servers = new Hashtable();

    private ServerId _localServerId;

    public static ServerList getServerList()
    {
        return _serverList;
    }

    /**
     * Adds or replaces the server of the id.
     *
     * @param isLocal whether it is the client's own server; a null id and info with isLocal
     *        forget the own server
     */
    public synchronized void put(ServerId serverId, ServerInfo serverInfo, boolean isLocal)
    {
        if (isLocal)
        {
            if (_localServerId != null)
                _servers.remove(_localServerId);
            _localServerId = serverId;
        }
        if (serverId != null)
            _servers.put(serverId, serverInfo);
    }

    public synchronized boolean containsKey(ServerId serverId)
    {
        return _servers.containsKey(serverId);
    }

    /**
     * @return the info removed, or null
     */
    public synchronized Object remove(ServerId serverId)
    {
        return _servers.remove(serverId);
    }

    /**
     * The ids of the servers.
     */
    public synchronized Enumeration keys()
    {
        return new Vector(_servers.keySet()).elements();
    }

    /**
     * @return the info of the server of the id, or null
     */
    public synchronized ServerInfo getServerInfo(ObjectId serverId)
    {
        return serverId == null ? null : (ServerInfo)_servers.get(serverId);
    }

    /**
     * The places of type "cmapV3", in a new Vector; the client's own server is not among them.
     */
    public synchronized Vector getPlacesList()
    {
        Vector places = new Vector();
        for (Enumeration e = _servers.keys(); e.hasMoreElements(); )
        {
            Object id = e.nextElement();
            ServerInfo si = (ServerInfo)_servers.get(id);
            if (!id.equals(_localServerId) && "cmapV3".equals(si.getServerType()))
                places.addElement(si);
        }
        return places;
    }

    /**
     * All the servers but the client's own, in a new Vector.
     */
    public synchronized Vector getEntirePlacesList()
    {
        Vector places = new Vector();
        for (Enumeration e = _servers.keys(); e.hasMoreElements(); )
        {
            Object id = e.nextElement();
            if (!id.equals(_localServerId))
                places.addElement(_servers.get(id));
        }
        return places;
    }
}
