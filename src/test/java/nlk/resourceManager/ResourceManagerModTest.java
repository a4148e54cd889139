/*
 * Drives the resource manager and viewer factory modules, loaded into a Core, against a local
 * server whose root folder, home and working directories lie in a temporary folder made for each
 * test. Before each test, loadTheModules starts that server, registers it in the ServerList and
 * loads the modules; afterwards, stop shuts the server down. Requests go either as events through
 * ask, which waits for the matching reply event, or as direct calls on the module that rm()
 * returns. The tests exercise part writers and readers, access lists and the log-in dialog through
 * NotesPart and the answerLogIn thread.
 */
package nlk.resourceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.base.Core;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.InvalidClassException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.acl.NewCmapACLManager;
import nlk.acl.PrincipalImpl;
import nlk.base.ConceptMap;
import nlk.base.ConceptMapTest;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartReader;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.ResourceInfo;
import nlk.base.SerByteArray;
import nlk.basic.AccountPasswordDialog;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LocalServer;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.resourceViewers.ResourceViewerWnd;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.FileSystemEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.quadenia.util.UniqueId;

/**
 * The resource manager and the viewer factory, loaded by a Core, on My Cmaps in a temporary
 * folder.
 */
public class ResourceManagerModTest
{
    /**
     * Gives each test a fresh folder, so the server root and settings never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private LocalServer _server;
    private Core _core;
    /**
     * _sid is the local server's id, which every request names; _root is the id of its root
     * folder, the parent of the folders and files the tests make.
     */
    private ObjectId _sid, _root;

    /**
     * Opens My Cmaps in a temporary folder, as the place manager does at the client's start,
     * with the settings there.
     */
    public static LocalServer startMyCmaps(TemporaryFolder tmp) throws Exception
    {
        // Both properties point at fresh subfolders of the temporary folder and are set before any
        // settings object is created.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        System.setProperty("user.dir", tmp.newFolder("dir").getPath());
        // The root folder goes in through a new CMapSettings and is read back through the shared
        // getCMapSettings() object that the server is built from, so the server keeps its
        // resources under root.
        new CMapSettings().put("server.rootfolder", tmp.newFolder("root").getPath());
        LocalServer server = new LocalServer(CMapSettings.getCMapSettings());
        server.startProjectManager();
        ObjectId sid = server.getServerId();
        // Registering the server in the ServerList under its own id lets requests that name sid be
        // routed to it; the service test shows that a request to an id not in the list fails.
        ServerList.getServerList().put(sid, new ServerInfo("My CMaps", "", "localhost",
            "127.0.0.1", server.getPort(), sid.toString(), null, "cmapV3"), true);
        return server;
    }

    @Before
    public void loadTheModules() throws Exception
    {
        // The server is started first, and the root folder id is then read from the PrivServer
        // singleton that startMyCmaps set up.
        _server = startMyCmaps(_tmp);
        _sid = _server.getServerId();
        _root = PrivServer.getPrivServer().getRootFolderId();
        // The Core is built on the same shared settings as the server; it loads the resource
        // manager by its class name and the viewer factory by a plain string.
        _core = new Core(CMapSettings.getCMapSettings());
        _core.loadModules(new String[] {ResourceManagerMod.class.getName(),
                                        "nlk.resourceViewers.ResourceViewerFactoryMod"});
    }

    @After
    public void stop()
    {
        // Shutting the server down after each test means each test runs against its own server.
        _server.shutdown();
    }

    /**
     * Posts the request through an EventSynchronizer and waits for an event that matches the reply
     * template, up to the synchronizer's timeout, then returns that reply; the caller casts it to
     * the template's type.
     */
    public static ModuleEvt ask(Core core, ModuleEvt request, ModuleEvt replyTemplate) throws Exception
    {
        EventSynchronizer sync = new EventSynchronizer(core, null);
        sync.addEventToPost(request);
        sync.addExpectedReplyEvent(replyTemplate);
        sync.setTimeout(10);
        sync.go(0L, 17);
        return sync.getReplyEvent();
    }

    /**
     * Gives the loaded ResourceManagerMod for direct calls, which return their results or throw,
     * rather than replying with events.
     */
    private ResourceManagerMod rm() throws Exception
    {
        return (ResourceManagerMod)_core.getModule(ResourceManagerMod.class.getName());
    }

    /** A part writer and reader of the "notes" part of maps. */
    public static class NotesPart implements PartWriter, PartReader
    {
        /**
         * Holds the text that readData got, so a test can check that the part went through both a
         * save and a read.
         */
        String _read;
        /**
         * Writes a single part named notes, of type text/plain, whatever map is being saved.
         */
        public Vector getData(Object obj, Hashtable params)
        {
            Vector v = new Vector();
            v.add(new PartWriterData("notes", "text/plain", "about Bob"));
            return v;
        }
        /**
         * Reads the stream registered under notes as UTF-8; the method declares no checked
         * exceptions, so a read failure is rethrown wrapped in a RuntimeException.
         */
        public void readData(ConceptMap cmap, Hashtable readers)
        {
            try
            {
                _read = new String(((java.io.InputStream)readers.get("notes")).readAllBytes(), "UTF-8");
            }
            catch (Exception xcp)
            {
                throw new RuntimeException(xcp);
            }
        }
    }

    /**
     * A folder made with CreateFolderEvt holds a map saved with SaveResourceEvt; its reader
     * gives the map back, with the part of the registered part writer read by the reader.
     */
    @Test
    public void aFolderIsMadeAndAMapSavedInItReadsBack() throws Exception
    {
        // Asks for a folder named Trips under the root; on success the reply carries no exception,
        // and its ResourceInfo gives the new folder's id, which then serves as the parent of the
        // map.
        CreateFolderRepEvt folder = (CreateFolderRepEvt)ask(_core, new CreateFolderEvt(null, _sid,
            _root, "Trips", "", "ann", "ann", null, "guest", "guest", null), new CreateFolderRepEvt());
        assertNull(folder._exception);
        assertTrue(new File(PrivServer.getPrivServer().getRootFolderPath(), "Trips").isDirectory());
        ObjectId fid = folder._resourceInfo.getResourceId();

        NotesPart notes = new NotesPart();
        // Both registrations are posted before the save and the read, under the same MIME type as
        // the map's ResourceInfo, so the writer adds the notes part when saving and the reader
        // receives it when reading.
        _core.postModuleEvt(new PartWriterRegistrationEvt(null, "x-cmap/x-storable", notes, "test", 1));
        _core.postModuleEvt(new PartReaderRegistrationEvt(null, "x-cmap/x-storable", notes, "test",
                                                          null, 1));
        ResourceInfo ri = new ResourceInfo("Bob", "", "ann", "ann", new MIMEType("x-cmap", "x-storable"));
        // Saves the sample map into the new folder; the same ResourceInfo object later names the
        // map to read back.
        SaveResourceRepEvt saved = (SaveResourceRepEvt)ask(_core, new SaveResourceEvt(null, _sid,
            fid, ri, "guest", "guest", ConceptMapTest.sampleMap(), null), new SaveResourceRepEvt());
        assertNull(saved._exception);
        // The new folder holds only the map, so the map is the first entry of the folder's table
        // of contents.
        assertEquals("Bob", ((ResourceInfo)rm().getFolderTOC(_sid, fid).firstElement()).getResourceName());

        GetResourceReaderRepEvt reader = (GetResourceReaderRepEvt)ask(_core, new GetResourceReaderEvt(
            null, _sid, fid, ri.getResourceId(), "guest", "guest", null), new GetResourceReaderRepEvt());
        // Reading the map also calls NotesPart.readData, which sets notes._read for the check
        // below; the sample map has two concepts and carries the name given at save time.
        ConceptMap map = (ConceptMap)reader._resourceReader.readResource();
        assertEquals(2, map.getNumConcepts());
        assertEquals("Bob", map.getResourceInfoRef().getResourceName());
        assertEquals("about Bob", notes._read);
    }

    /** A stored file that holds a serialized object of a class not the program's is refused. */
    @Test
    public void aStoredObjectIsReadOnlyAsTheProgramsClasses() throws Exception
    {
        // Stores the serialized bytes of a UniqueId as an octet-stream file at the root; reading
        // them back must throw InvalidClassException, and any other exception escapes and fails
        // the test.
        ResourceInfo ri = rm().saveResource(_sid, _root, rm().newResourceInfo("id.ser",
            new MIMEType("application", "octet-stream")), new SerByteArray(new UniqueId()).getSerializedObjectData(), null);
        try
        {
            rm().getResourceReader(_sid, ri.getResourceId()).readResource();
            fail();
        }
        catch (InvalidClassException refused)
        {
        }
    }

    /**
     * A rename to a name the folder holds is refused and changes nothing; another renames the
     * folder on disk; a folder never opened is deleted with what it holds.
     */
    @Test
    public void renamesAreCheckedAndFoldersDeleted() throws Exception
    {
        // Makes folders A and B at the root and inner inside A, so renaming A to B collides and a
        // later delete has contents to remove.
        ResourceInfo a = rm().createFolder(_sid, _root, rm().newResourceInfo("A", ResourceManagerMod.FOLDER_MIME_TYPE));
        rm().createFolder(_sid, _root, rm().newResourceInfo("B", ResourceManagerMod.FOLDER_MIME_TYPE));
        rm().createFolder(_sid, a.getResourceId(), rm().newResourceInfo("inner", ResourceManagerMod.FOLDER_MIME_TYPE));
        try
        {
            // Renaming onto the name of an existing sibling must fail with RESOURCE_EXISTS, and A
            // keeps its name.
            rm().renameResource(_sid, a, "B");
            fail("renamed onto B");
        }
        catch (ResioXcp xcp)
        {
            assertEquals(PrivServer.RESOURCE_EXISTS, xcp.getCode());
        }
        assertEquals("A", rm().getResourceInfo(_sid, a.getResourceId()).getResourceName());
        // The same ResourceInfo still identifies the folder after the rename, because its id stays
        // the same; on disk the directory, inner included, is now C.
        rm().renameResource(_sid, a, "C");
        File root = new File(PrivServer.getPrivServer().getRootFolderPath());
        assertTrue(new File(root, "C/inner").isDirectory());
        // Deleting by that same id removes C together with inner, which leaves B as the root's
        // only entry.
        rm().deleteResource(_sid, a.getResourceId());
        assertFalse(new File(root, "C").exists());
        assertEquals(1, rm().getFolderTOC(_sid, _root).size());
    }

    /**
     * A folder whose access list lets the guest do nothing asks for an account
     * (AccountPasswordDialog) and is read with the one given; a change that account may not
     * make is refused.
     */
    @Test
    public void aFolderThatRefusesTheGuestAsksForAnAccount() throws Exception
    {
        ResourceInfo a = rm().createFolder(_sid, _root, rm().newResourceInfo("A", ResourceManagerMod.FOLDER_MIME_TYPE));
        // The access entry gives one account only the read right on A; the first argument is a
        // Vector holding one two-string Vector.
        Vector boss = new Vector(), read = new Vector();
        boss.add(new Vector(Arrays.asList(new String[] {"boss", "pw"})));
        read.add("read");
        NewCmapACLManager.addEntry(boss, a.getResourceId(), new PrincipalImpl("ann"), read);
        // The answering thread is started before the listing that brings up the log-in dialog;
        // with the read right the account lists the empty folder, which gives size 0.
        answerLogIn("ann");
        assertEquals(0, rm().getFolderTOC(_sid, a.getResourceId()).size());
        // This time the dialog is cancelled, so creating B inside A is refused with
        // PERMISSION_DENIED.
        answerLogIn(null);
        try
        {
            rm().createFolder(_sid, a.getResourceId(), rm().newResourceInfo("B", ResourceManagerMod.FOLDER_MIME_TYPE));
            fail("made B");
        }
        catch (ResioXcp xcp)
        {
            assertEquals(NewCmapACLManager.PERMISSION_DENIED, xcp.getCode());
        }
    }

    /** Answers the next log-in dialog with the account, or cancels it for null. */
    private static void answerLogIn(final String account)
    {
        // The answer runs on its own thread, started before the request that shows the dialog, so
        // it can act while the test thread is inside that request.
        new Thread()
        {
            public void run()
            {
                try
                {
                    AccountPasswordDialog dlg = null;
                    // Checks every window each 10 ms until a showing AccountPasswordDialog
                    // appears.
                    while (dlg == null)
                    {
                        Thread.sleep(10);
                        Window[] w = Window.getWindows();
                        for (int i = 0; i < w.length; i++)
                        {
                            if (w[i] instanceof AccountPasswordDialog && w[i].isShowing())
                                dlg = (AccountPasswordDialog)w[i];
                        }
                    }
                    final Container c = dlg.getContentPane();
                    // The fields and buttons are reached by fixed positions in the content pane
                    // and changed on the event thread; the first button of the button panel sends
                    // the typed account, and the second cancels.
                    SwingUtilities.invokeAndWait(new Runnable()
                        {
                            public void run()
                            {
                                if (account != null)
                                {
                                    ((JTextField)c.getComponent(4)).setText(account);
                                    ((JTextField)c.getComponent(5)).setText("pw");
                                }
                                ((JButton)((Container)c.getComponent(7))
                                 .getComponent(account != null ? 0 : 1)).doClick();
                            }
                        });
                }
                catch (Exception xcp)
                {
                    // A failure here is only printed and is not passed on to the test thread.
                    xcp.printStackTrace();
                }
            }
        }.start();
    }

    /** Dropped files and folders are imported, and a dropped web address becomes a link. */
    @Test
    public void droppedFilesAndAWebAddressAreImported() throws Exception
    {
        File dir = _tmp.newFolder("Notes");
        FileWriter w = new FileWriter(new File(dir, "todo.txt"));
        w.write("buy milk");
        w.close();
        new File(dir, "old").mkdir();
        Vector entries = new Vector();
        entries.add(new FileSystemEntry(dir, null));
        _core.postModuleEvt(new AddResourcesEvt(null, entries, _sid, _root, false, false, false, null));
        // Adds a web address to the root as a link.
        _core.postModuleEvt(new AddURLEvt(null, "http://127.0.0.1/a?b", "", "", _sid, _root, null));

        Vector toc = rm().getFolderTOC(_sid, _root);
        // The root now holds the imported folder and the link; as the expected name shows, the
        // link is named from the address's host and path, with / and ? turned into _.
        assertEquals(2, toc.size());
        ResourceInfo notes = find(toc, "Notes"), link = find(toc, "127.0.0.1_a_b");
        Vector inNotes = rm().getFolderTOC(_sid, notes.getResourceId());
        // Both the file and the empty subfolder are imported; the file is listed without its .txt
        // extension, is typed text/plain and reads back as its original bytes.
        assertEquals(2, inNotes.size());
        ResourceInfo todo = find(inNotes, "todo");
        assertEquals("text/plain", todo.getResourceMIMETypeRef().toString());
        assertEquals("buy milk", new String((byte[])rm().getResourceReader(_sid, todo.getResourceId())
                                            .readResource(), "UTF-8"));
        // The link is stored as text/x-url, and its content carries a URL= line with the address;
        // because indexOf must be above 0, that line is not at the very start.
        assertEquals("text/x-url", link.getResourceMIMETypeRef().toString());
        assertTrue(new String((byte[])rm().getResourceReader(_sid, link.getResourceId()).readResource(),
                              "UTF-8").indexOf("URL=http://127.0.0.1/a?b") > 0);
    }

    /**
     * Searches the table by name from the start; a missing name throws AssertionError with the
     * whole table, so the failure shows what was there.
     */
    private static ResourceInfo find(Vector toc, String name)
    {
        for (Enumeration e = toc.elements(); e.hasMoreElements(); )
        {
            ResourceInfo ri = (ResourceInfo)e.nextElement();
            if (ri.getResourceName().equals(name))
                return ri;
        }
        throw new AssertionError(name + " not in " + toc);
    }

    /**
     * A service request goes to the service of its server and its failure comes back in the
     * reply; a request to a server the ServerList doesn't know fails.
     */
    @Test
    public void aServiceRequestGetsTheServicesAnswer() throws Exception
    {
        // A request to the local server's ResourceService with an argument it does not handle
        // comes back as a reply whose exception has code 1.
        ServiceRequestRepEvt rep = (ServiceRequestRepEvt)ask(_core, new ServiceRequestEvt(null, null,
            _sid, "ResourceService", "anything"), new ServiceRequestRepEvt());
        assertEquals(1, rep._exception.getCode());
        // A fresh ObjectId matches no ServerList entry, so the request fails with
        // RequestHandler.UNKNOWN_SERVER.
        rep = (ServiceRequestRepEvt)ask(_core, new ServiceRequestEvt(null, null, new ObjectId(),
            "ResourceService", "anything"), new ServiceRequestRepEvt());
        assertEquals(RequestHandler.UNKNOWN_SERVER, rep._exception.getCode());
    }

    /** A text of My Cmaps shows in a window of the viewer factory. */
    @Test
    public void aTextShowsInAViewerWindow() throws Exception
    {
        ResourceInfo ri = rm().saveResource(_sid, _root, new ResourceInfo("readme", "", "ann", "ann",
            new MIMEType("text", "plain")), "hello".getBytes("UTF-8"), null);
        // The event carries the reader, and ask waits for the factory's ResourceWndShownEvt, which
        // holds the window that was shown.
        ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(null);
        show.resReader = rm().getResourceReader(_sid, ri.getResourceId());
        ResourceViewerWnd wnd = (ResourceViewerWnd)((ResourceWndShownEvt)ask(_core, show,
            new ResourceWndShownEvt())).resWnd;
        // The window's title is the resource name, and its first content component is a scroll
        // pane whose editor shows the text.
        assertEquals("readme", wnd.getTitle());
        JScrollPane pane = (JScrollPane)wnd.getContentPane().getComponent(0);
        assertEquals("hello", ((JEditorPane)pane.getViewport().getView()).getText());
        // The window is disposed so it does not stay shown after the test.
        wnd.dispose();
    }
}
