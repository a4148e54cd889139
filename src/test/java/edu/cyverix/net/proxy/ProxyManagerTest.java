/*
 * Tests ProxyManager with settings held in a Hashtable. With no proxy configured, its socket
 * factory connects straight to a local ServerSocket and a byte goes through. setUseProxy then sets
 * the proxy system properties for each protocol and clears them again.
 */
package edu.cyverix.net.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.cyverix.utils.AppSettings;

import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.Test;

public class ProxyManagerTest
{
	/**
	 * Without a proxy the sockets are plain; a proxy address of the settings is put in force
	 * for its protocol and taken out again.
	 */
	@Test
	public void noProxyGivesPlainSockets() throws Exception
	{
		// The anonymous AppSettings keeps its values in memory and starts empty, so init finds no
		// proxy configured.
		final Hashtable values = new Hashtable();
		AppSettings settings = new AppSettings()
			{
				public Object get(Object key) { return values.get(key); }
				public void put(Object key, Serializable value) { values.put(key, value); }
				public String getWorkingDirectory() { return "."; }
			};
		ProxyManager manager = ProxyManager.init(settings);
		ServerSocket server = new ServerSocket(0);
		Socket socket = ProxyManager.getSocketFactory().createSocket("127.0.0.1",
			server.getLocalPort());
		Socket accepted = server.accept();
		socket.getOutputStream().write(7);
		assertEquals(7, accepted.getInputStream().read());
		socket.close();
		server.close();
		assertNull(System.getProperty("http.proxyHost"));

		// The configuration is a list of protocol=host:port pairs split by ';'; the bypass list
		// also uses ';', which becomes '|' in http.nonProxyHosts.
		manager.setUseProxy(true, "http=127.0.0.1:3128;https=127.0.0.1:3129", "localhost;*.local");
		assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
		assertEquals("3129", System.getProperty("https.proxyPort"));
		assertEquals("localhost|*.local", System.getProperty("http.nonProxyHosts"));
		assertEquals("http=127.0.0.1:3128;https=127.0.0.1:3129", manager.getProxyConfig());
		manager.setUseProxy(false, "", "");
		// Turning the proxy off removes the properties again, so no proxy setting leaks into other
		// tests.
		assertNull(System.getProperty("http.proxyHost"));
	}
}
