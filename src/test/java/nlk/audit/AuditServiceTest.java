package nlk.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.CoreDialog;
import core.event.MenuItemChosenEvt;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.HostConnectionInfo;
import edu.cyverix.server.CMapServer;
import edu.cyverix.server.exception.ServiceXcp;
import edu.cyverix.utils.AppSettingsImpl;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ServiceRequest;
import nlk.util.ServerList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * The audit service of a server started with audit.svn.enabled and audit.log.enabled, its root
 * folder a working copy of a file:// repository, and the client's AuditMod that shows versions.
 */
public class AuditServiceTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/**
	 * Set by configure to the chosen port; save, send and askAudit all connect through it.
	 */
	private HostConnectionInfo _hci;

	/**
	 * The one client id sent with every request of a test.
	 */
	private ObjectId _client = new ObjectId();

	@Test
	public void versionsEachSaveRestoresAndTracesIt() throws Exception
	{
		File root = new File(_tmp.getRoot(), "root");
		configure(root, "audit.svn.enabled=true\naudit.log.enabled=true\naudit.log.output.read=true\n");
		FSRepositoryFactory.setup();
		SVNClientManager svn = SVNClientManager.newInstance();
		svn.getUpdateClient().doCheckout(SVNRepositoryFactory.createLocalRepository(
			_tmp.newFolder("repo"), true, false), root, SVNRevision.HEAD, SVNRevision.HEAD,
			SVNDepth.INFINITY, false);
		// PrivServer is opened directly, before the server runs, to create the folder Sub, and it
		// is closed before the server starts.
		PrivServer before = PrivServer.open(new AppSettingsImpl("serverconfig.txt"), true);
		before.createFolder(before.getRootFolderId(), new ResourceInfo("Sub", "", "me", "me",
			new MIMEType("x-nlk-project", "x-binary")), new Hashtable());
		before.close();
		// notes.txt is written straight to disk, outside the server; it is checked later for a
		// commit.
		Files.write(new File(root, "notes.txt").toPath(), "copied in by hand".getBytes());
		CMapServer.main(new String[0]);
		// The start time for the wait on the read copy below.
		long started = System.currentTimeMillis();

		ResourceInfo ri = new ResourceInfo("Trip", "", "me", "ann", new MIMEType("x-cmap", "x-storable"));
		save(ri, "first");
		save(ri, "second");
		// Two saves give two versions. The element at index 1 is the first save's version, with
		// the id suffix ,v1, a name starting with a dot, and author ann.
		Vector versions = (Vector) askAudit(AuditService.GET_RESOURCE_VERSIONS, ri.getResourceId());
		assertEquals(2, versions.size());
		ResourceInfo first = (ResourceInfo) versions.elementAt(1);
		assertEquals(ri.getResourceId() + ",v1", first.getResourceId().toString());
		assertEquals(".Trip,v1", first.getResourceName());
		assertEquals("ann", first.getResourceAuthor());
		JTable table = showVersionsInTheClient(ri.getResourceId());
		assertEquals(2, table.getRowCount());
		assertEquals("Trip", table.getValueAt(1, 1));

		// Reading by the version id returns the first save's cmap part and leaves a copy under the
		// version's file name in the root folder.
		Hashtable[] read = (Hashtable[]) send(null, "readResource", "resource.id", first.getResourceId());
		assertEquals("first", new String((byte[]) read[0].get("cmap")));
		File copy = new File(root, first.getFilename());
		assertTrue(copy.exists());
		// Polls every 500 ms, up to 30 s from the start. The copy must be gone, but not before 19
		// s after the start, so it is removed later and not at once.
		while (copy.exists() && System.currentTimeMillis() - started < 30000)
			Thread.sleep(500);
		assertTrue(System.currentTimeMillis() - started >= 19000 && !copy.exists());

		// A working-copy revision above 0 means the folder made before the start was committed.
		assertTrue(svn.getWCClient().doInfo(new File(root, "Sub"), SVNRevision.UNDEFINED).getRevision().getNumber() > 0);
		// a file that the project holds no metadata for is committed too
		assertTrue(svn.getWCClient().doInfo(new File(root, "notes.txt"), SVNRevision.UNDEFINED).getRevision().getNumber() > 0);
		// The log file is in user.dir. The pattern needs a resourceReplaced event for the map and
		// requires the document to close right after the last event.
		String log = new String(Files.readAllBytes(new File(_tmp.getRoot(), "auditlog.xml").toPath()));
		assertTrue(log.matches("(?s).*type=\"resourceReplaced\".*resource=\"" + ri.getResourceId()
			+ "\"><res-meta>.*</event>\n</auditlog>"));

		// a map that holds the version's file name is not served as the version
		save(new ResourceInfo(first.getResourceName(), "", "me", "bob", new MIMEType("x-cmap", "x-storable")), "bob's");
		// Once a map named like the version's file is saved, reading the version id gets a
		// ResioXcp back as the reply.
		assertTrue(send(null, "readResource", "resource.id", first.getResourceId()) instanceof ResioXcp);
	}

	/** The table that AuditMod shows for the item "versions" of the Views window's popup. */
	private JTable showVersionsInTheClient(ObjectId resourceId) throws Exception
	{
		// The client core reads the same settings file through AppSettingsImpl.
		Core core = new Core(new AppSettingsImpl("serverconfig.txt"));
		core.loadModules(new String[] { AuditMod.class.getName() });
		ViewNodeSelectedEvt selected = new ViewNodeSelectedEvt();
		selected._resourceInfo = (ResourceInfo) send(null, "getResourceInfo", "resource.id", resourceId);
		ObjectId serverId = selected._resourceInfo.getCachedServerId();
		// The server is put in the client's server list under the id cached on the resource, at
		// the port from _hci, so the AuditMod request reaches it.
		ServerList.getServerList().put(serverId, new ServerInfo("s", "", "localhost", "127.0.0.1",
			_hci.getPort(), serverId.toString(), null, null), false);
		// The selection event is posted before the popup item, so the item has a selected resource
		// to act on.
		core.postModuleEvt(selected);
		core.createPopup(null, null, "FolderBrowserWndPopup", null).postMenuItemEvt(AuditMod.VERSIONS_ITEM, new MenuItemChosenEvt());
		// The first visible CoreDialog is taken as the versions window, and its first content
		// component is the scroll pane holding the table. The method returns null if none is
		// showing.
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof CoreDialog && windows[i].isVisible())
				return (JTable) ((JScrollPane) ((CoreDialog) windows[i]).getContentPane().getComponent(0))
					.getViewport().getView();
		return null;
	}

	@Test
	public void startsWithSvnDisabledAndAnswersItsRequests() throws Exception
	{
		configure(new File(_tmp.getRoot(), "root"), "audit.svn.enabled=false\n");
		CMapServer server = new CMapServer(new AppSettingsImpl("serverconfig.txt"), true, 0);
		try
		{
			// The audit service still runs with svn off.
			assertTrue(server.getNamesOfRunningServices().contains(AuditService.SERVICE_NAME));
			AuditService audit = (AuditService) server.getService(AuditService.SERVICE_NAME);
			Hashtable param = new Hashtable();
			param.put("function.name", AuditService.GET_RESOURCE_VERSIONS);
			param.put("resource.id", new ObjectId());
			// With svn off, versions of any id are an empty Vector and restore gives a ResioXcp
			// with code 49. The same call sent as a ServiceRequestEvt is answered with a
			// ServiceRequestRepEvt that carries a ServiceXcp with code 1.
			assertEquals(new Vector(), audit.requestToService(request(param), false));
			param.put("function.name", "restore");
			assertEquals(49, ((ResioXcp) audit.requestToService(request(param), false)).getCode());
			ServiceRequestEvt evt = new ServiceRequestEvt(null, null, null, AuditService.SERVICE_NAME, "restore");
			assertEquals(1, ((ServiceXcp) ((ServiceRequestRepEvt) audit.requestToService(request(evt),
				false))._exception).getCode());
		}
		finally
		{
			server.shutdown();
		}
	}

	private void configure(File root, String audit) throws Exception
	{
		// Port 0 makes the system pick a free port; the socket is closed and the port is written
		// into the config.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		FileWriter config = new FileWriter(_tmp.newFile("serverconfig.txt"));
		// Backslashes become slashes, so the path carries none into the key=value file.
		config.write("server.port=" + port + "\nserver.rootfolder=" + root.getPath().replace('\\', '/')
			+ "\n" + audit);
		config.close();
		System.setProperty("user.dir", _tmp.getRoot().getPath());
		System.setProperty("user.home", _tmp.getRoot().getPath());
		_hci = new HostConnectionInfo("127.0.0.1", port, 8080);
	}

	private ServiceRequest request(java.io.Serializable param)
	{
		// Wraps a parameter with this test's client id, an empty Vector and two empty strings.
		return new ServiceRequest(_client, new Vector(), "", "", param);
	}

	private Object askAudit(String function, ObjectId resourceId) throws Exception
	{
		Hashtable param = new Hashtable();
		param.put("function.name", function);
		param.put("resource.id", resourceId);
		return RequestSender.sendRequest(_hci, AuditService.SERVICE_NAME, request(param), 10000);
	}

	private void save(ResourceInfo ri, String content) throws Exception
	{
		// Writing a resource takes three calls on one connection. beginWritingResource in the root
		// folder returns a token, writePart sends the cmap bytes under that token, and
		// doneWritingResource ends the write.
		ObjectId root = ((ResourceInfo) send(null, "getRootFolderInfo", null, null)).getResourceId();
		CommHelper ch = RequestSender.connect(_hci, 5000);
		ObjectId token = (ObjectId) send(ch, "beginWritingResource", "folder.id", root, "resource.info", ri);
		send(ch, "writePart", "token.id", token, "part.name", "cmap", "content.type", "x-cmap", "data", content.getBytes());
		send(ch, "doneWritingResource", "token.id", token);
		ch.closeConnection();
	}

	/**
	 * Arguments come as key, value pairs, and a null key skips its pair, as getRootFolderInfo
	 * uses. A given connection is reused and left for the caller to close; otherwise a new one is
	 * opened and closed here.
	 */
	private Object send(CommHelper ch, String function, Object... keysAndValues) throws Exception
	{
		Hashtable param = new Hashtable(), request = new Hashtable();
		param.put("function.name", function);
		for (int i = 0; i < keysAndValues.length; i += 2)
			if (keysAndValues[i] != null)
				param.put(keysAndValues[i], keysAndValues[i + 1]);
		request.put("client.id", _client);
		request.put("service.param", param);
		if (ch != null)
			return RequestSender.processServiceRequest(ch, "ResourceService", request);
		ch = RequestSender.connect(_hci, 5000);
		try
		{
			return RequestSender.processServiceRequest(ch, "ResourceService", request);
		}
		finally
		{
			ch.closeConnection();
		}
	}
}
