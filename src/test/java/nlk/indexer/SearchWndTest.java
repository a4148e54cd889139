/*
 * Opens the client's search window for each test, on a local server whose home, working directory
 * and root folder lie in a fresh temporary folder holding the sample map "Dinner", and drives it
 * through Swing to check map, web, place and proposition searches, restrictions and refused
 * queries. openSearchWindow loads the modules, writes the map, lists the local server as "My
 * CMaps", builds its index with the IndexChangeServiceTest helpers, opens the window and unchecks
 * places and web; stop ends the core and the server. search sets the query on the event thread,
 * clicks the search button and polls until the stop button is disabled. main runs in a child
 * process as the server searched by searchesThePlaces.
 */
package nlk.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import core.base.Core;

import edu.cyverix.server.CMapServer;
import edu.cyverix.utils.AppSettingsImpl;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.IndexServer.IndexServerService;
import nlk.IndexServer.ThreadedAddIndex;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ConceptMapTest;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.ws.WSv5Client;
import nlk.resio.LocalServer;
import nlk.resio.PrivServer;
import nlk.serverManager.ServerListManager;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import websearch.WebSearchServer;

/**
 * The search window of the client, on My Cmaps in a temporary folder.
 */
public class SearchWndTest
{
	/**
	 * As a per-test rule, each test gets its own new folder and index.
	 */
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	LocalServer _server;
	Core _core;
	SearchPanelGUI _sp;

	@Before
	public void openSearchWindow() throws Exception
	{
		// user.home and user.dir are set before the settings and core are made, so what they
		// resolve from these properties lies under the temporary folder.
		System.setProperty("user.home", _tmp.newFolder("home").getPath());
		System.setProperty("user.dir", _tmp.newFolder("dir").getPath());
		CMapSettings settings = new CMapSettings();
		settings.put("server.rootfolder", _tmp.newFolder("root").getPath());
		// Propositions are indexed too, which is why a search for "steak" in Dinner yields both
		// the map and its proposition.
		settings.put("index.propositions", "true");
		_core = new Core(settings);
		_core.loadModules(new String[] { IndexerMod.class.getName(), SearchMod.class.getName(),
			"nlk.resourceManager.ResourceManagerMod", "nlk.resourceViewers.ResourceViewerFactoryMod",
			"nlk.cmap.CMapViewerMod", "nlk.code.PropositionSidePanelMod" });
		// PrivServer is opened before writeMap, which needs it, and before the LocalServer is made
		// on the same settings.
		PrivServer ps = PrivServer.open(settings, false);
		IndexChangeServiceTest.writeMap(ps.getRootFolderId(), "Dinner", ConceptMapTest.sampleMap());
		_server = new LocalServer(settings);
		ObjectId sid = _server.getServerId();
		// The local server is listed under the name My CMaps with its own id and port, so the
		// search window searches it as the user's maps.
		ServerList.getServerList().put(sid, new ServerInfo("My CMaps", "My CMaps", "localhost",
			"127.0.0.1", _server.getPort(), sid.toString(), null, "cmapV3"), true);
		IndexChangeServiceTest.buildIndex(_server);

		((SearchMod) SearchMod.getModule()).searchChosen(null);
		SearchWnd wnd = (SearchWnd) waitFor(SearchWnd.class);
		_sp = wnd._sp;
		// Places and web start unchecked so that, unless a test changes them, only the local maps
		// are searched.
		_sp._rp._placesCheckBox.setSelected(false);
		_sp._rp._webCheckBox.setSelected(false);
	}

	@After
	public void stop()
	{
		_core.terminate();
		_server.shutdown();
	}

	static Window waitFor(Class c) throws Exception
	{
		// Polls the showing windows up to 100 × 100 ms = 10 s and fails with an AssertionError
		// naming the class.
		for (int i = 0; i < 100; i++)
		{
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++)
				if (c.isInstance(windows[j]) && windows[j].isShowing())
					return windows[j];
			Thread.sleep(100);
		}
		throw new AssertionError("no " + c.getName());
	}

	void search(final String query) throws Exception
	{
		// invokeAndWait returns only once the click has been handled on the event thread.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				_sp._queryField.setSelectedItem(query);
				_sp._searchButton.doClick();
			}
		});
		// The stop button is enabled while a search runs; this waits at most 10 s for it to turn
		// off.
		for (int i = 0; i < 100 && _sp._stopButton.isEnabled(); i++)
			Thread.sleep(100);
	}

	/**
	 * Go with a keyword finds the map that holds it, and its proposition that does; the map
	 * opens in a map window.
	 */
	@Test
	public void findsMapsByKeywordAndOpensThem() throws Exception
	{
		search("steak");
		ResultTableModel results = (ResultTableModel) _sp._hitsTable.getModel();
		// Two rows, both named Dinner: the map and its proposition.
		assertEquals(2, results.getRowCount());
		assertEquals("Dinner", results.getResult(0).getName());
		assertEquals("Dinner", results.getResult(1).getName());
		_sp.openResult(results.getResult(0));
		assertEquals("Dinner", ((CMapWnd) waitFor(CMapWnd.class)).getTitle());
	}

	/** A web search goes to the web search service (here its stand-in on this machine). */
	@Test
	public void searchesTheWeb() throws Exception
	{
		File pages = _tmp.newFile("pages.txt");
		FileWriter out = new FileWriter(pages);
		// Each line gives a page as URL, title and description separated by tabs.
		out.write("http://127.0.0.1/steak\tSteak\tHow to grill a steak\nhttp://127.0.0.1/fish\tFish\tAbout fish\n");
		out.close();
		// Port 0 lets the system pick a free port, read back through getAddress for the client's
		// URL.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/websearch", new WebSearchServer(pages));
		web.start();
		try
		{
			CMapSettings.getCMapSettings().put(WSv5Client.URL_SETTING,
				"http://127.0.0.1:" + web.getAddress().getPort() + "/websearch");
			// Only web is checked, so every row comes from the web search.
			_sp._rp._cmapCheckBox.setSelected(false);
			_sp._rp._webCheckBox.setSelected(true);
			search("grill steak");
			WebSearchResult page = (WebSearchResult) ((ResultTableModel) _sp._hitsTable.getModel()).getResult(0);
			assertEquals("Steak", page.getName());
			assertEquals("http://127.0.0.1/steak", page.getUrl());
			// Of the two pages only the first holds "grill" or "steak", so there is exactly one
			// row.
			assertEquals(1, _sp._hitsTable.getRowCount());
		}
		finally
		{
			web.stop(0);
		}
	}

	/**
	 * Restricted to a folder, the search finds only the maps in it; restricted to a field or a
	 * type, only those that hold the words there or are of the type.
	 */
	@Test
	public void restrictsToFoldersFieldsAndTypes() throws Exception
	{
		PrivServer ps = PrivServer.getPrivServer();
		ResourceInfo work = ps.createFolder(ps.getRootFolderId(), new ResourceInfo("Work", "", "me",
			"me", new MIMEType("x-nlk-project", "x-storable")), new Hashtable());
		ConceptMap lunch = new ConceptMap();
		lunch.addConceptRef(new Concept("steak"));
		IndexChangeServiceTest.writeMap(work.getResourceId(), "Lunch", lunch);
		IndexChangeServiceTest.waitForJobs();
		search("steak");
		assertEquals(3, _sp._hitsTable.getRowCount()); // Dinner, its proposition, Lunch
		// The sample map holds "Bob" (see the proposition fields below), so excluding it drops
		// Dinner and its proposition and leaves Lunch.
		search("-bob steak");
		assertEquals("Lunch", ((ResultTableModel) _sp._hitsTable.getModel()).getResult(0).getName());
		assertEquals(1, _sp._hitsTable.getRowCount());

		RestrictPanel rp = _sp._rp;
		// The folder, server and My Cmaps restrictions take effect only while the restrict button
		// is selected.
		rp._folderRestriction.add(work.getResourceId().toString());
		rp._serverRestriction.add(ps.getServerIdStr());
		rp._myCmapsRestriction = true;
		rp.restrictSearchButton.setSelected(true);
		search("steak");
		assertEquals("Lunch", ((ResultTableModel) _sp._hitsTable.getModel()).getResult(0).getName());
		assertEquals(1, _sp._hitsTable.getRowCount());

		rp.restrictSearchButton.setSelected(false);
		rp._cmapCheckBox.setSelected(true);
		rp._fieldRestriction.add("sTitle");
		search("steak");
		// Neither title holds "steak", so the table shows a single row that reports no results.
		assertEquals("No results in My Cmaps", ((ResultTableModel) _sp._hitsTable.getModel()).getResult(0).getName());
		rp._fieldRestriction.clear();
		rp._typeRestriction.add("sProject");
		// Restricted to the project type, "work" finds the folder Work itself.
		search("work");
		assertEquals("Work", ((ResultTableModel) _sp._hitsTable.getModel()).getResult(0).getName());
	}

	/**
	 * The places: a server on this machine, in its own process, first as a place that no index
	 * server holds (the results are its index's documents), then through the index server it is
	 * (the results are the index server's).
	 */
	@Test
	public void searchesThePlaces() throws Exception
	{
		File dir = _tmp.newFolder("place");
		// Opening a socket on port 0 and closing it yields a free port for the child process.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		FileWriter config = new FileWriter(new File(dir, CMapServer.CONFIG_FILE_NAME));
		// The child's config gives it the port, the id S:PLACE and a root folder written with
		// forward slashes.
		config.write("server.port=" + port + "\nserver.id=S:PLACE\nserver.rootfolder="
			+ new File(dir, "root").getPath().replace('\\', '/') + "\n");
		config.close();
		// The acl-boot folder beside the location of CMapServer's classes is appended to the
		// child's boot class path.
		File acl = new File(new File(CMapServer.class.getProtectionDomain().getCodeSource()
			.getLocation().toURI()).getParentFile(), "acl-boot");
		File log = new File(dir, "place.log");
		// The child runs this class's main with the port, in its own folder, writing output and
		// errors to place.log.
		Process place = new ProcessBuilder("java", "-Xbootclasspath/a:" + acl.getPath(),
			"-Duser.dir=" + dir, "-cp", System.getProperty("java.class.path"),
			SearchWndTest.class.getName(), String.valueOf(port)).directory(dir)
			.redirectErrorStream(true).redirectOutput(log).start();
		// The index server has the same id and port as the place, so the place answers as its own
		// index server.
		ServerInfo indexServer = new ServerInfo("IS", "IS", "127.0.0.1", "127.0.0.1", port,
			"S:PLACE", null, "indexer");
		try
		{
			// Waits up to 600 × 100 ms = 60 s for the child to print READY in its log.
			for (int i = 0; i < 600 && new String(Files.readAllBytes(log.toPath())).indexOf("READY") < 0; i++)
				Thread.sleep(100);
			ServerList.getServerList().put(new ObjectId("S:PLACE"), new ServerInfo("Place",
				"Place", "127.0.0.1", "127.0.0.1", port, "S:PLACE", null, "cmapV3"), false);
			_sp._rp._cmapCheckBox.setSelected(false);
			_sp._rp._placesCheckBox.setSelected(true);
			search("salad");
			ResourceSearchResult lunch = (ResourceSearchResult) ((ResultTableModel) _sp._hitsTable
				.getModel()).getResult(0);
			assertEquals("Lunch", lunch.getName());
			// Without a known index server, the result comes from the place's own index and its
			// data holds "Text<rid:".
			assertTrue(lunch._indexData.indexOf("Text<rid:") >= 0);

			// Once the index server is listed as up, the same search goes through it and its data
			// holds "Text<url:".
			indexServer.setStatus(ServerInfo.STATUS_UP);
			ServerListManager.getInstance().addServer(indexServer);
			search("salad");
			lunch = (ResourceSearchResult) ((ResultTableModel) _sp._hitsTable.getModel()).getResult(0);
			assertEquals("Lunch", lunch.getName());
			assertTrue(lunch._indexData.indexOf("Text<url:") >= 0);
			assertEquals(1, _sp._hitsTable.getRowCount());
		}
		finally
		{
			// The server entries are removed and the child is killed and awaited even if an
			// assertion failed.
			ServerListManager.getInstance().removeServer(indexServer);
			ServerList.getServerList().remove(new ObjectId("S:PLACE"));
			place.destroy();
			place.waitFor();
		}
	}

	/**
	 * The place of searchesThePlaces: a server with the map "Lunch", that knows itself as its
	 * index server and sends its index there at once; it prints READY when the index server
	 * holds it.
	 */
	public static void main(String[] args) throws Exception
	{
		// The place lists itself as an index server before its server starts, so its index is sent
		// to itself.
		ServerInfo self = new ServerInfo("IS", "IS", "127.0.0.1", "127.0.0.1",
			Integer.parseInt(args[0]), "S:PLACE", null, "indexer");
		self.setStatus(ServerInfo.STATUS_UP);
		ServerListManager.getInstance().addServer(self);
		AppSettingsImpl settings = new AppSettingsImpl(CMapServer.CONFIG_FILE_NAME);
		PrivServer.open(settings, true);
		ConceptMap lunch = new ConceptMap();
		lunch.addConceptRef(new Concept("salad"));
		IndexChangeServiceTest.writeMap(PrivServer.getPrivServer().getRootFolderId(), "Lunch", lunch);
		CMapServer server = new CMapServer(settings, true, Integer.parseInt(args[0]));
		IndexChangeServiceTest.buildIndex(server);
		// The count of updates before the index is sent tells when the index server has received
		// it; the wait lasts at most 10 s.
		int updates = ThreadedAddIndex.getNumUpdates();
		CMIndex._isf.run();
		for (int i = 0; i < 100 && ThreadedAddIndex.getNumUpdates() == updates; i++)
			Thread.sleep(100);
		((IndexServerService) server.getService(IndexServerService.SERVICE_NAME))._isi
			.getUpdater().process();
		// READY is printed only after the index server's updater has processed the update, which
		// the test's wait depends on.
		System.out.println("READY");
	}

	/**
	 * The side panel "Matching Propositions" of a map window finds the propositions of the maps
	 * (index.propositions); a result gives the map's entities to drag.
	 */
	@Test
	public void propositionsSidePanelFindsPropositions() throws Exception
	{
		CMapWnd wnd = ((CMapViewerMod) _core.getModule("nlk.cmap.CMapViewerMod")).showMap(
			ConceptMapTest.sampleMap(), true);
		// The Matching Propositions panel is reached through its side panel button by name.
		final PropSidePanel panel = (PropSidePanel) wnd.getSidePanel()
			.getSidePanelButton("PropositionSidePanel").getSideButtonComponent();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// The query is set and an Enter key event is typed on the event thread, as a user
				// would.
				panel._topPanel._tf.setSelectedItem("steak");
				panel._topPanel.queryField_keyTyped(new KeyEvent(panel._topPanel._tf, KeyEvent.KEY_TYPED,
					0, 0, KeyEvent.VK_UNDEFINED, '\n'));
			}
		});
		ResultTableModel results = null;
		// Polls up to 10 s until the panel's model is a ResultTableModel with at least two rows.
		for (int i = 0; i < 100 && (results == null || results.getRowCount() < 2); i++)
		{
			Thread.sleep(100);
			if (panel._results.getModel() instanceof ResultTableModel)
				results = (ResultTableModel) panel._results.getModel();
		}
		ResourceSearchResult proposition = null;
		// The proposition is the result whose index data holds "<cmProp" past its first character;
		// the last such result wins.
		for (int i = 0; i < results.getRowCount(); i++)
			if (((ResourceSearchResult) results.getResult(i))._indexData.indexOf("<cmProp") > 0)
				proposition = (ResourceSearchResult) results.getResult(i);
		assertEquals(" Bob  eating  steak", proposition.getIndexedData("field1")
			+ " " + proposition.getIndexedData("field2") + " " + proposition.getIndexedData("field3"));
		// getNodesToDrag is private, so it is called through reflection; the proposition gives
		// five entities to drag.
		Method nodes = PropSidePanel.class.getDeclaredMethod("getNodesToDrag", new Class[] { SearchResult.class });
		nodes.setAccessible(true);
		assertEquals(5, ((Vector) nodes.invoke(panel, new Object[] { proposition })).size());
	}

	/** An empty query searches nothing; one that begins with a wildcard is refused. */
	@Test
	public void refusesEmptyAndWildcardQueries() throws Exception
	{
		search("");
		assertEquals(0, _sp._hitsTable.getRowCount());
		search("*steak");
		// A query that begins with a wildcard is reported in the label and returns no rows.
		assertEquals("NoWildcard", _sp.whereSearchingLabel.getText());
		assertEquals(0, _sp._hitsTable.getRowCount());
	}
}
