/*
 * Sets up a local server holding a text and, in a subfolder, a map whose first concept links to
 * that text, then loads the folder browser, resource manager, viewer factory and tracker modules
 * into a Core. The test opens the tracker from the folder browser's menu, starts tracking with its
 * Track button and polls the window's entries until both resources appear. It then checks their
 * link counts and location, filters the entry table through the window's combo box and opens the
 * selected entry in a viewer window. The Core and server are made inside the test, and stop ends
 * them.
 */
package nlk.resourceTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.event.MenuItemChosenEvt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import nlk.base.ConceptMap;
import nlk.base.ConceptMapTest;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmap.CMapViewerMod;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.resio.LocalServer;
import nlk.resio.PrivServer;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceTracker.data.TrackedEntry;
import nlk.resourceTracker.gui.ResourceTrackerWnd;
import nlk.resourceTracker.gui.entryTable.EntryTable;
import nlk.resourceViewers.ResourceViewerWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The resource tracker from the Views window, on My Cmaps in a temporary folder: the text
 * "readme" and, in the folder "Trips", the map "Bob" whose concept Bob links to readme.
 */
public class ResourceTrackerModTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Made inside the test; stop terminates the Core before shutting the server down.
     */
    LocalServer _server;
    Core _core;

    @After
    public void stop()
    {
        _core.terminate();
        _server.shutdown();
    }

    /**
     * Depth-first search for the first component of the given type; the text is compared only when
     * one is given, and a match is then cast to AbstractButton.
     */
    static Component find(Container c, Class type, String text)
    {
        Component[] comps = c.getComponents();
        for (int i = 0; i < comps.length; i++)
        {
            if (type.isInstance(comps[i])
                && (text == null || text.equals(((AbstractButton)comps[i]).getText())))
                return comps[i];
            Component inner = comps[i] instanceof Container ? find((Container)comps[i], type, text) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    /**
     * True when any window of the given type exists and is visible.
     */
    static boolean shows(Class type)
    {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
        {
            if (type.isInstance(windows[i]) && windows[i].isVisible())
                return true;
        }
        return false;
    }

    @Test
    public void trackerListsMyCmapsWithTheirLinksAndOpensOne() throws Exception
    {
        // The home and root folders go into the temporary folder, and the server and the Core
        // share one settings object.
        System.setProperty("user.home", _tmp.newFolder("home").getPath());
        CMapSettings settings = new CMapSettings();
        settings.put("server.rootfolder", _tmp.newFolder("root").getPath());
        _server = new LocalServer(settings);
        _server.startProjectManager();
        ObjectId sid = _server.getServerId(), root = PrivServer.getPrivServer().getRootFolderId();
        _core = new Core(settings);
        _core.loadModules(new String[] {FolderBrowserMod.class.getName(), ResourceManagerMod.class.getName(),
            "nlk.resourceViewers.ResourceViewerFactoryMod", ResourceTrackerMod.class.getName()});
        ResourceManagerMod rm = (ResourceManagerMod)_core.getModule(ResourceManagerMod.class.getName());
        MIMEType text = new MIMEType("text", "plain");
        ResourceInfo readme = rm.saveResource(sid, root, new ResourceInfo("readme", "", "ann", "ann", text),
                                              "hello".getBytes("UTF-8"), null);
        ResourceInfo trips = PrivServer.getPrivServer().createFolder(root, new ResourceInfo("Trips", "", "ann",
            "ann", ResourceManagerMod.FOLDER_MIME_TYPE), new Hashtable());
        ConceptMap cm = ConceptMapTest.sampleMap();
        // Takes the first concept of the sample map and gives it one resource link to readme at
        // the root, so the map has one outgoing link and readme has one incoming link.
        Node bob = (Node)cm.getConceptRefs().nextElement();
        Vector links = new Vector();
        links.add(new GraphicalResourceLink(new ResourceLink(new ResourceReference(sid, root,
            readme.getResourceId()), "readme", "", "readme", text, new Vector())));
        bob.put(CMapComponent.RESOURCE_LINKS, links);
        rm.saveResource(sid, trips.getResourceId(), new ResourceInfo("Bob", "", "ann", "ann",
            CMapViewerMod.CMAP_MIME_TYPE), cm, null);

        // Choosing File/TrackResources on the folder browser's main window opens the tracker; the
        // scan then keeps the last ResourceTrackerWnd among all windows.
        _core.postWndMenuItemEvt(((FolderBrowserMod)_core.getModule(FolderBrowserMod.class.getName()))
            .getMainWnd(), "File/TrackResources", new MenuItemChosenEvt());
        ResourceTrackerWnd wnd = null;
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
        {
            if (windows[i] instanceof ResourceTrackerWnd)
                wnd = (ResourceTrackerWnd)windows[i];
        }
        final EntryTable table = (EntryTable)find(wnd.getContentPane(), EntryTable.class, null);
        // Collects the name of any thread that changes the table model off the event thread; the
        // check after tracking requires there to be none.
        final Vector offEventThread = new Vector();
        table.getModel().addTableModelListener(new TableModelListener()
            {
                public void tableChanged(TableModelEvent e)
                {
                    if (!SwingUtilities.isEventDispatchThread())
                        offEventThread.add(Thread.currentThread().getName());
                }
            });
        final AbstractButton track = (AbstractButton)find(wnd.getContentPane(), AbstractButton.class, "Track");
        // The Track button is clicked on the event thread, and tracking then fills the entries
        // while the test polls.
        SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    track.doClick();
                }
            });
        // Polls at most 200 times 50 ms, which is 10 s, until both resources are tracked.
        for (int i = 0; i < 200 && wnd.getTrackedEntrySpreadsheetData().size() < 2; i++)
            Thread.sleep(50);
        assertEquals(new Vector(), offEventThread);
        Vector tracked = wnd.getTrackedEntrySpreadsheetData();
        assertEquals(2, tracked.size());
        TrackedEntry first = (TrackedEntry)tracked.elementAt(0), second = (TrackedEntry)tracked.elementAt(1);
        // The entries come in no fixed order, so the map is picked by its name and the text is
        // whichever entry is left.
        TrackedEntry map = first.getResourceInfo().getResourceName().equals("Bob") ? first : second;
        TrackedEntry txt = map == first ? second : first;
        assertEquals(1, map.getOutLinkVector().size());
        assertEquals(1, txt.getInLinkVector().size());
        // The map's location ends with the folder it was saved in.
        assertTrue(map.getLocation().endsWith("/Trips"));

        ((JComboBox)find(wnd.getContentPane(), JComboBox.class, null)).setSelectedIndex(2);
        // Once index 2 of the first combo box found is chosen, one row is left, and that row is
        // the map.
        assertEquals(1, table.getRowCount());
        assertEquals("Bob", table.getValueAt(0, 0));

        // Index 1 and the row selection are set on the event thread; the selected entry is then
        // the text.
        SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    ((JComboBox)find(table.getTopLevelAncestor(), JComboBox.class, null)).setSelectedIndex(1);
                    table.setRowSelectionInterval(0, 0);
                }
            });
        assertEquals("readme", wnd.getSelectedTrackedEntry().getResourceInfo().getResourceName());
        // File/Open on the tracker window opens the selected entry, which must leave a visible
        // viewer window.
        _core.postWndMenuItemEvt(wnd, "File/Open", new MenuItemChosenEvt());
        assertTrue(shows(ResourceViewerWnd.class));
    }
}
