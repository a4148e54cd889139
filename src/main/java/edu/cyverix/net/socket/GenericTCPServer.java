package edu.cyverix.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts connections on a port and hands each socket to a ConnHandler, on the thread that
 * accepts: a handler that takes long should pass the socket on (ConnHandlerThreadCache).
 */
public class GenericTCPServer extends Thread
{
	/**
	 * Takes care of one accepted connection.
	 */
	public interface ConnHandler
	{
		public void handleConnection(Socket socket);
	}

	/**
	 * Opens the port. The server accepts once started.
	 *
	 * @param port the port, or 0 for any free one (see getPort)
	 * @param bindAddress the address to listen on; null listens on every address
	 */
	public GenericTCPServer(int port, InetAddress bindAddress, ConnHandler connHandler)
		throws IOException
	{
		super("GenericTCPServer-" + port);

		if (connHandler == null)
			throw new NullPointerException("connHandler");

		_connHandler = connHandler;
		_serverSocket = new ServerSocket(port, 50, bindAddress);
	}

	public int getPort()
	{
		return _serverSocket.getLocalPort();
	}

	public void run()
	{
		while (!_serverSocket.isClosed())
		{
			Socket socket;

			try
			{
				socket = _serverSocket.accept();
			}
			catch (IOException e)
			{
				if (!_serverSocket.isClosed())
					e.printStackTrace();

				continue;
			}

			try
			{
				_connHandler.handleConnection(socket);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * Stops accepting connections; the connections already handed on stay open.
	 */
	public void shutdown()
	{
		try
		{
			_serverSocket.close();
		}
		catch (IOException e)
		{
		}
	}


	private ConnHandler _connHandler;
	private ServerSocket _serverSocket;
}
