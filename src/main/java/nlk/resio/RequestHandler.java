package nlk.resio;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.io.CommException;
import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.proxy.ProxyManager;
import edu.cyverix.utils.NullObject;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.SocketFactory;

import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * The client's way to a server: the server is known by its id, and its address comes from the
 * ServerList. Requests are ServiceRequests that carry the client's id and the accounts it
 * knows for the server, sent as "ProcessServiceRequest:&lt;service&gt;" (see
 * edu.cyverix.server.ConnManager and, for the resources, ResourceService). The sockets come from
 * the ProxyManager's factory.
 */
public class RequestHandler
{
	/** Milliseconds to wait for a connection and for each answer. */
	public static final int TIMEOUT = 30000;

	/** ResioXcp code: the server is not in the ServerList. */
	public static final int UNKNOWN_SERVER = 51;

	/** ResioXcp code: the server can't be reached. */
	public static final int SERVER_UNREACHABLE = 52;

	private static SocketFactory _socketFactory = ProxyManager.getSocketFactory();

	/**
	 * Takes the sockets from the ProxyManager's factory as it is set now.
	 */
	public static void setDefaultSocketFactory()
	{
		_socketFactory = ProxyManager.getSocketFactory();
	}

	/**
	 * Opens a connection to a server and asks the named service to hold the conversation.
	 *
	 * @return the connection, ready for the service's own protocol
	 * @throws Exception a ResioXcp if the server is unknown or can't be reached, the server's
	 *                   ServiceXcp if it has no such service
	 */
	public static CommHelper talkToService(ObjectId serverId, String serviceName)
		throws Exception
	{
		CommHelper ch = connect(serverId);

		try
		{
			ch.sendLine("TalkToService");
			ch.sendLine(serviceName);
			Object answer = ch.receiveObject();

			if (answer instanceof Exception)
				throw (Exception) answer;

			if (!"OK".equals(answer))
				throw new CommException("Unexpected answer from " + serverId + ": " + answer, null);

			return ch;
		}
		catch (Exception e)
		{
			ch.closeConnection();
			throw e;
		}
	}

	/**
	 * Sends one request to a service of a server and returns the reply.
	 *
	 * @param param the service parameter: a Hashtable naming the function under "function.name",
	 *              or a ServiceRequestEvt
	 * @throws GenericXcp the failure the server replied with, or a ResioXcp if the server is
	 *                    unknown, can't be reached or breaks the connection
	 */
	public static Object sendServerRequest(ObjectId serverId, String serviceName, Serializable param)
		throws GenericXcp
	{
		Vector accounts = getAccountsList(serverId);
		Vector firstAccount = (Vector) accounts.firstElement();
		ServiceRequest request = new ServiceRequest(getClientId(), accounts,
			(String) firstAccount.get(0), (String) firstAccount.get(1), param);
		CommHelper ch = connect(serverId);
		Object reply;

		try
		{
			reply = RequestSender.processServiceRequest(ch, serviceName, request);
		}
		catch (CommException e)
		{
			throw new ResioXcp(SERVER_UNREACHABLE, e);
		}
		finally
		{
			ch.closeConnection();
		}

		if (reply instanceof GenericXcp)
			throw (GenericXcp) reply;

		if (reply instanceof Exception)
			throw new GenericXcp((Exception) reply);

		return reply instanceof NullObject ? null : reply;
	}

	/** Server id to the Vector of the accounts given for it in this session. */
	private static Hashtable _accounts = new Hashtable();

	/**
	 * The accounts the client uses on a server: a Vector of Vectors holding an account and its
	 * password, the guest account to begin with, then those given for the server (addAccount).
	 */
	public static Vector getAccountsList(ObjectId serverId)
	{
		Vector guest = new Vector(2);
		guest.add("guest");
		guest.add("guest");

		Vector accounts = new Vector();
		accounts.add(guest);

		if (serverId != null && _accounts.get(serverId) != null)
			accounts.addAll((Vector) _accounts.get(serverId));

		return accounts;
	}

	/**
	 * Adds an account the user gave for a server to those its requests carry.
	 */
	public static synchronized void addAccount(ObjectId serverId, AccountPassword ap)
	{
		Vector account = new Vector(2);
		account.add(ap._account);
		account.add(ap._password);

		if (_accounts.get(serverId) == null)
			_accounts.put(serverId, new Vector());

		((Vector) _accounts.get(serverId)).add(account);
	}

	/**
	 * The client's id; a server asking another server goes by its own id.
	 */
	private static ObjectId getClientId()
	{
		PrivServer privServer = PrivServer.getPrivServer();

		if (privServer != null && privServer.isRemote())
			return privServer.getServerId();

		return (ObjectId) CMapSettings.getCMapSettings().get("client.id");
	}

	/**
	 * Opens a connection to the service port of a server of the ServerList.
	 */
	private static CommHelper connect(ObjectId serverId) throws ResioXcp
	{
		ServerInfo si = ServerList.getServerList().getServerInfo(serverId);

		if (si == null)
			throw new ResioXcp(UNKNOWN_SERVER, "Unknown server: " + serverId);

		Socket socket = null;

		try
		{
			socket = _socketFactory.createSocket();
			socket.connect(new InetSocketAddress(si.getIPAddress(), si.getPortNumber()), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);

			CommHelper ch = new CommHelper();
			ch.initSocket(socket);

			return ch;
		}
		catch (Exception e)
		{
			try { if (socket != null) socket.close(); } catch (Exception ee) {}

			throw new ResioXcp(SERVER_UNREACHABLE, e);
		}
	}
}
