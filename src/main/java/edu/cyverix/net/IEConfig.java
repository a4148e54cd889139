package edu.cyverix.net;

import java.net.URI;
import java.util.StringTokenizer;

/**
 * The proxy settings of the host, for ProxyManager's automatic detection. On Windows they
 * were the browser's settings in the registry; here they are the host's usual environment
 * variables: http_proxy, https_proxy, all_proxy (SOCKS) and no_proxy, each also in upper case,
 * an address being "[scheme://][user:password@]host[:port]".
 */
public class IEConfig
{
	public static final String HTTP_PROTO = "http";
	public static final String HTTPS_PROTO = "https";
	public static final String SOCKS_PROTO = "socks";

	private URI _http;
	private URI _https;
	private URI _socks;
	private String[] _directHosts;

	/**
	 * Reads the settings.
	 *
	 * @throws Exception an address can't be read
	 */
	public IEConfig() throws Exception
	{
		_http = parse(getVariable("http_proxy"));
		_https = parse(getVariable("https_proxy"));
		_socks = parse(getVariable("all_proxy"));

		String noProxy = getVariable("no_proxy");
		StringTokenizer t = new StringTokenizer(noProxy != null ? noProxy : "", ",; ");
		_directHosts = new String[t.countTokens()];

		for (int i = 0; i < _directHosts.length; i++)
		{
			String host = t.nextToken();
			_directHosts[i] = host.startsWith(".") ? '*' + host : host;
		}
	}

	/**
	 * True if any proxy is set.
	 */
	public boolean proxyIsEnable()
	{
		return _http != null || _https != null || _socks != null;
	}

	/**
	 * True if one address serves every protocol that has one.
	 */
	public boolean isSameProxyForAllProtocols()
	{
		return _http != null && (_https == null || _https.equals(_http))
			&& (_socks == null || _socks.equals(_http));
	}

	/**
	 * The proxy's host for a protocol; "" gives that of http. "" when the protocol has none.
	 */
	public String getProxyHost(String protocol)
	{
		URI proxy = getProxy(protocol);

		return proxy != null ? proxy.getHost() : "";
	}

	/**
	 * The proxy's port for a protocol (80 when the address names none), 0 when it has none.
	 */
	public int getProxyPort(String protocol)
	{
		URI proxy = getProxy(protocol);

		if (proxy == null)
			return 0;

		return proxy.getPort() > 0 ? proxy.getPort() : 80;
	}

	public String[] getDirectHosts()
	{
		return _directHosts;
	}

	private URI getProxy(String protocol)
	{
		if (HTTPS_PROTO.equals(protocol))
			return _https;

		if (SOCKS_PROTO.equals(protocol))
			return _socks;

		return _http;
	}

	private static String getVariable(String name)
	{
		String value = System.getenv(name);

		return value != null && value.length() > 0 ? value : System.getenv(name.toUpperCase());
	}

	private static URI parse(String address) throws Exception
	{
		if (address == null || address.trim().length() == 0)
			return null;

		address = address.trim();

		return new URI(address.indexOf("://") >= 0 ? address : "http://" + address);
	}
}
