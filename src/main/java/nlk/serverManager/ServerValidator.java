package nlk.serverManager;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Checks a place before it is added: asks the server at the place's address what it says of
 * itself (ServerInfoService) over a connection of the given mode: normal (a plain socket), ssl
 * (the default SSL sockets) or pki (the SSL sockets of the user's certificate, the default of
 * https connections).
 */
public class ServerValidator
{
	/** Milliseconds to wait for the connection and the answer. */
	public static final int TIMEOUT = 10000;

	/**
	 * The place as the server describes itself, status up and connection mode set, keeping the
	 * preferred flag and web server port of the given one; null if it doesn't answer in that mode.
	 */
	public static ServerInfo checkServer(ServerInfo sinfo, String connMode)
	{
		SocketFactory factory = SocketFactory.getDefault();

		if ("ssl".equals(connMode))
			factory = SSLSocketFactory.getDefault();
		else if ("pki".equals(connMode))
			factory = HttpsURLConnection.getDefaultSSLSocketFactory();

		Socket socket = null;
		CommHelper ch = new CommHelper();

		try
		{
			socket = factory.createSocket();
			socket.connect(new InetSocketAddress(sinfo.getIPAddress(), sinfo.getPortNumber()),
				TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			ch.initSocket(socket);
			Object reply = RequestSender.processServiceRequest(ch,
				ServerInfoService.SERVICE_NAME, "getServerInfo");

			if (!(reply instanceof Hashtable))
				return null;

			Hashtable info = (Hashtable) reply;
			ServerInfo checked = new ServerInfo((String) info.get("server.name"),
				sinfo.getDescription(), sinfo.getHostName(), sinfo.getIPAddress(),
				sinfo.getPortNumber(), (String) info.get("server.id"), sinfo.getServices(),
				sinfo.getServiceType());
			checked.setWebserverPortNumber(sinfo.getWebserverPortNumber());
			checked.setPreferred(sinfo.isPreferred());
			checked.setStatus(ServerInfo.STATUS_UP);
			checked.setAuthenticationModes((String) info.get("authentication.modes"));
			checked.setAttributes((Hashtable) info.get("attributes"));
			checked.getAttributes().put(ServerInfo.CONNECTION_MODE_ATTR, connMode);

			return checked;
		}
		catch (Exception e)
		{
			System.out.println("ServerValidator::checkServer: " + sinfo.getKey() + " (" + connMode
				+ "): " + e);
			return null;
		}
		finally
		{
			ch.closeConnection();

			try { if (socket != null) socket.close(); } catch (Exception e) {}
		}
	}
}
