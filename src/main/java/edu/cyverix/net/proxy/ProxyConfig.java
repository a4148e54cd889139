package edu.cyverix.net.proxy;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The proxy of one protocol: its address, the hosts reached directly, the credentials, and
 * whether it is in use. Each protocol puts the proxy in force its own way (apply).
 */
public abstract class ProxyConfig
{
	/** How long isAlive waits for the proxy to accept a connection, in milliseconds. */
	private static final int IS_ALIVE_TIMEOUT = 5000;

	protected boolean _useProxy;
	protected InetSocketAddress _proxyAddress;
	protected String[] _directHosts = new String[0];
	protected String _username;
	protected String _password;

	/**
	 * http, https or socks.
	 */
	public abstract String getProxyType();

	/**
	 * Puts the proxy in force, or takes it out when it is not in use.
	 */
	protected abstract void apply();

	public void setProxy(boolean useProxy)
	{
		_useProxy = useProxy;
		apply();
	}

	public boolean isProxy()
	{
		return _useProxy;
	}

	/**
	 * An empty host clears the address.
	 */
	public void setProxyAddress(String hostName, int port)
	{
		_proxyAddress = hostName == null || hostName.length() == 0 ? null
			: InetSocketAddress.createUnresolved(hostName, port);
	}

	/**
	 * The address, or null when none is set.
	 */
	public InetSocketAddress getProxyAddress()
	{
		return _proxyAddress;
	}

	public void setDirectHosts(String[] directHosts)
	{
		_directHosts = directHosts != null ? directHosts : new String[0];
	}

	public void setUsername(String username)
	{
		_username = username;
	}

	public String getUsername()
	{
		return _username;
	}

	public void setPassword(String password)
	{
		_password = password;
	}

	public String getPassword()
	{
		return _password;
	}

	/**
	 * True if the proxy accepts a connection; false when it has no address.
	 */
	public boolean isAlive()
	{
		if (_proxyAddress == null)
			return false;

		Socket socket = new Socket();

		try
		{
			socket.connect(new InetSocketAddress(_proxyAddress.getHostString(),
				_proxyAddress.getPort()), IS_ALIVE_TIMEOUT);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			try { socket.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Sets or clears the system properties of a protocol of java.net: &lt;prefix&gt;.proxyHost,
	 * .proxyPort and, when nonProxyHostsKey is given, the direct hosts joined by '|'.
	 */
	protected void applySystemProperties(String prefix, String nonProxyHostsKey)
	{
		if (_useProxy && _proxyAddress != null)
		{
			System.setProperty(prefix + ".proxyHost", _proxyAddress.getHostString());
			System.setProperty(prefix + ".proxyPort", String.valueOf(_proxyAddress.getPort()));

			if (nonProxyHostsKey != null)
				System.setProperty(nonProxyHostsKey, String.join("|", _directHosts));
		}
		else
		{
			System.clearProperty(prefix + ".proxyHost");
			System.clearProperty(prefix + ".proxyPort");
		}
	}
}
