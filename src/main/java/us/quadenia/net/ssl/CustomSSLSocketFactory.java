/*
 * Every cipher-suite query and socket creation is forwarded unchanged to one wrapped factory, so
 * the factory chosen at construction decides the keys and trusted authorities of all sockets made
 * here.
 */
package us.quadenia.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * The SSL sockets of the client's https connections: those of the Java runtime, trusting its
 * certification authorities, or those of another factory that a subclass hands in.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory
{
	/**
	 * Set once by a constructor and never replaced; a null here would make every method throw.
	 */
	private SSLSocketFactory _factory;

	public CustomSSLSocketFactory()
	{
		this((SSLSocketFactory) SSLSocketFactory.getDefault());
	}

	/**
	 * A subclass must build its factory before calling this, as AuthenticatedSocketFactory does
	 * through a static method.
	 */
	protected CustomSSLSocketFactory(SSLSocketFactory factory)
	{
		_factory = factory;
	}

	public String[] getDefaultCipherSuites()
	{
		return _factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites()
	{
		return _factory.getSupportedCipherSuites();
	}

	public Socket createSocket() throws IOException
	{
		return _factory.createSocket();
	}

	/**
	 * Layers SSL over an already connected socket; autoClose says whether closing the SSL socket
	 * also closes that one.
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
		throws IOException
	{
		return _factory.createSocket(socket, host, port, autoClose);
	}

	public Socket createSocket(String host, int port) throws IOException
	{
		return _factory.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
		throws IOException
	{
		return _factory.createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return _factory.createSocket(host, port);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
								int localPort) throws IOException
	{
		return _factory.createSocket(address, port, localAddress, localPort);
	}
}
