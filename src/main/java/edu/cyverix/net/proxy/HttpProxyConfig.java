package edu.cyverix.net.proxy;

/**
 * The proxy of http connections, in force through java.net's http.proxyHost, http.proxyPort and
 * http.nonProxyHosts.
 */
public class HttpProxyConfig extends ProxyConfig
{
	public String getProxyType()
	{
		return "http";
	}

	protected void apply()
	{
		applySystemProperties("http", "http.nonProxyHosts");
	}
}
