/*
 * Starts one server for the whole class through IndexChangeServiceTest.startServer, registers it
 * with the ServerListManager singleton as an up index server, and unregisters and shuts it down
 * after the class. The main test runs the index sender, waits for ThreadedAddIndex's update count
 * to move, processes the updater, and then queries through the client that CMIndex returns. The
 * other tests build an Updater on a fresh folder, toggle the shared ServerInfo status, turn the
 * settings file into a folder, and send admin functions to IndexChangeService. All tests share the
 * static server and ServerInfo, so a test that changes the status restores it in a finally block.
 */
package nlk.IndexServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cyverix.server.CMapServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import nlk.IndexServer.index.EncodedIndex;
import nlk.IndexServer.index.ISIndex;
import nlk.IndexServer.updater.Updater;
import nlk.base.ObjectId;
import nlk.base.SerByteArray;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.CMIndex;
import nlk.indexer.IndexChangeDocument;
import nlk.indexer.IndexChangeService;
import nlk.indexer.Rule;
import nlk.indexer.RuleJustification;
import nlk.indexer.IndexChangeServiceTest;
import nlk.indexer.SearchResult;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.serverManager.ServerListManager;
import nlk.util.UserInfo;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.quadenia.util.UniqueId;

/**
 * A server that sends its index to the index server that its ServerListManager knows, and the
 * index server's answers. Every server hosts an IndexServerService, so the server is its own
 * index server here.
 */
public class IndexServerServiceTest
{
	/**
	 * A class rule, so the folder outlives every test and holds the one server started for all of
	 * them.
	 */
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();

	static CMapServer _server;
	static ServerInfo _indexServer;

	@BeforeClass
	public static void startServer() throws Exception
	{
		_server = IndexChangeServiceTest.startServer(_tmp, new Hashtable());
		// The ServerInfo points at the started server's own port and id on loopback, so the
		// manager resolves the index server to this process.
		_indexServer = new ServerInfo("IS", "IS", "127.0.0.1", "127.0.0.1", _server.getPort(),
			_server.getServerId().toString(), null, "indexer");
		// Marked up before it is added; theLoadHarnessSkipsAnIndexServerThatIsDown flips this same
		// object to down and back.
		_indexServer.setStatus(ServerInfo.STATUS_UP);
		ServerListManager.getInstance().addServer(_indexServer);
	}

	@AfterClass
	public static void stopServer()
	{
		// Removed before shutdown so the singleton manager, which outlives this class, keeps no
		// entry for a stopped server.
		ServerListManager.getInstance().removeServer(_indexServer);
		_server.shutdown();
		new File("runQueries.txt").delete(); // the index server's log of queries, in the working directory
	}

	@Test
	public void takesAServersIndexAndAnswersForIt() throws Exception
	{
		// This is the count before the run. The loop below polls up to 100 times at 100 ms, about
		// 10 seconds, until the count changes, and goes on without failing if it never does. The
		// updater is then processed directly instead of waiting for it.
		int updates = ThreadedAddIndex.getNumUpdates();
		CMIndex._isf.run();
		for (int i = 0; i < 100 && ThreadedAddIndex.getNumUpdates() == updates; i++)
			Thread.sleep(100);
		((IndexServerService) _server.getService(IndexServerService.SERVICE_NAME))._isi
			.getUpdater().process();

		ISRHClient client = CMIndex.getISForServer();
		String sid = _server.getServerId().toString();
		// The index server keys the sent index by the server id string, and exactly one server is
		// indexed.
		assertTrue(client.indexContains(sid));
		assertEquals(1, client.numServers());
		// The first hit for steak must be the map named Dinner.
		Vector hits = client.query("+((steak))");
		assertEquals("Dinner", ((SearchResult) hits.get(0)).getName());
		Hashtable stats = new Hashtable();
		stats.put("function.name", "indexStats");
		// indexStats is sent by server id over the request path, not through the service object.
		// indexOf > 0 needs the text to appear after the first character.
		assertTrue(((String) RequestHandler.sendServerRequest(new ObjectId(sid),
			IndexServerService.SERVICE_NAME, stats)).indexOf("documents: 2") > 0); // root and map

		new ISTest(1, 1).start(); // the load harness, to its end

		// an upload of changes is read as index changes and no other objects
		ISIndex isi = ((IndexServerService) _server.getService(IndexServerService.SERVICE_NAME))._isi;
		// A change document whose only field is a stored, untokenized rid. Wrapped in
		// IndexChangeDocument and serialized, it is accepted as an upload of changes.
		Document doc = new Document();
		doc.add(new Field("rid", "lunch", Field.Store.YES, Field.Index.UN_TOKENIZED));
		// The first name from getServers is reused as the uploading server's name.
		isi.addChanges((String) isi.getServers().next(), sid, new ByteArrayInputStream(
			new SerByteArray(new IndexChangeDocument("add", doc, new Date())).getSerializedObjectData()));
		try
		{
			// A serialized UniqueId has the same framing as the accepted upload, so the
			// InvalidClassException comes from the class of the object and not from the stream
			// format.
			isi.addChanges((String) isi.getServers().next(), sid,
				new ByteArrayInputStream(new SerByteArray(new UniqueId()).getSerializedObjectData()));
			fail();
		}
		catch (InvalidClassException refused)
		{
		}
		// A full index upload is a jar. Here its MACL entry holds a UniqueId where an access list
		// would go, and after the upload getMACL for that server must be null rather than the
		// stored object.
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		JarOutputStream out = new JarOutputStream(jar);
		out.putNextEntry(new JarEntry(EncodedIndex.MACL_ENTRY));
		out.write(new SerByteArray(new UniqueId()).getSerializedObjectData());
		out.close();
		isi.addFullIndex("other", "other", new ByteArrayInputStream(jar.toByteArray()));
		assertNull(isi.getMACL("other"));
	}

	/** An updater whose first run comes before any search builds the searcher it replaces. */
	@Test(timeout = 30000)
	public void theUpdaterInstallsASearcherBeforeAnySearch() throws Exception
	{
		// A bare index root with one server folder, separate from the shared server. The 30 s
		// timeout catches an updater that would block waiting for a searcher.
		File root = _tmp.newFolder("updater");
		new File(root, "server").mkdirs();
		Updater updater = new Updater(new ISIndex(root.getPath()));
		// The order under test is to notify and then process, before any search.
		updater.notifyIndexChanged("server");
		updater.process();
		assertNotNull(updater.getCurrentSearcher());
	}

	/** The load harness with its index server down runs to its end. */
	@Test
	public void theLoadHarnessSkipsAnIndexServerThatIsDown()
	{
		// The shared ServerInfo is set down here and restored in finally, so a failure here still
		// leaves later tests with the index server up.
		_indexServer.setStatus(ServerInfo.STATUS_DOWN);
		try
		{
			new ISTest(1, 1).start();
		}
		finally
		{
			_indexServer.setStatus(ServerInfo.STATUS_UP);
		}
	}

	/** With its settings file unreadable (here a folder), the service does not start. */
	@Test
	public void failsToStartWithItsSettingsUnreadable() throws Exception
	{
		// The settings file is looked up in user.dir. A directory of that name exists but can't be
		// read as a file, and it is deleted afterward.
		File config = new File(System.getProperty("user.dir"), "indexserverconfig.txt");
		config.mkdir();
		try
		{
			assertFalse(new IndexServerService().initService());
		}
		finally
		{
			config.delete();
		}
	}

	/** The administration functions of the server's index service. */
	@Test
	public void answersTheAdminFunctions() throws Exception
	{
		IndexChangeService ics = IndexChangeService.getIndexChangeService();
		// The two documents counted here are the same root and map that
		// takesAServersIndexAndAnswersForIt counts.
		assertTrue(((String) ics.requestToService(function("showStats"), false)).indexOf("documents: 2") > 0);

		// The first resource in the root folder's table of contents.
		ResourceInfo dinner = (ResourceInfo) PrivServer.getPrivServer().getRootFolderTOC().get(0);
		Hashtable rule = function("addrule");
		// A rule on that resource for the condition modified. handlecondition then reports that
		// condition on it, with its parent folder and a justification, which must yield one
		// notification for the guest user.
		rule.put("rule", new Rule(dinner, _server.getServerId(), "modified", "guest", "guest"));
		assertEquals(Boolean.TRUE, ics.requestToService(rule, false));
		Hashtable condition = function("handlecondition");
		condition.put("condition", "modified");
		condition.put("rid", dinner.getResourceId());
		condition.put("pid", PrivServer.getPrivServer().getRootFolderId());
		condition.put("rj", new RuleJustification("saved"));
		ics.requestToService(condition, false);
		Hashtable notifications = function("getnotifications");
		notifications.put("userinfo", new UserInfo("Guest", "", "", "guest", "guest"));
		assertEquals(1, ((Vector) ics.requestToService(notifications, false)).size());
		// An unknown function name is answered with a ResioXcp that is returned, not thrown, and
		// whose code is 49.
		assertEquals(49, ((ResioXcp) ics.requestToService(function("noSuchFunction"), false)).getCode());
	}

	/**
	 * Every request is a Hashtable keyed by function.name; callers add the function's parameters
	 * to the returned table.
	 */
	static Hashtable function(String name)
	{
		Hashtable params = new Hashtable();
		params.put("function.name", name);
		return params;
	}
}
