package edu.cyverix.net.proxy;

/**
 * The proxy of https connections, in force through java.net's https.proxyHost and
 * https.proxyPort (https shares http.nonProxyHosts).
 */
public class HttpsProxyConfig extends ProxyConfig
{
	public String getProxyType()
	{
		return "https";
	}

	protected void apply()
	{
		applySystemProperties("https", null);
	}
}
