package edu.cyverix.server;

import edu.cyverix.net.socket.ConnHandlerThreadCache;
import edu.cyverix.net.socket.GenericTCPServer;
import edu.cyverix.utils.AppSettings;
import edu.cyverix.utils.AppSettingsImpl;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ResourceService;
import nlk.serverManager.ServerInfoService;
import nlk.serverManager.ServerListManager;
import nlk.util.ServerRegistrar;

/**
 * The server: opens the root folder (PrivServer), listens on its port with a ConnManager behind
 * a ConnHandlerThreadCache, and hosts every service of the program's own classes
 * (ServiceManager.loadServices).
 * <P>
 * Settings (serverconfig.txt in the working directory): server.port (4447),
 * server.address (127.0.0.1, the address it listens on), server.rootfolder, server.id,
 * server.name, server.directories (the directories of places, "host[:port]" separated by commas,
 * that list the server while it runs: ServerRegistrar, as an index server too when the working
 * directory holds indexserverconfig.txt; the index service finds its index servers there), and
 * those of the services.
 */
public class CMapServer extends ServiceManager
{
	public static final int DEFAULT_PORT = 4447;

	public static final String CONFIG_FILE_NAME = "serverconfig.txt";

	/**
	 * Opens the root folder, binds the port and starts the services; connections are accepted
	 * once startProjectManager has run.
	 *
	 * @param remote true on a server, false for a client's own "My Cmaps"
	 * @param port the port, or 0 for any free one
	 * @throws ResioXcp 50 if the root folder can't be opened or the port can't be bound
	 */
	public CMapServer(AppSettings settings, boolean remote, int port) throws ResioXcp
	{
		_privServer = PrivServer.open(settings, remote);

		try
		{
			_tcpServer = new GenericTCPServer(port,
				InetAddress.getByName(_privServer.getServerIPAddr()),
				new ConnHandlerThreadCache(new ConnManager(this)));
			// listed before the services start, so that the index service's first lookup finds it
			register(settings);
			loadServices(this, findServicesZip());
		}
		catch (Exception e)
		{
			if (_tcpServer != null)
				_tcpServer.shutdown();
			_privServer.close();
			throw new ResioXcp(PrivServer.ROOT_FOLDER_FAILED, e);
		}
	}

	/**
	 * Lists the server in the directories of server.directories, as an index server too when the
	 * working directory holds indexserverconfig.txt; the start goes on when none answers.
	 */
	private void register(AppSettings settings)
	{
		if (settings.get("server.directories") == null)
			return;

		try
		{
			ServerRegistrar.register(ServerInfoService.describe(getPort(), "cmapV3"), 0);

			if (new File(settings.getWorkingDirectory(), "indexserverconfig.txt").exists())
				ServerRegistrar.register(ServerInfoService.describe(getPort(), "indexer"), 0);
		}
		catch (Exception e)
		{
			System.out.println("[CMapServer] no directory of server.directories answers: " + e);
		}
	}

	/**
	 * The zip whose "...Service.class" entries loadServices starts: the program's jar, or, when
	 * the classes are in a folder, a zip of the names of its service classes.
	 */
	private static String findServicesZip() throws Exception
	{
		File source = new File(CMapServer.class.getProtectionDomain().getCodeSource()
			.getLocation().toURI());

		if (source.isFile())
			return source.getPath();

		File zip = File.createTempFile("services", ".zip");
		zip.deleteOnExit();
		ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(zip));
		addServiceEntries(source, "", out);
		out.close();

		return zip.getPath();
	}

	private static void addServiceEntries(File folder, String prefix, ZipOutputStream out)
		throws Exception
	{
		File[] files = folder.listFiles();

		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
				addServiceEntries(files[i], prefix + files[i].getName() + '/', out);
			else if (files[i].getName().endsWith("Service.class"))
				out.putNextEntry(new ZipEntry(prefix + files[i].getName()));
		}
	}

	/**
	 * Tells the listeners that the root folder has been read and starts accepting connections.
	 */
	public void startProjectManager()
	{
		_privServer.startProjectManager();
		_tcpServer.start();
	}

	/**
	 * The write sessions of the ResourceService keep their connection.
	 */
	public boolean isRepeatableRequest(String serviceName, Serializable inputObject)
	{
		return ResourceService.SERVICE_NAME.equals(serviceName)
			&& ResourceService.isRepeatableRequest(inputObject);
	}

	public int getPort()
	{
		return _tcpServer.getPort();
	}

	public ObjectId getServerId()
	{
		return _privServer.getServerId();
	}

	/**
	 * Stops accepting connections and closes the root folder.
	 */
	public void shutdown()
	{
		_tcpServer.shutdown();
		_privServer.close();
	}

	/**
	 * Starts the server with the settings of serverconfig.txt in the working directory.
	 */
	public static void main(String[] args) throws Exception
	{
		AppSettings settings = new AppSettingsImpl(CONFIG_FILE_NAME);
		Object port = settings.get("server.port");
		Object directories = settings.get("server.directories");

		// the index servers that the index service sends to are found in the same directories
		if (directories != null)
			ServerListManager.getInstance().setDSList(directories.toString());

		CMapServer server = new CMapServer(settings, true,
			port != null ? Integer.parseInt(port.toString()) : DEFAULT_PORT);

		server.startProjectManager();

		if (directories != null)
			Runtime.getRuntime().addShutdownHook(new Thread()
				{
					public void run()
					{
						try { ServerRegistrar.deregister(); } catch (Exception e) {}
					}
				});

		System.out.println("[CMapServer] " + server.getServerId() + " listening on "
			+ PrivServer.getPrivServer().getServerIPAddr() + ':' + server.getPort()
			+ ", root folder " + PrivServer.getPrivServer().getRootFolderPath());
	}


	private PrivServer _privServer;
	private GenericTCPServer _tcpServer;
}
