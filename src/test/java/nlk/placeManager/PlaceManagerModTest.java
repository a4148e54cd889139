/*
 * Starts a directory agent and a place server in a child JVM, then a Core with the place manager,
 * profile and resource manager modules. All of these live in static fields, so every test shares
 * them. A Recorder is registered before the modules load and collects found, changed, removed and
 * scope events into one shared Vector. waitFor polls that vector and removes the first match, so
 * each event is consumed only once. Each test drives a preferences panel or the place manager,
 * then waits for the event that should follow. Because the server list, settings and leftover
 * events are shared, what one test adds or removes can be seen by the next.
 */
package nlk.placeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.CoreDialog;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import edu.cyverix.net.HostConnectionInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Vector;

import javax.swing.table.JTableHeader;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.placeManager.ChangeRootDirectoryRepEvt;
import nlk.event.placeManager.ScopeChangedEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.placeManager.gui.DirPlacesPanel;
import nlk.placeManager.gui.DirPlacesProfilePanel;
import nlk.placeManager.gui.PlacesProfilePanel;
import nlk.placeManager.gui.PlacesTable;
import nlk.placeManager.gui.PrivatePlacesProfilePanel;
import nlk.profile.ProfileMod;
import nlk.resio.PrivServer;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerListManager;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import slp.DirectoryAgent;

/**
 * The place manager loaded by a Core with the preferences and the resource manager: My Cmaps,
 * a place added by its address and removed, the places of a directory, the preferences pages.
 * The place is a server started by its main in its own process.
 */
public class PlaceManagerModTest
{
	/**
	 * A class rule, so the server, home, dir and root folders exist from start until after stop
	 * has run.
	 */
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();

	private static DirectoryAgent _agent;
	private static Process _server;
	private static int _serverPort;
	private static CMapSettings _settings;
	private static Core _core;
	private static PlaceManagerMod _pmm;
	/**
	 * Handlers may add events from the core's delivery threads while waitFor reads and removes
	 * them; Vector's methods are synchronized. An event no test consumes stays here and can match
	 * a later wait.
	 */
	private static Vector _events = new Vector();

	public static int freePort() throws Exception
	{
		// Binding port 0 lets the system pick a free port, which is released at once. The port is
		// only known to be free at this moment; checkPlace below uses such a port to get a place
		// that nothing answers on.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Starts the server's main in a folder holding its settings, and waits until it answers.
	 */
	public static Process startServer(File dir, int port, String config) throws Exception
	{
		// The child runs with dir as its working directory, so it finds serverconfig.txt there;
		// the root folder is given as the relative name root.
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "serverconfig.txt"));
		w.write("server.port=" + port + "\nserver.rootfolder=root\n" + config);
		w.close();
		// The location the compiled classes were loaded from; its parent is expected to hold
		// acl-boot, which is appended to the child JVM's boot class path.
		File classes = new File(PlaceManagerMod.class.getProtectionDomain().getCodeSource()
			.getLocation().toURI());
		// The child uses the test's own java binary and class path, and its output and errors both
		// go to out.txt in dir.
		Process p = new ProcessBuilder(new String[] {
			System.getProperty("java.home") + "/bin/java",
			"-Xbootclasspath/a:" + new File(classes.getParentFile(), "acl-boot"),
			"-cp", System.getProperty("java.class.path"), "edu.cyverix.server.CMapServer" })
			.directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "out.txt")).start();
		// Up to 300 pings, each with a 1000 ms timeout and a 100 ms sleep between them. The
		// process is returned even if it never answered, so a failed start shows up later as
		// failing tests.
		for (int i = 0; i < 300 && !CmapPingClient.PING_ACK.equals(CmapPingClient.sendPing(
			"cmapV3", new HostConnectionInfo("127.0.0.1", port, 80), 1000)); i++)
			Thread.sleep(100);
		return p;
	}

	@BeforeClass
	public static void start() throws Exception
	{
		// The agent gets port 0; its actual port is read back with getPort and given to the server
		// as its directory.
		_agent = new DirectoryAgent(0, null);
		new Thread(_agent).start();
		_serverPort = freePort();
		_server = startServer(_tmp.newFolder("server"), _serverPort,
			"server.id=place1\nserver.name=Lab\nserver.directories=127.0.0.1:" + _agent.getPort());
		// Both properties are set before the settings and the Core are built, so those see the
		// temporary folders.
		System.setProperty("user.home", _tmp.newFolder("home").getPath());
		System.setProperty("user.dir", _tmp.newFolder("dir").getPath());
		_settings = new CMapSettings();
		_settings.put("server.rootfolder", _tmp.newFolder("root").getPath());
		_core = new Core(_settings);
		Recorder recorder = new Recorder();
		// Registered before loadModules, so events posted while the modules load are recorded too.
		_core.registerForModuleEvt(null, new ServerFoundEvt(), recorder, "handle", 18);
		_core.registerForModuleEvt(null, new ServerChangedEvt(), recorder, "handle", 18);
		_core.registerForModuleEvt(null, new ServerRemovedEvt(), recorder, "handle", 18);
		_core.registerForModuleEvt(null, new ScopeChangedEvt(), recorder, "handle", 18);
		_core.loadModules(new String[] { PlaceManagerMod.class.getName(),
			ProfileMod.class.getName(), "nlk.resourceManager.ResourceManagerMod" });
		// The instance the Core just loaded, used by the tests to call the place manager directly.
		_pmm = PlaceManagerMod.getPlaceManager();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// Without destroy, the child JVM would keep running after the tests end.
		_server.destroy();
		_agent.close();
	}

	public static class Recorder
	{
		/**
		 * Called by the core under the method name "handle" given in the registrations; it only
		 * records the event.
		 */
		public void handle(ModuleEvt evt)
		{
			_events.add(evt);
		}
	}

	/** Waits for an event of the class about the server. */
	private static ModuleEvt waitFor(Class c, String serverId) throws Exception
	{
		// Up to 200 rounds 100 ms apart, about 20 seconds, each scanning the events from the
		// oldest.
		for (int i = 0; i < 200; i++)
		{
			for (int j = 0; j < _events.size(); j++)
			{
				ModuleEvt e = (ModuleEvt) _events.get(j);
				// For a changed event the new info is checked. A scope event yields null, so it
				// matches on its class alone; for example, waitFor(ScopeChangedEvt.class, null)
				// never calls serverId.equals.
				ServerInfo si = e instanceof ServerFoundEvt ? ((ServerFoundEvt) e)._serverInfo
					: e instanceof ServerRemovedEvt ? ((ServerRemovedEvt) e)._serverInfo
					: e instanceof ServerChangedEvt ? ((ServerChangedEvt) e)._newServerInfo : null;
				if (c.isInstance(e) && (si == null || serverId.equals(si.getServerId())))
					return (ModuleEvt) _events.remove(j);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + c.getName());
	}

	/**
	 * Depth-first search that returns the first component of class k, or null. A subtree that
	 * holds a match is searched twice: once to test it and once to return it.
	 */
	private static Component find(Container c, Class k)
	{
		for (int i = 0; i < c.getComponentCount(); i++)
		{
			Component x = c.getComponent(i);
			if (k.isInstance(x))
				return x;
			if (x instanceof Container && find((Container) x, k) != null)
				return find((Container) x, k);
		}
		return null;
	}

	/**
	 * My Cmaps runs on the root folder of the settings, and on a new one after
	 * ChangeRootDirectoryEvt.
	 */
	@Test
	public void myCmapsRestartsOnANewRootFolder() throws Exception
	{
		// My Cmaps is the server-list entry under the private server's id.
		ServerInfo myCmaps = ServerList.getServerList().getServerInfo(
			PrivServer.getPrivServer().getServerId());
		assertEquals("My CMaps", myCmaps.getServerName());
		// The new folder goes into the settings before the event is posted; the check on the root
		// folder path below shows the private server took it up.
		File root = _tmp.newFolder("root2");
		_settings.put("server.rootfolder", root.getPath());
		// Posts ChangeRootDirectoryEvt and blocks until the reply event arrives or the timeout
		// passes; the reply carries any exception raised.
		EventSynchronizer sync = new EventSynchronizer(_core, null);
		sync.addEventToPost(new ChangeRootDirectoryEvt());
		sync.addExpectedReplyEvent(new ChangeRootDirectoryRepEvt());
		sync.setTimeout(20);
		sync.go(0L, 17);
		assertNull(((ChangeRootDirectoryRepEvt) sync.getReplyEvent())._exception);
		// Canonical paths are compared, so a different spelling of the same folder still passes.
		assertEquals(root.getCanonicalPath(),
			new File(PrivServer.getPrivServer().getRootFolderPath()).getCanonicalPath());
		// Fetched again, since the restarted server's entry may have a new port.
		myCmaps = ServerList.getServerList().getServerInfo(PrivServer.getPrivServer().getServerId());
		assertEquals(CmapPingClient.PING_ACK, CmapPingClient.sendPing("cmapV3",
			new HostConnectionInfo("127.0.0.1", myCmaps.getPortNumber(), 80), 5000));
	}

	/**
	 * The places page: a place given by its address is checked, added, made preferred and
	 * removed; one that doesn't answer is refused.
	 */
	@Test
	public void aPlaceIsAddedByItsAddressAndRemoved() throws Exception
	{
		CoreDialog dlg = ((ProfileMod) _core.getModule(ProfileMod.class.getName())).createDialog(null);
		PlacesProfilePanel places = (PlacesProfilePanel) find(dlg.getContentPane(), PlacesProfilePanel.class);
		PlacesTable table = (PlacesTable) find(places, PlacesTable.class);
		final Vector accepted = new Vector();
		// A validator thread whose run checks the test server's address, starting from status
		// "havent_tried". A place found good comes back through acceptPlace.
		PrivatePlacesProfilePanel.PlaceValidator validator = new PrivatePlacesProfilePanel.PlaceValidator()
			{
				public void run()
				{
					checkPlace("check", new PlaceInfo("cmapV3", "127.0.0.1", "127.0.0.1", _serverPort,
						80, "havent_tried", false, true), null);
				}

				public void acceptPlace(PlaceInfo pi)
				{
					accepted.add(pi);
				}
			};
		// Waits up to 30 s for the thread, then polls up to 5 s more in case the place is accepted
		// only after the thread ends.
		validator.start();
		validator.join(30000);
		for (int i = 0; i < 50 && accepted.isEmpty(); i++)
			Thread.sleep(100);
		PlaceInfo place = (PlaceInfo) accepted.get(0);
		assertEquals("Lab", place.getPlaceName());
		assertEquals("up", place.getStatus());
		// A port from freePort has no listener, so checkPlace reports it unreachable.
		assertEquals(PlaceManagerMod.PLACE_IS_UNREACHABLE, _pmm.checkPlace(new PlaceInfo("cmapV3",
			"127.0.0.1", "127.0.0.1", freePort(), 80, "havent_tried", false, true)));

		// Adding the row changes nothing by itself; okSelected applies the table to the place
		// manager, which then posts ServerFoundEvt.
		table.addRow(place);
		places.okSelected(dlg);
		assertEquals("place1", ((ServerFoundEvt) waitFor(ServerFoundEvt.class, "place1"))._serverInfo.getServerId());
		_pmm.setPreferred("place1", true);
		assertTrue(((ServerChangedEvt) waitFor(ServerChangedEvt.class, "place1"))._newServerInfo.isPreferred());

		// Reloading the page from the current state shows the single place added above.
		places.initializeValues(dlg);
		assertEquals(1, table.getRowCount());
		table.deleteRow(0);
		places.okSelected(dlg);
		waitFor(ServerRemovedEvt.class, "place1");
		// With the only private place deleted, the stored list is the empty string.
		assertEquals("", _settings.get(ServerListManager.PRIVATE_PLACES_KEY));
		dlg.dispose();
	}

	/** The places table sorts by address: a host name written with dashes sorts as a name. */
	@Test
	public void thePlacesSortByAddress() throws Exception
	{
		// The table is built without a dialog, with two places added in reverse order of their
		// addresses.
		PlacesTable table = new PlacesTable(_pmm, "private", "name");
		table.addRow(new PlaceInfo("cmapV3", "B", "10-0-0-2", 4747, 80, "havent_tried", false, false));
		table.addRow(new PlaceInfo("cmapV3", "A", "10-0-0-1", 4747, 80, "havent_tried", false, false));
		JTableHeader header = table.getTableHeader();
		Rectangle address = header.getHeaderRect(PlacesTable.INTERNET_ADDR_FLD);
		// A click just inside the address column's header sorts by address. The dashed addresses
		// sort as names: 10-0-0-1 comes before 10-0-0-2, so place A, added second, ends up first.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, address.x + 1,
			address.y + 1, 1, false));
		assertEquals("A", table.getRowValue(0).getPlaceName());
	}

	/**
	 * The directories page: the places of a directory given there are found; the scope
	 * given on the places page is kept.
	 */
	@Test
	public void thePlacesOfTheDirectoriesAreFound() throws Exception
	{
		CoreDialog dlg = ((ProfileMod) _core.getModule(ProfileMod.class.getName())).createDialog(null);
		DirPlacesProfilePanel dirs = (DirPlacesProfilePanel) find(dlg.getContentPane(), DirPlacesProfilePanel.class);
		Vector v = new Vector();
		// The directory is the test's agent, at its port and port 80.
		v.add(new DirPlacesInfo("127.0.0.1", _agent.getPort(), 80));
		((DirPlacesPanel) find(dirs, DirPlacesPanel.class)).addEnabledDoPs(v);
		dirs.okSelected(dlg);
		// The directory list is stored as host:port:port entries.
		assertEquals("127.0.0.1:" + _agent.getPort() + ":80", _settings.get(ServerListManager.DS_LIST_KEY));
		// place1 names the agent under server.directories, so it is found through the directory,
		// with status up.
		assertEquals("up", ((ServerFoundEvt) waitFor(ServerFoundEvt.class, "place1"))._serverInfo.getStatus());

		// Under scope lab a refresh removes place1. The scope is set back to public so that later
		// tests see the place again.
		_pmm.setScope("lab");
		assertEquals("lab", ((ScopeChangedEvt) waitFor(ScopeChangedEvt.class, null))._newScope);
		_pmm.refresh();
		waitFor(ServerRemovedEvt.class, "place1");
		_pmm.setScope("public");
		dlg.dispose();
	}
}
