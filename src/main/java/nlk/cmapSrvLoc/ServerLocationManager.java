package nlk.cmapSrvLoc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.resio.PrivServer;

/**
 * Finds and advertises servers through directories of places. A directory answers on a TCP port
 * (4748 by default) one request a connection, a line of UTF-8 text:
 * <UL>
 * <LI>"REGISTER &lt;lifetime in seconds, 0 for ever&gt; &lt;service&gt;", answered "OK";</LI>
 * <LI>"DEREGISTER &lt;service URL&gt;", answered "OK";</LI>
 * <LI>"FIND &lt;service type&gt;", answered by the services of the type, a line each, and a
 * line ".".</LI>
 * </UL>
 * A service is its URL, "&lt;service type&gt;://&lt;address&gt;:&lt;port&gt;", followed by
 * ";key=value" pairs, the values URL-encoded: id, name, host, webport, modes (authentication)
 * and the server's attributes as "a.&lt;attribute&gt;".
 */
public class ServerLocationManager
{
	/** The port of a directory when none is given. */
	public static final int DEFAULT_DIRECTORY_PORT = 4748;

	/** Milliseconds to wait for a directory. */
	public static final int TIMEOUT = 10000;

	private static ServerAdvertiser _advertiser;

	/**
	 * Sets up the advertiser of the protocol; "slp" is the one there is. Its directories are the
	 * server's setting "server.directories" ("host[:port]" separated by commas), this machine's
	 * directory when there is no such setting.
	 *
	 * @throws Exception another protocol
	 */
	public static synchronized void initLocationManager(String protocol) throws Exception
	{
		if (!"slp".equals(protocol))
			throw new Exception("Unknown location protocol: " + protocol);

		String directories = PrivServer.getPrivServer() != null
			? PrivServer.getPrivServer().getSetting("server.directories") : null;
		_advertiser = new ServerAdvertiser(directories != null ? directories : "127.0.0.1");
	}

	public static ServerAdvertiser getAdvertiser()
	{
		return _advertiser;
	}

	/**
	 * The servers of a type that a directory lists.
	 *
	 * @return a Vector of ServerInfo
	 * @throws Exception the directory can't be reached
	 */
	public static Vector findServers(String host, int port, String serviceType) throws Exception
	{
		Vector lines = request(host, port, "FIND " + serviceType);
		Vector servers = new Vector();

		for (int i = 0; i < lines.size(); i++)
		{
			ServerInfo si = parseService((String) lines.get(i));

			if (si != null && serviceType.equals(si.getServiceType()))
				servers.add(si);
		}

		return servers;
	}

	/**
	 * Sends a request to a directory and returns the lines of its answer, "." left out.
	 */
	static Vector request(String host, int port, String request) throws Exception
	{
		Socket socket = new Socket();

		try
		{
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			out.write(request + "\n");
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
				"UTF-8"));
			Vector lines = new Vector();
			String line;

			while ((line = in.readLine()) != null && !line.equals("."))
				lines.add(line);

			return lines;
		}
		finally
		{
			socket.close();
		}
	}

	/**
	 * The service URL of a server.
	 */
	public static String getServiceURL(ServerInfo si)
	{
		return si.getKey();
	}

	/**
	 * A server as a directory lists it.
	 */
	public static String toService(ServerInfo si)
	{
		StringBuffer sb = new StringBuffer(getServiceURL(si));
		append(sb, "id", si.getServerId());
		append(sb, "name", si.getServerName());
		append(sb, "host", si.getHostName());
		append(sb, "webport", String.valueOf(si.getWebserverPortNumber()));
		append(sb, "modes", si.getAuthenticationModes());

		for (Enumeration e = si.getAttributes().keys(); e.hasMoreElements(); )
		{
			Object key = e.nextElement();
			append(sb, "a." + key, String.valueOf(si.getAttributes().get(key)));
		}

		return sb.toString();
	}

	private static void append(StringBuffer sb, String key, String value)
	{
		if (value != null)
			sb.append(';').append(key).append('=').append(URLEncoder.encode(value,
				java.nio.charset.StandardCharsets.UTF_8));
	}

	/**
	 * The server of a line of a directory, or null if the line is not a service.
	 */
	public static ServerInfo parseService(String line)
	{
		try
		{
			StringTokenizer t = new StringTokenizer(line, ";");
			String url = t.nextToken();
			int typeEnd = url.indexOf("://");
			int portStart = url.lastIndexOf(':');
			Hashtable values = new Hashtable();

			while (t.hasMoreTokens())
			{
				String pair = t.nextToken();
				int eq = pair.indexOf('=');
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}

			String address = url.substring(typeEnd + 3, portStart);
			String host = (String) values.get("host");
			String name = (String) values.get("name");
			ServerInfo si = new ServerInfo(name != null ? name : address, name,
				host != null ? host : address, address,
				Integer.parseInt(url.substring(portStart + 1)), (String) values.get("id"), null,
				url.substring(0, typeEnd));

			if (values.get("webport") != null)
				si.setWebserverPortNumber(Integer.parseInt((String) values.get("webport")));

			si.setAuthenticationModes((String) values.get("modes"));

			for (Enumeration e = values.keys(); e.hasMoreElements(); )
			{
				String key = (String) e.nextElement();

				if (key.startsWith("a."))
					si.getAttributes().put(key.substring(2), values.get(key));
			}

			return si;
		}
		catch (Exception e)
		{
			System.out.println("ServerLocationManager::parseService: not a service: " + line);
			return null;
		}
	}
}
