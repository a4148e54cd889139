/*
 * Runs a directory agent and a CMapServer inside the test, registers the server with the agent,
 * and drives the client's ServerListManager from settings held in plain Hashtables. The first test
 * follows a server from registration to removal, then checks it by address, adds it, prefers it
 * and reads the stored place list back. The second test lists a place that nothing answers as
 * down. Events reach each test through a ServerListener that appends them to a Vector, which is
 * polled until the first one arrives.
 */
package nlk.serverManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.cyverix.server.CMapServer;
import edu.cyverix.utils.AppSettings;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.ServerRegistrar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import slp.DirectoryAgent;

/**
 * A server registers with a directory of places (ServerRegistrar); the place list follows the
 * directory, and a place given by its address is checked by asking the server.
 */
public class ServerListManagerTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/**
	 * Settings backed by the given Hashtable, so a test can preset values and read back what the
	 * code stores; getWorkingDirectory returns the given folder.
	 */
	private static AppSettings settings(final Hashtable values, final String dir)
	{
		return new AppSettings()
			{
				public Object get(Object key) { return values.get(key); }
				public void put(Object key, Serializable value) { values.put(key, value); }
				public String getWorkingDirectory() { return dir; }
			};
	}

	@Test
	public void placesFollowTheDirectory() throws Exception
	{
		DirectoryAgent agent = new DirectoryAgent(0, null);
		// The agent runs on its own thread, and the port it reports goes into both the server's
		// and the client's directory lists.
		new Thread(agent).start();
		Hashtable values = new Hashtable();
		values.put("server.rootfolder", _tmp.newFolder("root").getPath());
		values.put("server.directories", "127.0.0.1:" + agent.getPort());
		values.put("server.scope", "public lab");
		System.setProperty("user.dir", _tmp.getRoot().getPath()); // the index server's settings
		// The server's scope setting is what the place's scope attribute shows once the place is
		// found.
		CMapServer server = new CMapServer(settings(values, _tmp.getRoot().getPath()), true, 0);
		server.startProjectManager();
		final Vector events = new Vector();
		try
		{
			// Describes the running server, registers it with the directory and finds it again
			// through an slp request for cmapV3 services.
			ServerInfo self = ServerInfoService.describe(server.getPort(), "cmapV3");
			ServerRegistrar.register(self, 60);
			Vector found = ServerRegistrar.getRequestedServices(
				ServerRegistrar.createServicesRequest("slp", "cmapV3"));
			assertEquals(self.getServerId(), ((ServerInfo) found.get(0)).getServerId());

			Hashtable clientValues = new Hashtable();
			// The client's directory list names the agent, and a listener for cmapV3 gets an event
			// for each change to the place list.
			clientValues.put(ServerListManager.DS_LIST_KEY, "127.0.0.1:" + agent.getPort() + ":80");
			ServerListManager.init1(settings(clientValues, "."));
			ServerListManager slm = ServerListManager.getInstance();
			slm.addServerListener("cmapV3", new ServerListener()
				{
					public void handleServerEvent(ServerEvent evt) { events.add(evt); }
				}, 600000, 600000);
			// Polls at most 100 times 100 ms, which is 10 s, for the first event; it must be a NEW
			// place that is up.
			for (int i = 0; i < 100 && events.isEmpty(); i++)
				Thread.sleep(100);
			ServerEvent evt = (ServerEvent) events.get(0);
			assertEquals(ServerEvent.NEW, evt._type);
			assertEquals("up", evt._serverEntry.getServerInfoRef().getStatus());
			assertEquals("public lab", evt._serverEntry.getServerInfoRef().getAttributes().get("scope"));

			// After deregistering, a full refresh drops the place, so the last event is REMOVED.
			ServerRegistrar.deregister();
			slm.refreshAll(true, false);
			assertEquals(ServerEvent.REMOVED, ((ServerEvent) events.lastElement())._type);

			// A place given only by host and port has no id; checkServer asks the server and
			// returns its description with the id, or null for the ssl mode, which the server does
			// not support.
			ServerInfo byAddress = new ServerInfo("x", "x", "localhost", "127.0.0.1",
				server.getPort(), null, null, "cmapV3");
			ServerInfo checked = ServerValidator.checkServer(byAddress, "normal");
			assertEquals(self.getServerId(), checked.getServerId());
			assertTrue(!checked.secureModeSupported());
			assertNull(ServerValidator.checkServer(byAddress, "ssl"));
			// Adding the checked place sends an event marking it as user added; preferring it then
			// marks the entry as preferred.
			slm.addServer(checked);
			assertTrue(((ServerEvent) events.lastElement())._serverEntry.getSourceInfoRef()
				.isFoundViaUserAdded());
			slm.setPreferred("cmapV3", ((ServerEvent) events.lastElement())._serverEntry, true);
			assertTrue(((ServerEvent) events.lastElement())._serverEntry.getServerInfoRef()
				.isPreferred());
			// The preferred place is stored under PRIVATE_PLACES_KEY in the client's settings as
			// host, port and 80.
			assertEquals("localhost:" + server.getPort() + ":80",
				clientValues.get(ServerListManager.PRIVATE_PLACES_KEY));
		}
		finally
		{
			// The server and the agent are closed even when an assertion fails.
			server.shutdown();
			agent.close();
		}
	}

	/** A place of the settings that doesn't answer is listed, as down. */
	@Test
	public void aPlaceOfTheSettingsThatDoesNotAnswerIsListedDown() throws Exception
	{
		// Opening and closing a socket gives a port that nothing listens on, used for the place in
		// the settings.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		Hashtable values = new Hashtable();
		values.put(ServerListManager.PRIVATE_PLACES_KEY, "127.0.0.1:" + closed.getLocalPort() + ":80");
		ServerListManager.init1(settings(values, "."));
		final Vector events = new Vector();
		// The listener is added between init1 and init2, so the event for the place in the
		// settings is caught.
		ServerListManager.getInstance().addServerListener("cmapV3", new ServerListener()
			{
				public void handleServerEvent(ServerEvent evt) { events.add(evt); }
			}, 600000, 600000);
		ServerListManager.init2();
		for (int i = 0; i < 100 && events.isEmpty(); i++)
			Thread.sleep(100);
		// The place that does not answer is still listed, with status down and an id.
		ServerInfo si = ((ServerEvent) events.get(0))._serverEntry.getServerInfoRef();
		assertEquals("down", si.getStatus());
		assertNotNull(si.getServerId());
	}
}
