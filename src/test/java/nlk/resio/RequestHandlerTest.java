/*
 * Runs a CMapServer in this JVM and reaches its resource and ping services through RequestHandler,
 * which finds the server by its id in the shared ServerList; unknown functions and unknown servers
 * fail with their error codes. The other two tests open a PrivServer on a temporary root and write
 * parts in sessions: a token from beginWritingResource, writePart calls, then doneWritingResource.
 * They show which serialized classes can be read back, and what is left when a session deletes
 * every part of a map.
 */
package nlk.resio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cyverix.server.CMapServer;
import edu.cyverix.utils.AppSettings;

import java.io.InvalidClassException;
import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ConceptMap;
import nlk.base.ConceptMapTest;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.SerByteArray;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.serverManager.CmapPingClient;
import nlk.util.ServerList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.quadenia.util.UniqueId;

/**
 * A client reaches a server of the ServerList by its id.
 */
public class RequestHandlerTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void reachesAServerByItsId() throws Exception
	{
		// Settings backed by a Hashtable through an anonymous AppSettings.
		final Hashtable values = new Hashtable();
		values.put("server.rootfolder", _tmp.newFolder("root").getPath());
		System.setProperty("user.dir", _tmp.getRoot().getPath()); // the index server's settings
		CMapServer server = new CMapServer(new AppSettings()
			{
				public Object get(Object key) { return values.get(key); }
				public void put(Object key, Serializable value) { values.put(key, value); }
				public String getWorkingDirectory() { return _tmp.getRoot().getPath(); }
			}, true, 0);
		server.startProjectManager();
		ObjectId id = server.getServerId();
		try
		{
			// RequestHandler looks servers up in this list by id; the entry is removed in finally
			// because the list is shared.
			ServerList.getServerList().put(id, new ServerInfo("S", "S", "localhost", "127.0.0.1",
				server.getPort(), id.toString(), null, "cmapV3"), false);
			Hashtable param = new Hashtable();
			param.put("function.name", "getRootFolderInfo");
			ResourceInfo root = (ResourceInfo) RequestHandler.sendServerRequest(id,
				ResourceService.SERVICE_NAME, param);
			// The answer's resource id is compared with the private server's root folder id.
			assertEquals(PrivServer.getPrivServer().getRootFolderId(), root.getResourceId());
			// An unknown function name fails with a GenericXcp of code 1.
			param.put("function.name", "noSuchFunction");
			try
			{
				RequestHandler.sendServerRequest(id, ResourceService.SERVICE_NAME, param);
				fail();
			}
			catch (edu.cyverix.exception.GenericXcp x)
			{
				assertEquals(1, x.getCode());
			}
			edu.cyverix.io.CommHelper ch = RequestHandler.talkToService(id,
				CmapPingClient.PING_SERVICE_NAME);
			ch.sendLine(CmapPingClient.PING_REQUEST + ":cmapV3://");
			assertEquals(CmapPingClient.PING_ACK, ch.receiveObject());
			ch.closeConnection();
			try
			{
				// An id missing from the ServerList fails with UNKNOWN_SERVER before any
				// connection is made.
				RequestHandler.talkToService(new ObjectId("unknown"), "PingService");
				fail();
			}
			catch (ResioXcp x)
			{
				assertEquals(RequestHandler.UNKNOWN_SERVER, x.getCode());
			}
		}
		finally
		{
			ServerList.getServerList().remove(id);
			server.shutdown();
		}
	}

	private PrivServer open() throws Exception
	{
		// Call once per test: a second newFolder("root") in the same temporary folder would fail.
		final Hashtable values = new Hashtable();
		values.put("server.rootfolder", _tmp.newFolder("root").getPath());
		return PrivServer.open(new AppSettings()
			{
				public Object get(Object key) { return values.get(key); }
				public void put(Object key, Serializable value) { values.put(key, value); }
				public String getWorkingDirectory() { return _tmp.getRoot().getPath(); }
			}, true);
	}

	/** A map's part reads back as the map; an object of a class from elsewhere is refused. */
	@Test
	public void readsOnlyTheProgramsClasses() throws Exception
	{
		PrivServer ps = open();
		ObjectId root = ps.getRootFolderId();
		ResourceInfo ri = new ResourceInfo("map", "", "ann", "ann", new MIMEType("x-cmap", "x-storable"));
		// Each session starts with a token, writes parts under it, and ends with
		// doneWritingResource.
		ObjectId token = ps.beginWritingResource(root, ri, null);
		ps.writePart(token, "cmap", "application/x-java-serialized-object",
			new SerByteArray(ConceptMapTest.sampleMap()).getSerializedObjectData());
		ps.doneWritingResource(token, null, new Hashtable());
		// A serialized ConceptMap reads back as a map.
		assertTrue(ps.getResourceReader(root, ri.getResourceId()).readResource() instanceof ConceptMap);
		// The same resource is rewritten with a UniqueId object, which readResource refuses with
		// an InvalidClassException.
		token = ps.beginWritingResource(root, ri, null);
		ps.writePart(token, "cmap", "application/x-java-serialized-object",
			new SerByteArray(new UniqueId()).getSerializedObjectData());
		ps.doneWritingResource(token, null, new Hashtable());
		try
		{
			ps.getResourceReader(root, ri.getResourceId()).readResource();
			fail();
		}
		catch (InvalidClassException refused)
		{
		}
	}

	/** A session that deletes every part of a map leaves the map an empty "cmap" part. */
	@Test
	public void deletingEveryPartLeavesAnEmptyCmapPart() throws Exception
	{
		PrivServer ps = open();
		ResourceInfo ri = new ResourceInfo("map", "", "ann", "ann", new MIMEType("x-cmap", "x-storable"));
		ObjectId token = ps.beginWritingResource(ps.getRootFolderId(), ri, null);
		ps.writePart(token, "cmap", "text/plain", new byte[] {1});
		ps.writePart(token, "owl", "text/xml", new byte[] {2});
		ps.doneWritingResource(token, null, new Hashtable());
		// The part table names both stored parts; the second session writes nothing and passes
		// this table when it ends.
		Hashtable parts = new Hashtable();
		parts.put("cmap", "cmap");
		parts.put("owl", "owl");
		token = ps.beginWritingResource(ps.getRootFolderId(), ri, null);
		ps.doneWritingResource(token, parts, new Hashtable());
		// readResource returns an array whose first element is the table of parts; only cmap is
		// left, with zero bytes.
		parts = ps.readResource(ri.getResourceId(), null, new Hashtable())[0];
		assertEquals(1, parts.size());
		assertEquals(0, ((byte[]) parts.get("cmap")).length);
	}
}
