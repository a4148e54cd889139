/*
 * Stand-in for a directory of places (an SLP directory agent), which can't be had: it keeps the
 * services that servers register, each until its lifetime ends, and lists those of a type, in
 * the text protocol of nlk.cmapSrvLoc.ServerLocationManager. It listens on 127.0.0.1.
 */
package slp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * java slp.DirectoryAgent [port [file]]: the port (4748 by default) and a file of services, a
 * line each, that stay listed for ever.
 */
public class DirectoryAgent implements Runnable
{
	/** Service URL to its line and the time it ends (Long, 0 for never). */
	private final Map _services = new LinkedHashMap();
	private final ServerSocket _serverSocket;

	public DirectoryAgent(int port, String file) throws Exception
	{
		_serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));

		if (file != null)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
				"UTF-8"));

			for (String line; (line = in.readLine()) != null; )
				if (line.trim().length() > 0)
					register(line.trim(), 0);

			in.close();
		}
	}

	public int getPort()
	{
		return _serverSocket.getLocalPort();
	}

	public void close() throws Exception
	{
		_serverSocket.close();
	}

	/**
	 * Answers connections until closed.
	 */
	public void run()
	{
		while (!_serverSocket.isClosed())
		{
			try
			{
				Socket socket = _serverSocket.accept();

				try
				{
					answer(socket);
				}
				finally
				{
					socket.close();
				}
			}
			catch (Exception e)
			{
				if (!_serverSocket.isClosed())
					System.out.println("DirectoryAgent: " + e);
			}
		}
	}

	private void answer(Socket socket) throws Exception
	{
		socket.setSoTimeout(10000);
		String request = new BufferedReader(new InputStreamReader(socket.getInputStream(),
			"UTF-8")).readLine();
		Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		String[] words = request != null ? request.split(" ", 3) : new String[0];

		if (words.length == 3 && words[0].equals("REGISTER"))
		{
			register(words[2], Long.parseLong(words[1]));
			out.write("OK\n");
		}
		else if (words.length == 2 && words[0].equals("DEREGISTER"))
		{
			synchronized (_services)
			{
				_services.remove(words[1]);
			}

			out.write("OK\n");
		}
		else if (words.length == 2 && words[0].equals("FIND"))
		{
			synchronized (_services)
			{
				for (Iterator i = _services.entrySet().iterator(); i.hasNext(); )
				{
					Map.Entry entry = (Map.Entry) i.next();
					Object[] service = (Object[]) entry.getValue();
					long end = ((Long) service[1]).longValue();

					if (end != 0 && end < System.currentTimeMillis())
						i.remove();
					else if (((String) entry.getKey()).startsWith(words[1] + "://"))
						out.write(service[0] + "\n");
				}
			}

			out.write(".\n");
		}
		else
			out.write("ERROR unknown request\n");

		out.flush();
		System.out.println("DirectoryAgent: " + request);
	}

	private void register(String service, long lifetime)
	{
		String url = service.split(";", 2)[0];

		synchronized (_services)
		{
			_services.put(url, new Object[] { service,
				new Long(lifetime > 0 ? System.currentTimeMillis() + lifetime * 1000 : 0) });
		}
	}

	public static void main(String[] args) throws Exception
	{
		DirectoryAgent agent = new DirectoryAgent(args.length > 0 ? Integer.parseInt(args[0])
			: 4748, args.length > 1 ? args[1] : null);
		System.out.println("DirectoryAgent listening on 127.0.0.1:" + agent.getPort());
		agent.run();
	}
}
