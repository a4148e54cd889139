/*
 * Starts a full server from a settings file and an accounts file written to the temporary folder,
 * with its SMTP port pointing at a test SMTP server bound to loopback. The test then sends
 * requestPasswordsViaEmail requests to the server's ResourceService through RequestHandler and
 * checks both the reply and the mail that arrives.
 */
package nlk.serverManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cyverix.server.CMapServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Hashtable;

import nlk.base.AccountManagerInfo;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.placeManager.PlaceManagerModTest;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.resio.ResourceService;
import nlk.util.ServerList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * A client asks a server to mail the passwords of an account (what the login dialog's "email
 * password" sends); the server's SMTP server is on loopback.
 */
public class PasswordMailerTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void theServerMailsThePasswordsOfTheAccountsAsked() throws Exception
	{
		// Both ports come from PlaceManagerModTest.freePort; the settings file gives the server
		// its port, root folder, name and SMTP port.
		int smtpPort = PlaceManagerModTest.freePort(), port = PlaceManagerModTest.freePort();
		Wiser smtp = new Wiser(smtpPort);
		smtp.getServer().setBindAddress(InetAddress.getLoopbackAddress());
		smtp.start();
		File dir = _tmp.getRoot();
		FileWriter w = new FileWriter(new File(dir, "serverconfig.txt"));
		w.write("server.port=" + port + "\nserver.rootfolder=" + new File(dir, "root").getPath().replace('\\', '/')
			+ "\nserver.name=Lab\nmail.smtp.port=" + smtpPort + "\n");
		w.close();
		w = new FileWriter(new File(dir, "accounts.txt"));
		// The accounts file lists two accounts, one per line, under a header line; only the first
		// line adds a full name.
		w.write("# account password email name\nann s3cret ann@localhost Ann Lee\nbob pw bob@localhost\n");
		w.close();
		// Both files are written before user.dir and user.home point at their folder, and both
		// properties are set before the server starts.
		System.setProperty("user.dir", dir.getPath());
		System.setProperty("user.home", dir.getPath());
		CMapServer.main(new String[0]);
		ObjectId serverId = PrivServer.getPrivServer().getServerId();
		// The server is added to the ServerList under its own id so that sendServerRequest can
		// reach it.
		ServerList.getServerList().put(serverId, new ServerInfo("Lab", "Lab", "localhost",
			"127.0.0.1", port, serverId.toString(), null, "cmapV3"), false);
		try
		{
			Hashtable param = new Hashtable();
			param.put("function.name", "requestPasswordsViaEmail");
			// The request gives only a full name and a reply address; the reply maps each matched
			// account to the address it was mailed to, here a single account, and the mail body
			// carries that account's password.
			param.put("account.manager.info", new AccountManagerInfo("Ann Lee", "", "nobody@localhost"));
			Hashtable mailed = (Hashtable) RequestHandler.sendServerRequest(serverId,
				ResourceService.SERVICE_NAME, param);
			assertEquals("ann@localhost", mailed.get("ann"));
			assertEquals(1, mailed.size());
			WiserMessage mail = (WiserMessage) smtp.getMessages().get(0);
			assertEquals("ann@localhost", mail.getEnvelopeReceiver());
			assertTrue(((String) mail.getMimeMessage().getContent()).indexOf("Password: s3cret") >= 0);

			// A request naming an account that the file does not list gets an empty table back.
			param.put("account.manager.info", new AccountManagerInfo("", "carl", ""));
			assertTrue(((Hashtable) RequestHandler.sendServerRequest(serverId,
				ResourceService.SERVICE_NAME, param)).isEmpty());
		}
		finally
		{
			// The SMTP server is stopped even when an assertion fails.
			smtp.stop();
		}
	}
}
