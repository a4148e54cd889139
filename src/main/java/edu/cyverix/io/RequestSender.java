package edu.cyverix.io;

import edu.cyverix.net.HostConnectionInfo;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The client side of the protocol that edu.cyverix.server.ConnManager answers:
 * <UL>
 * <LI>"ProcessServiceRequest:&lt;service&gt;" and one object, answered by one object;</LI>
 * <LI>"TalkToService" and the service's name, answered by "OK", after which the service holds
 * the conversation.</LI>
 * </UL>
 */
public class RequestSender
{
	/**
	 * Opens a connection and asks the named service to hold the conversation.
	 *
	 * @param timeout milliseconds to wait for the connection and for the answer
	 * @return the connection, ready for the service's own protocol
	 * @throws Exception a ServiceXcp from the server (no such service), or a failure to connect
	 */
	public static CommHelper talkToService(HostConnectionInfo hci, String serviceName, int timeout)
		throws Exception
	{
		CommHelper ch = connect(hci, timeout);

		try
		{
			ch.sendLine("TalkToService");
			ch.sendLine(serviceName);
			Object answer = ch.receiveObject();

			if (answer instanceof Throwable)
				throw (Throwable) answer;

			if (!"OK".equals(answer))
				throw new CommException("Unexpected answer from " + hci + ": " + answer, null);

			return ch;
		}
		catch (Throwable t)
		{
			ch.closeConnection();

			if (t instanceof Exception)
				throw (Exception) t;

			throw (Error) t;
		}
	}

	/**
	 * Sends one request to a service on a new connection and returns the reply. The server's
	 * answer to a failed request (a ServiceXcp or another exception) is returned as it is.
	 */
	public static Object sendRequest(HostConnectionInfo hci, String serviceName,
										Serializable request, int timeout)
		throws CommException
	{
		CommHelper ch = connect(hci, timeout);

		try
		{
			return processServiceRequest(ch, serviceName, request);
		}
		finally
		{
			ch.closeConnection();
		}
	}

	/**
	 * Sends one request on an open connection and returns the reply. The server keeps the
	 * connection open after a request its ServiceManager calls repeatable, for the next request.
	 */
	public static Object processServiceRequest(CommHelper ch, String serviceName,
												Serializable request)
		throws CommException
	{
		ch.sendLine("ProcessServiceRequest:" + serviceName);
		ch.sendObject(request);

		return ch.receiveObject();
	}

	/**
	 * Opens a connection to the server's service port.
	 *
	 * @param timeout milliseconds to wait for the connection and for each answer; 0 waits for
	 *                ever
	 */
	public static CommHelper connect(HostConnectionInfo hci, int timeout) throws CommException
	{
		Socket socket = new Socket();

		try
		{
			socket.connect(new InetSocketAddress(hci.getHostName(), hci.getPort()), timeout);
			socket.setSoTimeout(timeout);
		}
		catch (Exception e)
		{
			try { socket.close(); } catch (Exception ee) {}

			throw new CommException("Could not connect to " + hci, e);
		}

		CommHelper ch = new CommHelper();

		try
		{
			ch.initSocket(socket);
		}
		catch (CommException e)
		{
			try { socket.close(); } catch (Exception ee) {}

			throw e;
		}

		return ch;
	}
}
