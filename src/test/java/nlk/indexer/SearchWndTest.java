package nlk.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import nlk.base.ConceptMapTest;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.ws.WSv5Client;
import nlk.resio.LocalServer;
import nlk.resio.PrivServer;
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
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	LocalServer _server;
	Core _core;
	SearchPanelGUI _sp;

	@Before
	public void openSearchWindow() throws Exception
	{
		System.setProperty("user.home", _tmp.newFolder("home").getPath());
		System.setProperty("user.dir", _tmp.newFolder("dir").getPath());
		CMapSettings settings = new CMapSettings();
		settings.put("server.rootfolder", _tmp.newFolder("root").getPath());
		_core = new Core(settings);
		_core.loadModules(new String[] { IndexerMod.class.getName(), SearchMod.class.getName(),
			"nlk.resourceManager.ResourceManagerMod", "nlk.resourceViewers.ResourceViewerFactoryMod",
			"nlk.cmap.CMapViewerMod" });
		PrivServer ps = PrivServer.open(settings, false);
		ResourceInfo ri = new ResourceInfo("Dinner", "a map", "me", "me", new MIMEType("x-cmap", "x-storable"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(ConceptMapTest.sampleMap());
		ObjectId token = ps.beginWritingResource(ps.getRootFolderId(), ri, null);
		ps.writePart(token, "cmap", "x-cmap", bytes.toByteArray());
		ps.doneWritingResource(token, null, new Hashtable());
		_server = new LocalServer(settings);
		ObjectId sid = _server.getServerId();
		ServerList.getServerList().put(sid, new ServerInfo("My CMaps", "My CMaps", "localhost",
			"127.0.0.1", _server.getPort(), sid.toString(), null, "cmapV3"), true);
		IndexChangeServiceTest.buildIndex(_server);

		((SearchMod) SearchMod.getModule()).searchChosen(null);
		SearchWnd wnd = (SearchWnd) waitFor(SearchWnd.class);
		_sp = wnd._sp;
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
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				_sp._queryField.setSelectedItem(query);
				_sp._searchButton.doClick();
			}
		});
		for (int i = 0; i < 100 && _sp._stopButton.isEnabled(); i++)
			Thread.sleep(100);
	}

	/** Go with a keyword finds the map that holds it. */
	@Test
	public void findsMapsByKeyword() throws Exception
	{
		search("steak");
		ResultTableModel results = (ResultTableModel) _sp._hitsTable.getModel();
		assertEquals(1, results.getRowCount());
		assertEquals("Dinner", results.getResult(0).getName());
	}

	/** A web search goes to the web search service (here its stand-in on this machine). */
	@Test
	public void searchesTheWeb() throws Exception
	{
		File pages = _tmp.newFile("pages.txt");
		FileWriter out = new FileWriter(pages);
		out.write("http://127.0.0.1/steak\tSteak\tHow to grill a steak\nhttp://127.0.0.1/fish\tFish\tAbout fish\n");
		out.close();
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/websearch", new WebSearchServer(pages));
		web.start();
		try
		{
			CMapSettings.getCMapSettings().put(WSv5Client.URL_SETTING,
				"http://127.0.0.1:" + web.getAddress().getPort() + "/websearch");
			_sp._rp._cmapCheckBox.setSelected(false);
			_sp._rp._webCheckBox.setSelected(true);
			search("grill steak");
			WebSearchResult page = (WebSearchResult) ((ResultTableModel) _sp._hitsTable.getModel()).getResult(0);
			assertEquals("Steak", page.getName());
			assertEquals("http://127.0.0.1/steak", page.getUrl());
			assertEquals(1, _sp._hitsTable.getRowCount());
		}
		finally
		{
			web.stop(0);
		}
	}

	/** An empty query searches nothing; one that begins with a wildcard is refused. */
	@Test
	public void refusesEmptyAndWildcardQueries() throws Exception
	{
		search("");
		assertEquals(0, _sp._hitsTable.getRowCount());
		search("*steak");
		assertEquals("NoWildcard", _sp.whereSearchingLabel.getText());
		assertEquals(0, _sp._hitsTable.getRowCount());
	}
}
