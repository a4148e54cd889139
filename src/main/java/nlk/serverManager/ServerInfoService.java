package nlk.serverManager;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;

import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.Authentication;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PrivServer;

/**
 * Tells a client what the server says of itself, for the client to check a place it adds
 * (ServerValidator): any request is answered by a Hashtable of "server.id", "server.name",
 * "authentication.modes" and "attributes", the server's attributes (a Hashtable: "scope" and
 * "developer.server.version"), from the settings server.scope (public),
 * server.developer.version (1) and server.authentication.modes (standard).
 */
public class ServerInfoService extends Service
{
	public static final String SERVICE_NAME = "ServerInfoService";

	public String getServiceName()
	{
		return SERVICE_NAME;
	}

	public boolean initService()
	{
		return PrivServer.getPrivServer() != null;
	}

	public Serializable requestToService(Serializable request, boolean local)
	{
		PrivServer privServer = PrivServer.getPrivServer();
		Hashtable info = new Hashtable();
		info.put("server.id", privServer.getServerIdStr());
		info.put("server.name", privServer.getServerName());
		info.put("authentication.modes", getSetting(privServer, "server.authentication.modes",
			Authentication.AUTHENTICATION_STANDARD_STR));
		info.put("attributes", getAttributes());

		return info;
	}

	/**
	 * This server, listening on the port, as the directories of places list it under the service
	 * type ("cmapV3", or "indexer" for an index server).
	 */
	public static ServerInfo describe(int port, String serviceType)
	{
		PrivServer privServer = PrivServer.getPrivServer();
		Hashtable info = (Hashtable) new ServerInfoService().requestToService(null, true);
		ServerInfo si = new ServerInfo(privServer.getServerName(), privServer.getServerName(),
			privServer.getServerIPAddr(), privServer.getServerIPAddr(), port,
			privServer.getServerIdStr(), null, serviceType);
		si.setAuthenticationModes((String) info.get("authentication.modes"));
		si.setAttributes((Hashtable) info.get("attributes"));

		return si;
	}

	/**
	 * The server's scope and developer version.
	 */
	public Hashtable getAttributes()
	{
		PrivServer privServer = PrivServer.getPrivServer();
		Hashtable attributes = new Hashtable();
		attributes.put("scope", getSetting(privServer, "server.scope", "public"));
		attributes.put("developer.server.version",
			getSetting(privServer, "server.developer.version", "1"));

		return attributes;
	}

	private static String getSetting(PrivServer privServer, String key, String defaultValue)
	{
		String value = privServer.getSetting(key);

		return value != null ? value : defaultValue;
	}

	public void restartService()
	{
	}

	public boolean okToStopService()
	{
		return true;
	}

	/**
	 * Requests come through requestToService only.
	 */
	public void handleRequest(CommHelper commHelper, boolean local)
	{
		commHelper.closeConnection();
	}

	public String getServiceType()
	{
		return SERVICE_NAME;
	}
}
