/*
 * Starts a CMapServer in this JVM through its main, using config files in a temporary folder and a
 * DirectoryAgent on a free port, then talks to it as a client. The tests cover pings, unknown
 * services, the index-server listing, and ResourceService writing, reading, listing and locking a
 * resource. Another test starts a separate server process whose directory doesn't answer and reads
 * that process's output. The send helpers wrap each call in the two-level request Hashtable that
 * the service reads.
 */
package edu.cyverix.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.HostConnectionInfo;
import edu.cyverix.server.exception.ServiceXcp;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.indexer.FindIndexServers;
import nlk.placeManager.PlaceManagerModTest;
import nlk.serverManager.CmapPingClient;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import slp.DirectoryAgent;

/**
 * The server started by its main, as a client reaches it.
 */
public class CMapServerTest
{
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();

	private static HostConnectionInfo _hci;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Binding port 0 and closing the socket yields a free port number for the server to use.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		File dir = _tmp.getRoot();
		// The agent runs on its own thread, and its port goes into server.directories, so this
		// agent is the server's directory.
		DirectoryAgent agent = new DirectoryAgent(0, null);
		new Thread(agent).start();
		FileWriter config = new FileWriter(new File(dir, "serverconfig.txt"));
		config.write("server.port=" + port + "\nserver.rootfolder="
			+ new File(dir, "root").getPath().replace('\\', '/') + "\nserver.directories=127.0.0.1:"
			+ agent.getPort() + "\n");
		config.close();
		new File(dir, "indexserverconfig.txt").createNewFile();
		// Points user.dir and user.home at the temporary folder that holds serverconfig.txt and
		// the empty indexserverconfig.txt, where main is expected to find them.
		System.setProperty("user.dir", dir.getPath());
		System.setProperty("user.home", dir.getPath());
		CMapServer.main(new String[0]);
		_hci = new HostConnectionInfo("127.0.0.1", port, 8080);
	}

	@Test
	public void answersPingsAndItsProtocol() throws Exception
	{
		assertEquals(CmapPingClient.PING_ACK, CmapPingClient.sendPing("cmapV3", _hci, 5000));
		// For an unknown service, sendRequest returns the ServiceXcp with code 0 instead of
		// throwing it, while talkToService throws it.
		assertEquals(0, ((ServiceXcp) RequestSender.sendRequest(_hci, "NoSuchService", "?", 5000))
			.getCode());
		try
		{
			RequestSender.talkToService(_hci, "NoSuchService", 5000);
			fail();
		}
		catch (ServiceXcp x)
		{
			assertEquals(0, x.getCode());
		}
		CommHelper ch = RequestSender.connect(_hci, 5000);
		// A raw line exchange over CommHelper checks the connection itself, apart from any
		// service.
		ch.sendLine("Still there?");
		assertEquals("Still here.", ch.receiveLine());
		ch.closeConnection();
	}

	/**
	 * With indexserverconfig.txt it is an index server of its directory, listed before its index
	 * service's first lookup of index servers, which finds it.
	 */
	@Test
	public void isListedAsAnIndexServer() throws Exception
	{
		// Polls for up to 10 s until FindIndexServers lists a server; the first one listed must be
		// this server, matched by port.
		for (int i = 0; i < 100 && FindIndexServers.getInstance().numIndexServers() == 0; i++)
			Thread.sleep(100);
		assertEquals(_hci.getPort(), FindIndexServers.getInstance().getIndexServer(0).getPortNumber());
	}

	/** A server whose only directory doesn't answer starts all the same and names it. */
	@Test
	public void startsWhenItsDirectoryDoesNotAnswer() throws Exception
	{
		File dir = _tmp.newFolder("alone");
		// Two separate free ports: one for the server and one that nothing listens on, used as the
		// directory's address.
		String directory = "127.0.0.1:" + PlaceManagerModTest.freePort();
		Process p = PlaceManagerModTest.startServer(dir, PlaceManagerModTest.freePort(),
			"server.directories=" + directory + "\n");
		try
		{
			File out = new File(dir, "out.txt");
			// Polls out.txt for up to 10 s; a match at an index above 0 means text comes before "
			// listening on ", and the log must also name the directory that doesn't answer.
			for (int i = 0; i < 100 && readAll(out).indexOf(" listening on ") < 0; i++)
				Thread.sleep(100);
			assertTrue(readAll(out).indexOf(" listening on ") > 0);
			assertTrue(readAll(out).indexOf("directory " + directory + " doesn't answer") >= 0);
		}
		finally
		{
			// Runs in finally so the child process is ended and reaped even when an assertion
			// fails.
			p.destroy();
			p.waitFor();
		}
	}

	private static String readAll(File file) throws Exception
	{
		return new String(java.nio.file.Files.readAllBytes(file.toPath()));
	}

	/** A two-part map written in one session, read back, listed, locked and unlocked. */
	@Test
	public void storesResourcesAndLocksThem() throws Exception
	{
		// Two client ids: a takes the lock, and b is refused with code 30 when it locks or
		// deletes, until a releases the lock.
		ObjectId a = new ObjectId(), b = new ObjectId();
		ObjectId root = ((ResourceInfo) send(a, "getRootFolderInfo", null, null)).getResourceId();
		ResourceInfo ri = new ResourceInfo("Trip", "", "me", "me", new MIMEType("x-cmap", "x-storable"));
		byte[] cmap = "the map".getBytes(), owl = "the ontology".getBytes();

		// One connection carries the whole write session: the token from beginWritingResource goes
		// with each part and with doneWritingResource.
		CommHelper ch = RequestSender.connect(_hci, 5000);
		ObjectId token = (ObjectId) send(ch, a, "beginWritingResource", "folder.id", root, "resource.info", ri);
		send(ch, a, "writePart", "token.id", token, "part.name", "cmap", "content.type", "x-cmap", "data", cmap);
		send(ch, a, "writePart", "token.id", token, "part.name", "owl", "content.type", "text/plain", "data", owl);
		send(ch, a, "doneWritingResource", "token.id", token, null, null);
		ch.closeConnection();

		// readResource returns two tables keyed by part name: the first holds the bytes and the
		// second the content types.
		Hashtable[] read = (Hashtable[]) send(a, "readResource", "resource.id", ri.getResourceId());
		assertArrayEquals(cmap, (byte[]) read[0].get("cmap"));
		assertArrayEquals(owl, (byte[]) read[0].get("owl"));
		assertEquals("text/plain", read[1].get("owl"));
		Vector toc = (Vector) send(a, "getFolderTOC", "folder.id", root);
		assertEquals(ri.getResourceId(), ((ResourceInfo) toc.elementAt(0)).getResourceId());

		LockToken lock = (LockToken) send(a, "getResourceLock", "resource.id", ri.getResourceId());
		assertEquals(30, ((ResioXcp) send(b, "getResourceLock", "resource.id", ri.getResourceId())).getCode());
		assertEquals(30, ((ResioXcp) send(b, "deleteResource", "resource.id", ri.getResourceId())).getCode());
		send(a, "releaseResourceLock", "lock.token", lock);
		assertTrue(send(b, "getResourceLock", "resource.id", ri.getResourceId()) instanceof LockToken);
	}

	/**
	 * Opens a connection for each call and closes it in finally; it passes a single key/value
	 * pair, and a null key sends the function name alone.
	 */
	private static Object send(ObjectId client, String function, String key, Object value)
		throws Exception
	{
		CommHelper ch = RequestSender.connect(_hci, 5000);
		try
		{
			return send(ch, client, function, key, value, null, null);
		}
		finally
		{
			ch.closeConnection();
		}
	}

	private static Object send(CommHelper ch, ObjectId client, String function, Object... keysAndValues)
		throws Exception
	{
		Hashtable param = new Hashtable(), request = new Hashtable();
		param.put("function.name", function);
		// Arguments come in key/value pairs, and a null key skips its pair; this lets the helper
		// above pass two empty pairs.
		for (int i = 0; i < keysAndValues.length; i += 2)
			if (keysAndValues[i] != null)
				param.put(keysAndValues[i], keysAndValues[i + 1]);
		// The request holds client.id and service.param, and function.name inside service.param
		// picks the ResourceService call.
		request.put("client.id", client);
		request.put("service.param", param);
		return RequestSender.processServiceRequest(ch, "ResourceService", request);
	}
}
