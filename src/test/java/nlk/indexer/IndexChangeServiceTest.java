package nlk.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cyverix.server.CMapServer;
import edu.cyverix.utils.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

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
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();

	static CMapServer _server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		_server = startServer(_tmp, new Hashtable());
		writeMap("Dinner", ConceptMapTest.sampleMap());
		_server.startProjectManager();
		waitForIndex();
	}

	@AfterClass
	public static void stopServer()
	{
		_server.shutdown();
	}

	/** A server on a root folder in the folder, with the settings. */
	static CMapServer startServer(final TemporaryFolder tmp, final Hashtable values) throws Exception
	{
		values.put("server.rootfolder", tmp.newFolder("root").getPath());
		System.setProperty("user.dir", tmp.getRoot().getPath());
		return new CMapServer(new AppSettings()
			{
				public Object get(Object key) { return values.get(key); }
				public void put(Object key, Serializable value) { values.put(key, value); }
				public String getWorkingDirectory() { return tmp.getRoot().getPath(); }
			}, true, 0);
	}

	static ResourceInfo writeMap(String name, ConceptMap map) throws Exception
	{
		PrivServer ps = PrivServer.getPrivServer();
		ResourceInfo ri = new ResourceInfo(name, "a map", "me", "me", new MIMEType("x-cmap", "x-storable"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(map);
		ObjectId token = ps.beginWritingResource(ps.getRootFolderId(), ri, null);
		ps.writePart(token, "cmap", "x-cmap", bytes.toByteArray());
		ps.doneWritingResource(token, null, new Hashtable());
		return ri;
	}

	static void waitForIndex() throws Exception
	{
		for (int i = 0; i < 300 && !(CMIndex.isReady() && IndexChangeService._pool.poolEmpty()
			&& (CMIndex._pool == null || CMIndex._pool.poolEmpty())); i++)
			Thread.sleep(100);
		Thread.sleep(300);
	}

	/** The hits of a query, as the service answers QueryLocalIndexServerReq. */
	static Vector query(String query) throws Exception
	{
		Vector accounts = new Vector();
		IndexServiceReqEvt evt = new IndexServiceReqEvt(null, _server.getServerId(),
			"QueryLocalIndexServerReq", query, null);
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
		waitForIndex();
		assertEquals(2, query("+((steak))").size());
		PrivServer.getPrivServer().deleteResourceFromFolder(lunch.getResourceId());
		waitForIndex();
		assertEquals("[Dinner]", names(query("+((steak))")).toString());
	}
}
