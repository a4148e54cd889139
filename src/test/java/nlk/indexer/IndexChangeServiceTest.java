/*
 * Starts one server for the whole class on a temporary root folder that already holds the sample
 * map "Dinner", waits until its index is built, then checks searches through the index change
 * service as maps are written, deleted, hidden by access entries or indexed in memory. The static
 * helpers startServer, buildIndex, writeMap and waitForJobs are also used by SearchWndTest. They
 * share the process-wide PrivServer and CMIndex state, so writeMap needs PrivServer opened first,
 * and a query sees a change only after waitForJobs. Each query passes an account list of
 * name-and-password pairs and returns the hits of the reply.
 */
package nlk.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cyverix.server.CMapServer;
import edu.cyverix.utils.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.NewCmapACLManager;
import nlk.acl.PrincipalImpl;
import nlk.base.ConceptMap;
import nlk.base.ConceptMapTest;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;
import nlk.resio.ServiceRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A server's index, from the server's start: built from the root folder, kept in step with it,
 * and asked through the IndexChangeService.
 */
public class IndexChangeServiceTest
{
	/**
	 * As a class rule, the folder lasts across all tests and is deleted after the class; the
	 * server's root folder and working directory both lie in it.
	 */
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();

	static CMapServer _server;
	/**
	 * The server's settings read this table on each get, so a key put here later, such as
	 * index.useRamDirectory, reaches the running server and stays for the rest of the class.
	 */
	static Hashtable _settings = new Hashtable();

	@BeforeClass
	public static void startServer() throws Exception
	{
		_server = startServer(_tmp, _settings);
	}

	@AfterClass
	public static void stopServer()
	{
		// The server is shared by every test, so it is shut down only once, after the last one.
		_server.shutdown();
	}

	/**
	 * A server on a root folder in the folder, with the settings, that holds the map "Dinner"
	 * when the server starts; it returns once the index is built.
	 */
	public static CMapServer startServer(final TemporaryFolder tmp, final Hashtable values)
		throws Exception
	{
		// newFolder throws if "root" already exists, so startServer can run only once per
		// temporary folder.
		values.put("server.rootfolder", tmp.newFolder("root").getPath());
		System.setProperty("user.dir", tmp.getRoot().getPath());
		// Every read and write of these settings goes to the given table, and the working
		// directory is the temporary folder.
		AppSettings settings = new AppSettings()
			{
				public Object get(Object key) { return values.get(key); }
				public void put(Object key, Serializable value) { values.put(key, value); }
				public String getWorkingDirectory() { return tmp.getRoot().getPath(); }
			};
		// PrivServer must be open before writeMap, which looks it up through getPrivServer.
		PrivServer.open(settings, true);
		// The map is written before the server exists, so it is already in the root folder when
		// the index is built from it.
		writeMap("Dinner", ConceptMapTest.sampleMap());
		CMapServer server = new CMapServer(settings, true, 0);
		buildIndex(server);
		return server;
	}

	/**
	 * Starts the server's root folder and returns once its index is built.
	 */
	public static void buildIndex(CMapServer server) throws Exception
	{
		// A one-element array lets the anonymous listener set the flag, since it can capture only
		// final locals.
		final boolean[] built = { false };
		IndexListener listener = new IndexListener()
			{
				public void indexComplete() { built[0] = true; }
				public void updateProgress(int job, int jobs) {}
				public void setNumberOfIndexThreads(int threads) {}
				public void updateThread(int thread, int job) {}
			};
		// The listener is added before the project manager starts, so indexComplete cannot fire
		// before anyone listens.
		CMIndex.addIndexListener(listener);
		server.startProjectManager();
		// Waits at most 300 × 100 ms = 30 s; if the index is still not built, it goes on without
		// failing.
		for (int i = 0; i < 300 && !built[0]; i++)
			Thread.sleep(100);
		// Removing the listener keeps later builds from adding up listeners on the shared list.
		CMIndex._indexListeners.remove(listener);
		waitForJobs();
	}

	public static ResourceInfo writeMap(String name, ConceptMap map) throws Exception
	{
		return writeMap(PrivServer.getPrivServer().getRootFolderId(), name, map);
	}

	static ResourceInfo writeMap(ObjectId folderId, String name, ConceptMap map) throws Exception
	{
		PrivServer ps = PrivServer.getPrivServer();
		ResourceInfo ri = new ResourceInfo(name, "a map", "me", "me", new MIMEType("x-cmap", "x-storable"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The map is stored with Java serialization as the "cmap" part; begin returns the token
		// that the part and the done call need.
		new ObjectOutputStream(bytes).writeObject(map);
		ObjectId token = ps.beginWritingResource(folderId, ri, null);
		ps.writePart(token, "cmap", "x-cmap", bytes.toByteArray());
		ps.doneWritingResource(token, null, new Hashtable());
		return ri;
	}

	/**
	 * Waits until the index has done the jobs of the changes.
	 */
	public static void waitForJobs() throws Exception
	{
		// Polls until both job pools are empty, at most 300 × 100 ms = 30 s, then sleeps 300 ms
		// more so a job already taken from a pool has time to finish.
		for (int i = 0; i < 300 && !(IndexChangeService._pool.poolEmpty() && CMIndex._pool.poolEmpty()); i++)
			Thread.sleep(100);
		Thread.sleep(300);
	}

	/** The hits of a query, as the service answers QueryLocalIndexServerReq to guest. */
	static Vector query(String query) throws Exception
	{
		return query(query, "guest");
	}

	static Vector query(String query, String account) throws Exception
	{
		// An account is a Vector of name then password; here both are the account name.
		Vector accounts = new Vector();
		Vector nameAndPassword = new Vector();
		nameAndPassword.add(account);
		nameAndPassword.add(account);
		accounts.add(nameAndPassword);
		IndexServiceReqEvt evt = new IndexServiceReqEvt(null, _server.getServerId(),
			"QueryLocalIndexServerReq", query, null);
		// The request carries a new ObjectId, the account list and guest credentials; the reply is
		// cast to IndexServiceReqRepEvt to read its hits.
		IndexServiceReqRepEvt reply = (IndexServiceReqRepEvt) IndexChangeService
			.getIndexChangeService().requestToService(new ServiceRequest(new ObjectId(), accounts,
				"guest", "guest", evt), false);
		return reply._hits;
	}

	static Vector names(Vector hits)
	{
		Vector names = new Vector();
		for (int i = 0; i < hits.size(); i++)
			names.add(((SearchResult) hits.get(i)).getName());
		return names;
	}

	@Test
	public void buildsTheIndexAndKeepsItInStep() throws Exception
	{
		assertEquals("[Dinner]", names(query("+((steak))")).toString());
		ConceptMap map = new ConceptMap();
		map.addConceptRef(new nlk.base.Concept("steak"));
		ResourceInfo lunch = writeMap("Lunch", map);
		waitForJobs();
		// Two hits now: Dinner and Lunch both hold "steak".
		assertEquals(2, query("+((steak))").size());
		// Deleting Lunch must take its documents out of the index, leaving Dinner alone again.
		PrivServer.getPrivServer().deleteResourceFromFolder(lunch.getResourceId());
		waitForJobs();
		assertEquals("[Dinner]", names(query("+((steak))")).toString());
	}

	/** With index.useRamDirectory, a map added after the index is opened is found, after a restart too. */
	@Test
	public void findsAndKeepsWhatIsAddedWithTheIndexInMemory() throws Exception
	{
		_settings.put("index.useRamDirectory", "true");
		// Closing the writer and calling init again reopens the index with the in-memory setting
		// just put.
		CMIndex.closeIndexWriter();
		CMIndex.init(false);
		ConceptMap map = new ConceptMap();
		map.addConceptRef(new nlk.base.Concept("zebra"));
		writeMap("Zoo", map);
		waitForJobs();
		assertEquals("[Zoo]", names(query("+((zebra))")).toString());
		// A second close and init checks that what was added survives a reopen of the in-memory
		// index.
		CMIndex.closeIndexWriter();
		CMIndex.init(false);
		assertEquals("[Zoo]", names(query("+((zebra))")).toString());
	}

	/** The statistics of the index of a server that sends nothing to an index server. */
	@Test
	public void showsTheStatisticsOfTheIndex() throws Exception
	{
		assertTrue(IndexChangeService.getIndexChangeService().handleShowStats().indexOf("documents: ") >= 0);
	}

	/** The Hashtable functions query, showrules (on the console) and clearrules. */
	@Test
	public void answersQueriesShowsAndClearsTheRules() throws Exception
	{
		IndexChangeService ics = IndexChangeService.getIndexChangeService();
		Vector guest = new Vector(), accounts = new Vector();
		guest.add("guest");
		guest.add("guest");
		accounts.add(guest);
		Hashtable param = new Hashtable();
		// The Hashtable form names the function under function.name; the query and accountlist
		// keys are read for ICS_QUERY.
		param.put("function.name", IndexChangeService.ICS_QUERY);
		param.put("query", "+((steak))");
		param.put("accountlist", accounts);
		assertEquals("[Dinner]", names((Vector) ics.requestToService(param, false)).toString());

		Rule rule = new Rule(new ResourceInfo("Dinner", "", "me", "me", new MIMEType("x-cmap",
			"x-storable")), _server.getServerId(), "modified", "ann", "ann");
		// A rule is added so that showrules has something to print.
		ics.handleAddRule(rule);
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// showrules prints to System.out, which is captured here and restored in finally even if
		// the call fails.
		System.setOut(new PrintStream(printed));
		try
		{
			param.put("function.name", IndexChangeService.NS_SHOWRULES);
			ics.requestToService(param, false);
		}
		finally
		{
			System.setOut(console);
		}
		assertTrue(printed.toString().indexOf(rule.toString()) >= 0);
		param.put("function.name", IndexChangeService.NS_CLEARRULES);
		ics.requestToService(param, false);
		// Both the rule set held in memory and the rules read back from it must be empty after
		// clearrules.
		assertEquals(0, ics.getRuleSet().size());
		assertEquals(0, ics.getRuleSet().readRules().size());
	}

	/** A map in a folder that only ann may read from now on is found for ann, not for the guest. */
	@Test
	public void hidesWhatTheAccountsMayNotRead() throws Exception
	{
		PrivServer ps = PrivServer.getPrivServer();
		ResourceInfo folder = ps.createFolder(ps.getRootFolderId(), new ResourceInfo("Ann's", "",
			"ann", "ann", new MIMEType("x-nlk-project", "x-storable")), new Hashtable());
		Vector ann = new Vector(), account = new Vector();
		account.add("ann");
		account.add("ann");
		ann.add(account);
		Vector read = new Vector();
		read.add(MasterACL.READ);
		writeMap(folder.getResourceId(), "Secret", new ConceptMap());
		waitForJobs();
		// Before the access entry, the guest still finds the map in the new folder.
		assertEquals("[Secret]", names(query("secret")).toString());
		// Giving ann alone READ on the folder hides the map from every other account once the jobs
		// are done.
		NewCmapACLManager.addEntry(ann, folder.getResourceId(), new PrincipalImpl("ann"), read);
		waitForJobs();
		assertEquals("[]", names(query("secret")).toString());
		assertEquals("[Secret]", names(query("secret", "ann")).toString());
	}
}
