package edu.cyverix.net.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The SOCKS proxy of the client's own connections to servers, which take their sockets from
 * getProxySocketFactory.
 */
public class SocksProxyConfig extends ProxyConfig
{
	public String getProxyType()
	{
		return "socks";
	}

	protected void apply()
	{
	}

	/**
	 * Sockets through the proxy while it is in use, plain sockets otherwise.
	 */
	public ProxySocketFactory getProxySocketFactory()
	{
		if (!_useProxy || _proxyAddress == null)
			return new ProxySocketFactory();

		return new ProxySocketFactory(new Proxy(Proxy.Type.SOCKS,
			new InetSocketAddress(_proxyAddress.getHostString(), _proxyAddress.getPort())),
			_directHosts);
	}
}
