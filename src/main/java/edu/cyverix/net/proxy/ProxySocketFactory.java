package edu.cyverix.net.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Sockets for the client's connections to servers: through a proxy, except to its direct
 * hosts, or plain sockets when there is no proxy.
 */
public class ProxySocketFactory extends SocketFactory
{
	private Proxy _proxy;
	private String[] _directHosts;

	/**
	 * Plain sockets.
	 */
	public ProxySocketFactory()
	{
		this(Proxy.NO_PROXY, new String[0]);
	}

	public ProxySocketFactory(Proxy proxy, String[] directHosts)
	{
		_proxy = proxy;
		_directHosts = directHosts;
	}

	/**
	 * An unconnected socket through the proxy.
	 */
	public Socket createSocket()
	{
		return new Socket(_proxy);
	}

	public Socket createSocket(String host, int port) throws IOException
	{
		Socket socket = new Socket(isDirectHost(host) ? Proxy.NO_PROXY : _proxy);
		socket.connect(new InetSocketAddress(host, port));
		return socket;
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
		throws IOException
	{
		Socket socket = new Socket(isDirectHost(host) ? Proxy.NO_PROXY : _proxy);
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port));
		return socket;
	}

	public Socket createSocket(InetAddress address, int port) throws IOException
	{
		return createSocket(address.getHostAddress(), port);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
								int localPort) throws IOException
	{
		return createSocket(address.getHostAddress(), port, localAddress, localPort);
	}

	/**
	 * True for a host reached without the proxy: one of the direct hosts, where a leading '*'
	 * stands for any start.
	 */
	public boolean isDirectHost(String host)
	{
		for (int i = 0; i < _directHosts.length; i++)
		{
			String direct = _directHosts[i].trim();

			if (direct.startsWith("*") ? host.endsWith(direct.substring(1))
					: host.equalsIgnoreCase(direct))
				return true;
		}

		return false;
	}
}
