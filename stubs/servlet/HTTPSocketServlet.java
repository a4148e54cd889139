/*
 * Stand-in for the HTTPSocketServlet of a web server in front of a host, which can't be had: an
 * HTTP server on 127.0.0.1 that answers /servlet/HTTPSocketServlet in the protocol of
 * us.quadenia.net.HTTPSockets.HTTPSocketDefs, holding for each HTTPSocket a TCP connection to
 * the host's port on 127.0.0.1. Plain http only.
 */
package servlet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.Executors;

import us.quadenia.net.HTTPSockets.HTTPSocketDefs;

/**
 * java servlet.HTTPSocketServlet [port]: the web port (8080 by default).
 */
public class HTTPSocketServlet implements HttpHandler
{
	public static final String VERSION = "1.0";

	/** Socket key to its Socket to the host. */
	private final Hashtable _sockets = new Hashtable();
	private final HttpServer _server;

	public HTTPSocketServlet(int port) throws IOException
	{
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		_server.createContext("/servlet/HTTPSocketServlet", this);
		_server.setExecutor(Executors.newCachedThreadPool());
		_server.start();
	}

	public int getPort()
	{
		return _server.getAddress().getPort();
	}

	public void stop()
	{
		_server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		byte[] answer = new byte[0];
		int code = 200;

		try
		{
			if ("GET".equals(exchange.getRequestMethod()))
				answer = VERSION.getBytes("US-ASCII");
			else
				answer = request(new DataInputStream(exchange.getRequestBody()));
		}
		catch (Exception e)
		{
			code = 500;
			answer = (e.getClass().getName() + ' ' + e.getMessage()).getBytes("UTF-8");
		}

		exchange.sendResponseHeaders(code, answer.length > 0 ? answer.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private byte[] request(DataInputStream in) throws Exception
	{
		String key = in.readUTF();
		int isNew = in.readInt();

		if (isNew != 0)
		{
			_sockets.put(key, new Socket("127.0.0.1", Math.abs(isNew)));
			System.out.println("HTTPSocketServlet: " + key + " to port " + Math.abs(isNew));
		}

		Socket socket = (Socket) _sockets.get(key);

		if (socket == null)
			throw new IOException("Connection closed.");

		byte command = in.readByte();

		if (command == HTTPSocketDefs.WRITE)
		{
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			socket.getOutputStream().write(b);
		}
		else if (command == HTTPSocketDefs.READ)
		{
			byte[] b = new byte[in.readInt()];
			int n = socket.getInputStream().read(b);
			byte[] read = new byte[Math.max(n, 0)];
			System.arraycopy(b, 0, read, 0, read.length);
			return read;
		}
		else if (command == HTTPSocketDefs.SET_SO_TIMEOUT)
			socket.setSoTimeout(in.readInt());
		else if (command == HTTPSocketDefs.CLOSE)
		{
			_sockets.remove(key);
			socket.close();
		}
		else if (command != HTTPSocketDefs.ARE_YOU_THERE)
			throw new IOException("Unknown command " + command);

		return new byte[0];
	}

	public static void main(String[] args) throws Exception
	{
		HTTPSocketServlet servlet = new HTTPSocketServlet(args.length > 0
			? Integer.parseInt(args[0]) : 8080);
		System.out.println("HTTPSocketServlet on 127.0.0.1:" + servlet.getPort());
	}
}
