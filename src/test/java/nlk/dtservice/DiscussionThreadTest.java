/*
 * Starts a whole server in this process from a config file in a temporary folder, registers it in
 * the client's ServerList under the id it reports, and drives one discussion thread through the
 * proxy that ServiceProxyCreator returns. The steps run in order on the same thread: create twice,
 * add a user with mail for each message, post a message with an attachment, change the properties,
 * read headers and the full message back, then wait for the notification Wiser received. Replacing
 * the root folder's ACL then makes the same post fail, while LocalDTProxy still reads for the
 * first user and refuses another. The finally block removes the server entry and stops the SMTP
 * server even when an assertion fails.
 */
package nlk.dtservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.server.CMapServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import nlk.acl.AclImpl;
import nlk.acl.NewCmapACLManager;
import nlk.acl.PrincipalImpl;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.dtservice.client.LocalDTProxy;
import nlk.dtservice.client.ServiceProxyCreator;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.dtservice.event.DTServiceRequestRepEvt;
import nlk.dtservice.notifier.Notifier;
import nlk.dtservice.utils.Utils;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.util.ServerList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * A discussion thread of the server started by its main, used by a client through its proxy and
 * in the server's process through LocalDTProxy; notifications go to an SMTP server on loopback.
 */
public class DiscussionThreadTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void postsReadsAndNotifies() throws Exception
	{
		// Both ports are asked of the system so the test needs no fixed port.
		int smtpPort = freePort(), port = freePort();
		Wiser smtp = new Wiser(smtpPort);
		smtp.getServer().setBindAddress(InetAddress.getLoopbackAddress());
		smtp.start();
		File dir = _tmp.getRoot();
		FileWriter config = new FileWriter(new File(dir, "serverconfig.txt"));
		// Backslashes become slashes because in a properties-style file a backslash starts an
		// escape, which would garble a Windows path.
		config.write("server.port=" + port + "\nserver.rootfolder=" + new File(dir, "root").getPath().replace('\\', '/')
			+ "\nmail.smtp.port=" + smtpPort + "\ndt.mailbox.format=mbox\n");
		config.close();
		// Set before main runs, pointing the working and home folders at the temporary folder that
		// holds the config.
		System.setProperty("user.dir", dir.getPath());
		System.setProperty("user.home", dir.getPath());
		CMapServer.main(new String[0]);
		ObjectId serverId = PrivServer.getPrivServer().getServerId();
		ObjectId root = PrivServer.getPrivServer().getRootFolderId();
		// Registers the server at loopback and the configured port under its own id, so the proxy
		// built from the resource info reaches it.
		ServerList.getServerList().put(serverId, new ServerInfo("S", "S", "localhost", "127.0.0.1",
			port, serverId.toString(), null, "cmapV3"), false);
		try
		{
			ResourceInfo ri = Utils.newDTResourceInfo("Trip talk", "ann");
			ri.cacheServerId(serverId);
			ri.cacheProjectId(root);
			DiscussionThread dt = ServiceProxyCreator.createProxy(null, null, ri, "ann", null, null, null, false);
			assertEquals(Boolean.TRUE, dt.create(new DTProperties("Trip talk", "", "ann")));
			try
			{
				// Creating the same thread again must throw, with the resource id as its
				// information.
				dt.create(new DTProperties("Trip talk", "", "ann"));
				fail();
			}
			catch (GenericXcp x)
			{
				assertEquals(ri.getResourceId().toString(), x.getInformation());
			}
			dt.addUser("ann", "ann@localhost");
			dt.setUserEMailNotification("ann", new Integer(Notifier.EACH_MESSAGE));
			DTMessage message = new DTMessage("Hello", "ann", "first\nmessage");
			message.addAttachment("a.bin", new byte[] { 0, 1, 2, -1 });
			String id = dt.postMessage(message);
			dt.setProperties(new DTProperties("Trip", "the trip", "ann"));
			assertEquals("the trip", dt.getProperties().getDescription());

			DTMessage header = (DTMessage) dt.getHeaders().elementAt(0);
			assertEquals("Hello", header.getSubject());
			// Headers carry subject and attachment names but no text; getMessage fetches the text
			// and the attachment bytes.
			assertNull(header.getText());
			assertEquals("a.bin", header.getAttachmentNames().elementAt(0));
			DTMessage read = dt.getMessage(id, Boolean.TRUE);
			assertEquals("first\nmessage", read.getText().replaceAll("\r\n", "\n"));
			assertArrayEquals(new byte[] { 0, 1, 2, -1 }, read.getAttachment("a.bin"));
			assertEquals(new Vector(java.util.Collections.singleton("ann")), dt.getUsers());

			for (int i = 0; i < 100 && smtp.getMessages().isEmpty(); i++)
				Thread.sleep(100);
			WiserMessage mail = (WiserMessage) smtp.getMessages().get(0);
			assertEquals("ann@localhost", mail.getEnvelopeReceiver());
			// The subject keeps the first name because the mail was sent on posting, before
			// setProperties renamed the thread.
			assertEquals("New Message arrived to DT: Trip talk", mail.getMimeMessage().getSubject());

			// Once the root's ACL is replaced with this one, the same post is refused with
			// PERMISSION_DENIED.
			NewCmapACLManager.setAcl(root, new AclImpl(new PrincipalImpl("ann")));
			try
			{
				dt.postMessage(message);
				fail();
			}
			catch (GenericXcp x)
			{
				assertEquals(NewCmapACLManager.PERMISSION_DENIED, x.getCode());
			}
			LocalDTProxy local = new LocalDTProxy();
			assertEquals(1, local.getDiscussionThread(null, root, ri.getResourceId().toString(), "ann")
				.getHeaders().size());
			try
			{
				local.getDiscussionThread(null, root, ri.getResourceId().toString(), "eve").getHeaders();
				fail();
			}
			catch (GenericXcp x)
			{
				assertEquals(NewCmapACLManager.PERMISSION_DENIED, x.getCode());
			}
			// a function of "get" outside the service's list is refused before the thread is used
			assertEquals(6, ((DTServiceRequestRepEvt) RequestHandler.sendServerRequest(serverId,
				DiscussionThreadService.SERVICE_NAME, new DTServiceRequestEvt(null, null, serverId,
				"getState", root, ri)))._exception.getCode());
		}
		finally
		{
			// Runs whether or not the test passed, so the shared server list and the SMTP port
			// don't carry over to other tests.
			ServerList.getServerList().remove(serverId);
			smtp.stop();
		}
	}

	private static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
