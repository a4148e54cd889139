package nlk.cmapSrvLoc;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Registers servers with the directories of places, and asks them for servers (see
 * ServerLocationManager for the directories' protocol).
 */
public class ServerAdvertiser
{
	/** The directories, "host:port" each. */
	private Vector _directories = new Vector();

	/**
	 * @param directories "host[:port]" separated by commas
	 */
	public ServerAdvertiser(String directories)
	{
		StringTokenizer t = new StringTokenizer(directories, ", ");

		while (t.hasMoreTokens())
		{
			String directory = t.nextToken();
			_directories.add(directory.indexOf(':') >= 0 ? directory
				: directory + ':' + ServerLocationManager.DEFAULT_DIRECTORY_PORT);
		}
	}

	/**
	 * Registers a server with every directory for the lifetime in seconds (0 for ever).
	 *
	 * @return the server's service URL
	 * @throws Exception no directory took it
	 */
	public String register(ServerInfo serverInfo, int lifetime) throws Exception
	{
		sendToAll("REGISTER " + lifetime + ' ' + ServerLocationManager.toService(serverInfo));

		return ServerLocationManager.getServiceURL(serverInfo);
	}

	/**
	 * Takes a service URL out of every directory.
	 *
	 * @throws Exception no directory could be reached
	 */
	public void deregister(String url) throws Exception
	{
		sendToAll("DEREGISTER " + url);
	}

	/**
	 * The servers of a type the directories list, each once (by service URL).
	 *
	 * @param protocol the protocol of the request ("slp"); the directories speak one
	 * @return an Enumeration of ServerInfo
	 */
	public java.util.Enumeration getServices(String protocol, String target)
	{
		Vector services = new Vector();
		Vector urls = new Vector();

		for (int i = 0; i < _directories.size(); i++)
		{
			try
			{
				String directory = (String) _directories.get(i);
				int colon = directory.lastIndexOf(':');
				Vector found = ServerLocationManager.findServers(directory.substring(0, colon),
					Integer.parseInt(directory.substring(colon + 1)), target);

				for (int j = 0; j < found.size(); j++)
				{
					ServerInfo si = (ServerInfo) found.get(j);

					if (!urls.contains(si.getKey()))
					{
						urls.add(si.getKey());
						services.add(si);
					}
				}
			}
			catch (Exception e)
			{
				System.out.println("ServerAdvertiser::getServices: " + e);
			}
		}

		return services.elements();
	}

	private void sendToAll(String request) throws Exception
	{
		Exception failure = null;
		int reached = 0;

		for (int i = 0; i < _directories.size(); i++)
		{
			String directory = (String) _directories.get(i);
			int colon = directory.lastIndexOf(':');

			try
			{
				ServerLocationManager.request(directory.substring(0, colon),
					Integer.parseInt(directory.substring(colon + 1)), request);
				reached++;
			}
			catch (Exception e)
			{
				System.out.println("ServerAdvertiser: directory " + directory + " doesn't answer: " + e);
				failure = e;
			}
		}

		if (reached == 0 && failure != null)
			throw failure;
	}
}
