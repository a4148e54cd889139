/*
 * Each test starts the My Cmaps local server in a temporary folder, gives it the folder "Trips"
 * and the text "readme", loads four modules into a new Core, and waits until the main Views
 * window's tree lists both; close terminates the Core and then shuts the server down. Tests act
 * through events posted to the Core, tree drops built with Drop, or direct module calls, and read
 * the trees only after sync has drained the Swing event queue or after polling. holdTheEdt stalls
 * the event thread so work done off it can finish first, fixing the order between background
 * folder reading and tree updates. Tests that register a place remove it from the shared
 * ServerList at their end.
 */
package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.event.MenuItemChosenEvt;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.resio.LocalServer;
import nlk.resio.PrivServer;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceManager.ResourceManagerModTest;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Views window, opened as at the client's start (the Core loads the modules; the resource
 * manager's ResMngrReadyEvt opens it) on My Cmaps in a temporary folder that holds the folder
 * "Trips" and the text "readme".
 */
public class FolderBrowserModTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private LocalServer _server;
    private Core _core;
    private FolderBrowserMod _fbm;
    private FolderBrowserWnd _wnd;
    private ResourceManagerMod _rm;
    /**
     * _sid is the local server's id and _root the id of its root folder, which the tree's root
     * shows.
     */
    private ObjectId _sid, _root;

    @Before
    public void openTheViews() throws Exception
    {
        _server = ResourceManagerModTest.startMyCmaps(_tmp);
        _sid = _server.getServerId();
        PrivServer ps = PrivServer.getPrivServer();
        _root = ps.getRootFolderId();
        // Made straight on the private server before the Core starts, while "readme" is saved
        // through the resource manager once it is loaded.
        ps.createFolder(_root, new ResourceInfo("Trips", "", "ann", "ann",
                                                ResourceManagerMod.FOLDER_MIME_TYPE), new Hashtable());
        _core = new Core(CMapSettings.getCMapSettings());
        _core.loadModules(new String[] {FolderBrowserMod.class.getName(),
                                        ResourceManagerMod.class.getName(),
                                        "nlk.cmap.CMapViewerMod",
                                        "nlk.resourceViewers.ResourceViewerFactoryMod"});
        _fbm = (FolderBrowserMod)_core.getModule(FolderBrowserMod.class.getName());
        _rm = (ResourceManagerMod)_core.getModule(ResourceManagerMod.class.getName());
        _rm.saveResource(_sid, _root, new ResourceInfo("readme", "", "ann", "ann",
                                                       new MIMEType("text", "plain")),
                         "hello".getBytes("UTF-8"), null);
        _wnd = _fbm.getMainWnd();
        waitFor("Trips", "readme");
    }

    @After
    public void close()
    {
        // The Core ends before the server, so no module still reads from a server already down.
        _core.terminate();
        _server.shutdown();
    }

    private JTree myCMaps()
    {
        // The first tree of the My Cmaps view, the one the test reads and drops onto.
        return (JTree)_wnd.getTrees(FolderBrowserWnd.MY_VIEW).firstElement();
    }

    /** Waits until the root of My Cmaps shows exactly these labels. */
    private void waitFor(String... labels) throws Exception
    {
        String shown = null;
        // Up to 100 rounds of draining the event queue, comparing and sleeping 50 ms; the final
        // assertEquals reports the last labels seen.
        for (int i = 0; i < 100; i++)
        {
            sync();
            shown = labels(root());
            // Labels come back sorted in String order, so callers list them sorted the same way:
            // "Trips" before "readme", since capitals sort first.
            if (shown.equals(String.join(",", labels)))
                return;
            Thread.sleep(50);
        }
        assertEquals(String.join(",", labels), shown);
    }

    private ViewNode root()
    {
        return (ViewNode)myCMaps().getModel().getRoot();
    }

    private static String labels(ViewNode node)
    {
        // Labels of the node's direct children, sorted and joined by commas.
        Vector v = new Vector();
        for (int i = 0; i < node.getChildCount(); i++)
            v.add(((ViewNode)node.getChildAt(i)).getLabel());
        java.util.Collections.sort(v);
        return String.join(",", v);
    }

    private ViewNode child(String label)
    {
        for (int i = 0; i < root().getChildCount(); i++)
        {
            if (((ViewNode)root().getChildAt(i)).getLabel().equals(label))
                return (ViewNode)root().getChildAt(i);
        }
        // Fails with the label if the root has no child of that name.
        throw new AssertionError(label);
    }

    private static void sync() throws Exception
    {
        // An empty task run and waited for returns only after everything queued on the event
        // thread before it has run.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
    }

    /**
     * The window opens on My Cmaps with its folders and resources, tells the folder selected,
     * opens a folder in a window of its own; the views switch.
     */
    @Test
    public void theViewsWindowShowsMyCmapsAndSwitchesViews() throws Exception
    {
        assertTrue(_wnd.isShowing());
        assertSame(myCMaps(), _wnd.getComponentShowing());
        assertTrue(child("Trips") instanceof FolderNode);
        assertTrue(child("readme") instanceof ResourceNode);
        // Selecting "readme" makes the root the selected folder, since a resource reports its
        // containing folder.
        myCMaps().setSelectionPath(new TreePath(child("readme").getPath()));
        assertEquals(_root, ((GetSelectedViewNodeRepEvt)ResourceManagerModTest.ask(_core,
            new GetSelectedViewNodeEvt(null), new GetSelectedViewNodeRepEvt()))._folderId);
        NewFolderBrowserWndRepEvt opened = (NewFolderBrowserWndRepEvt)ResourceManagerModTest.ask(
            _core, new NewFolderBrowserWndEvt(null, _sid, _root, child("Trips").getId()),
            new NewFolderBrowserWndRepEvt());
        // The new window's tree has the very node shown in the main window as its root.
        assertSame(child("Trips"), ((JTree)((FolderBrowserWnd)opened._wnd).getComponentShowing())
                   .getModel().getRoot());
        _wnd.changeView(FolderBrowserWnd.PLACES_VIEW);
        assertTrue(((JTree)_wnd.getComponentShowing()).getModel() instanceof FolderBrowserMod.MyPlacesTreeModel);
        _wnd.changeView(FolderBrowserWnd.FAVORITES_VIEW);
        assertTrue(_wnd.getComponentShowing() instanceof FavoritesTree);
        _wnd.changeView(FolderBrowserWnd.HISTORY_VIEW);
        assertTrue(_wnd.getComponentShowing() instanceof JTable);
    }

    /**
     * A folder made from the menu takes the next free name; a rename to a name its folder holds
     * is refused; a folder moved into another leaves its place; a folder made in a folder not
     * opened yet is named in place too; deleting from the menu deletes the selection.
     */
    @Test
    public void foldersAreMadeRenamedMovedAndDeleted() throws Exception
    {
        _core.postWndMenuItemEvt(_wnd, "File/NewFolder", new MenuItemChosenEvt());
        // Creating the folder starts editing its name; cancelling keeps the default name.
        myCMaps().cancelEditing();
        waitFor("Trips", "newFolderName", "readme");
        // The rename to "Trips" is refused because its folder already holds that name, so the
        // later rename to "Work" acts on a folder still called "newFolderName".
        _core.postWndEvt(_wnd, new ChangeViewNodeLabelEvt(_wnd, child("newFolderName"), "Trips"));
        _core.postWndEvt(_wnd, new ChangeViewNodeLabelEvt(_wnd, child("newFolderName"), "Work"));
        waitFor("Trips", "Work", "readme");
        assertTrue(new File(PrivServer.getPrivServer().getRootFolderPath(), "Work").isDirectory());

        Vector ids = new Vector();
        ids.add(child("readme").getId());
        // With the last argument true, "readme" leaves the root and ends up in "Work", as the next
        // two checks show.
        _core.postModuleEvt(new CopyViewNodesEvt(_fbm, ids, child("Work").getId(), true));
        waitFor("Trips", "Work");
        assertEquals("readme", ((ResourceInfo)_rm.getFolderTOC(_sid, child("Work").getId())
                                .firstElement()).getResourceName());

        myCMaps().setSelectionPath(new TreePath(child("Work").getPath()));
        // With the event thread held, the folder is made on disk while the tree can't update;
        // "Work" has not been opened in the tree yet.
        CountDownLatch edt = holdTheEdt();
        _core.postWndMenuItemEvt(_wnd, "File/NewFolder", new MenuItemChosenEvt());
        File made = new File(PrivServer.getPrivServer().getRootFolderPath(), "Work/newFolderName");
        for (int i = 0; i < 100 && !made.isDirectory(); i++)
            Thread.sleep(50);
        // Extra time for work done off the event thread to queue its updates before the thread is
        // released.
        Thread.sleep(500);
        edt.countDown();
        sync();
        // Naming starts on the new folder even though "Work" was read only after it was made.
        assertEquals("newFolderName", myCMaps().getEditingPath().getLastPathComponent().toString());
        myCMaps().cancelEditing();

        myCMaps().setSelectionPath(new TreePath(child("Trips").getPath()));
        // Delete acts on the selection, "Trips", leaving only "Work".
        _core.postWndMenuItemEvt(_wnd, "Edit/Delete", new MenuItemChosenEvt());
        waitFor("Work");
    }

    /**
     * A place found once the window is open shows once in My Places (here My Cmaps' server
     * under another id); its folders load, in a window of its own too.
     */
    @Test
    public void aPlaceFoundShowsOnceAndItsFoldersBrowse() throws Exception
    {
        JTree myPlaces = (JTree)_wnd.getTrees(FolderBrowserWnd.PLACES_VIEW).firstElement();
        int rows = myPlaces.getRowCount();
        ViewNode lab = openLab(myPlaces);
        // Three more rows: the place and its two entries, "Trips" and "readme".
        assertEquals(rows + 3, myPlaces.getRowCount());
        JTree tree = (JTree)_fbm.openFolderWnd(lab).getComponentShowing();
        ViewNode trips = expand(tree, "Trips");
        // Waits until "Trips", an empty folder, shows no child, so its expansion adds no row.
        for (int i = 0; i < 100 && trips.getChildCount() > 0; i++)
            Thread.sleep(50);
        sync();
        assertEquals(3, tree.getRowCount());
        ServerList.getServerList().remove(new ObjectId("S2"));
    }

    /**
     * A folder of a place that opens as something is dropped on it (the pointer rested on it)
     * shows what was dropped: what its first reading found before the drop comes later and
     * doesn't replace it.
     */
    @Test
    public void aFolderOpeningAsADropLandsShowsWhatWasDropped() throws Exception
    {
        JTree myPlaces = (JTree)_wnd.getTrees(FolderBrowserWnd.PLACES_VIEW).firstElement();
        openLab(myPlaces);
        // Holds the event thread before the expansion, so the first reading of "Trips" can finish
        // off the thread but can't reach the tree yet.
        CountDownLatch edt = holdTheEdt();
        final ViewNode trips = expand(myPlaces, "Trips");
        // Time for that first reading, which finds "Trips" empty, to end and queue its result.
        Thread.sleep(1000);
        final String[] shown = new String[1];
        // Queued behind the first reading's result, so it sees whether that older, empty listing
        // replaced "note".
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    shown[0] = labels(trips);
                }
            });
        // Saving "note" into "Trips" and refreshing it happen while the event thread is still
        // held.
        _rm.saveResource(_sid, trips.getId(), new ResourceInfo("note", "", "ann", "ann",
                         new MIMEType("text", "plain")), "hi".getBytes("UTF-8"), null);
        _fbm.refresh(trips.getId());
        edt.countDown();
        sync();
        assertEquals("note", shown[0]);
        ServerList.getServerList().remove(new ObjectId("S2"));
    }

    /** Finds My Cmaps' server as the place "Lab" (another id) and opens it in My Places. */
    private ViewNode openLab(JTree myPlaces) throws Exception
    {
        // My Cmaps' own server, at its port, under the id "S2" and marked preferred.
        ServerInfo place = new ServerInfo("Lab", "", "localhost", "127.0.0.1", _server.getPort(),
                                          "S2", null, "cmapV3");
        place.setPreferred(true);
        ServerList.getServerList().put(new ObjectId("S2"), place, false);
        _core.postModuleEvt(new ServerFoundEvt(null, "cmapV3", "", place));
        // Two drains: one for the posted event and one for the work that handling it queues.
        sync();
        sync();
        ViewNode lab = expand(myPlaces, "Lab");
        // Polls, draining the queue each time, until the place lists the server's root entries.
        for (int i = 0; i < 100 && !labels(lab).equals("Trips,readme"); i++)
        {
            Thread.sleep(50);
            sync();
        }
        return lab;
    }

    /** Keeps the event thread waiting until the latch is counted down. */
    private static CountDownLatch holdTheEdt()
    {
        final CountDownLatch edt = new CountDownLatch(1);
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Every task queued on the event thread after this one waits until countDown;
                    // an interrupt releases the thread too.
                    try { edt.await(); } catch (InterruptedException x) {}
                }
            });
        return edt;
    }

    /** Expands the row of the label; returns its node. */
    private static ViewNode expand(JTree tree, String label)
    {
        int row = 0;
        // Scans rows from the top until the last path element prints as the label.
        while (!tree.getPathForRow(row).getLastPathComponent().toString().equals(label))
            row++;
        tree.expandRow(row);
        return (ViewNode)tree.getPathForRow(row).getLastPathComponent();
    }

    /** A drop of its own kind: the transferable, as a copy, where nothing was dragged over. */
    static class Drop extends DropTargetDropEvent
    {
        Transferable _t;
        Drop(JTree tree, Transferable t)
        {
            // Drop at point (0,0) with copy as both the drop action and the source actions.
            super(tree.getDropTarget().getDropTargetContext(), new Point(0, 0),
                  DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
            _t = t;
        }
        /**
         * Returns the given transferable directly, so no drag session is needed to supply one.
         */
        public Transferable getTransferable() { return _t; }
        public List getCurrentDataFlavorsAsList() { return java.util.Arrays.asList(_t.getTransferDataFlavors()); }
        /**
         * acceptDrop and dropComplete do nothing here; a test overrides dropComplete to record the
         * outcome.
         */
        public void acceptDrop(int action) {}
        public void dropComplete(boolean success) {}
    }

    /**
     * Files dropped from the desktop are imported, a dropped web address becomes a link, a
     * dropped link to a resource an alias of it, and a dropped style a style sheet.
     */
    @Test
    public void dropsImportFilesAndAddLinks() throws Exception
    {
        final File file = _tmp.newFile("notes.txt");
        ((FBTree)myCMaps()).drop(new Drop(myCMaps(), new Transferable()
            {
                public DataFlavor[] getTransferDataFlavors()
                {
                    return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                }
                public boolean isDataFlavorSupported(DataFlavor f) { return f.equals(DataFlavor.javaFileListFlavor); }
                public Object getTransferData(DataFlavor f) { return java.util.Arrays.asList(file); }
            }));
        ((FBTree)myCMaps()).drop(new Drop(myCMaps(), new StringSelection("http://127.0.0.1/")));
        ResourceInfo readme = child("readme").getResourceInfo();
        final Vector links = new Vector();
        // A link to "readme", which the drop turns into an alias of it.
        links.add(new LinkEntry(new ResourceLink(new ResourceReference(_sid, _root,
            readme.getResourceId()), "readme link", "", "readme", readme.getResourceMIMETypeRef(),
            new Vector()), null));
        ((FBTree)myCMaps()).drop(new Drop(myCMaps(), new Transferable()
            {
                public DataFlavor[] getTransferDataFlavors()
                {
                    return new DataFlavor[] {FolderEntry.FOLDER_ENTRIES_FLAVOR};
                }
                public boolean isDataFlavorSupported(DataFlavor f) { return f.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR); }
                public Object getTransferData(DataFlavor f) { return links; }
            }));
        Vector styles = new Vector();
        styles.add(new nlk.base.StyleSheet());
        ((FBTree)myCMaps()).drop(new Drop(myCMaps(), new nlk.styleSheets.TransferableSS(styles)));
        waitFor("127.0.0.1_", "Style Sheet", "Trips", "notes", "readme", "readme link");
        assertEquals("x-cmapstylesheet", child("Style Sheet").getResourceInfo().getResourceMIMETypeRef().getMajorType());
        Object alias = _rm.getResourceReader(_sid, child("readme link").getId()).readResource();
        // The alias stored under "readme link" points at readme's resource id.
        assertEquals(readme.getResourceId(), ((AliasResource)alias).getTargetResourceIdRef());
    }

    /** A resource dropped on the favorites becomes a favorite, and the drop completes. */
    @Test
    public void aResourceDroppedOnTheFavoritesIsAddedAndTheDropCompletes() throws Exception
    {
        JTree favorites = (JTree)_wnd.getTrees(FolderBrowserWnd.FAVORITES_VIEW).firstElement();
        final Vector entries = new Vector();
        entries.add(new ViewEntry(child("readme").getResourceInfo()));
        final Boolean[] completed = new Boolean[1];
        ((FavoritesTree)favorites).drop(new Drop(favorites, new Transferable()
            {
                public DataFlavor[] getTransferDataFlavors()
                {
                    return new DataFlavor[] {FolderEntry.FOLDER_ENTRIES_FLAVOR};
                }
                public boolean isDataFlavorSupported(DataFlavor f) { return f.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR); }
                public Object getTransferData(DataFlavor f) { return entries; }
            })
            {
                // Records the success flag the favorites tree reports when it completes the drop.
                public void dropComplete(boolean success) { completed[0] = Boolean.valueOf(success); }
            });
        assertEquals("readme", ((FavoritesNode)_fbm.getFavoritesRoot().getChildAt(0)).getName());
        assertEquals(Boolean.TRUE, completed[0]);
    }

    /** Favorites are added, moved into a folder of favorites, kept, copied and deleted. */
    @Test
    public void favoritesAreAddedMovedKeptAndDeleted() throws Exception
    {
        FavoritesFolderNode favorites = _fbm.getFavoritesRoot();
        Vector entries = new Vector();
        entries.add(new ViewEntry(child("readme").getResourceInfo()));
        _core.postModuleEvt(new AddFavoritesEvt(_fbm, favorites, entries));
        // The same entry added twice still yields one favorite.
        _core.postModuleEvt(new AddFavoritesEvt(_fbm, favorites, entries));
        assertEquals(1, favorites.getChildCount());
        FavoritesEntryNode readme = (FavoritesEntryNode)favorites.getChildAt(0);
        assertEquals("myCMaps/readme", readme.getPathString());

        FavoritesFolderNode folder = new FavoritesFolderNode("Docs");
        ((javax.swing.tree.DefaultTreeModel)((JTree)_wnd.getTrees(FolderBrowserWnd.FAVORITES_VIEW)
                                              .firstElement()).getModel()).insertNodeInto(folder, favorites, 0);
        Vector nodes = new Vector();
        nodes.add(readme);
        _core.postModuleEvt(new MoveFavoritesEvt(_fbm, folder, nodes));
        assertSame(folder, readme.getParent());
        // A second module on the same Core, reading what the first kept, finds "Docs" first, so
        // the move was stored.
        FolderBrowserMod next = new FolderBrowserMod();
        next.initialize(_core);
        next.getFromCore();
        assertEquals("Docs", ((FavoritesNode)next.getFavoritesRoot().getChildAt(0)).getName());

        // The copy lands in the root after "Docs", at index 1.
        _core.postModuleEvt(new CopyFavoritesEvt(_fbm, favorites, nodes));
        assertEquals("readme", ((FavoritesNode)favorites.getChildAt(1)).getName());
        // Deleting the moved node leaves "Docs" empty.
        _core.postModuleEvt(new DeleteFavoritesEvt(null, nodes));
        assertEquals(0, folder.getChildCount());
    }

    /**
     * Resources opened by a double-click, a map in the map window, a text in a viewer, join the
     * history, which clears.
     */
    @Test
    public void historyListsWhatWasOpenedAndClears() throws Exception
    {
        ResourceInfo map = _rm.saveResource(_sid, _root, new ResourceInfo("Bob", "", "ann", "ann",
            new MIMEType("x-cmap", "x-storable")), nlk.base.ConceptMapTest.sampleMap(), null);
        waitFor("Bob", "Trips", "readme");
        ResourceInfo ri = child("readme").getResourceInfo();
        _fbm.openResource(_sid, _root, map.getResourceId(), _wnd);
        // Opened by the ids cached in its resource info, as a double-click would.
        _fbm.openResource(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), _wnd);
        assertTrue(_core.getAllWndInstances("CMapWnd").hasMoreElements());
        assertTrue(_core.getAllWndInstances("ResourceViewerWnd").hasMoreElements());
        FolderBrowserMod.HistoryTableModel history = _fbm.getHistoryTableModel();
        assertEquals(2, history.getRowCount());
        // The last opened comes first: "readme" was opened after the map.
        assertEquals("readme", history.getValueAt(0, 0));
        history.clearHistoryList();
        assertEquals(0, history.getRowCount());
    }

    /** The chooser lists My Cmaps, the places the user prefers and the desktop. */
    @Test
    public void theOpenDialogChoosesFromMyCmapsThePlacesAndTheDesktop() throws Exception
    {
        ServerInfo place = new ServerInfo("Place", "", "localhost", "127.0.0.1", 1, "S1", null, "cmapV3");
        place.setPreferred(true);
        ServerList.getServerList().put(new ObjectId("S1"), place, false);
        // A Desktop folder with one file in the temporary home, for the chooser's desktop view.
        new File(System.getProperty("user.home"), "Desktop").mkdir();
        new File(System.getProperty("user.home"), "Desktop/photo.png").createNewFile();
        OpenDialog dlg = new OpenDialog(new FolderFetcher(_core, _fbm), OpenDialog.CMAP_SELECTION_MODE, _wnd);
        JList list = dlg.getResourceChooser().getViewerComponent();
        assertEquals("Trips,readme", names(list));
        dlg.getResourceChooser().showPlacesView();
        assertEquals("Place", names(list));
        dlg.getResourceChooser().showDesktop();
        // The desktop listing shows "/" before the file.
        assertEquals("/,photo.png", names(list));
        dlg.dispose();
        ServerList.getServerList().remove(new ObjectId("S1"));
    }

    /** The names the chooser's list shows, once it has loaded. */
    private static String names(JList list) throws Exception
    {
        Vector v = new Vector();
        // Polls, 50 ms apart and draining the queue, until the list is not empty and its first
        // name is not "label".
        for (int i = 0; i < 100 && (v.isEmpty() || v.firstElement().toString().equals("label")); i++)
        {
            Thread.sleep(50);
            sync();
            v.clear();
            for (int j = 0; j < list.getModel().getSize(); j++)
                v.add(((FolderEntry)list.getModel().getElementAt(j)).getName());
        }
        return String.join(",", v);
    }
}
