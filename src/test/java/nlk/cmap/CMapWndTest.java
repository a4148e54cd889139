/*
 * Loads CMapViewerMod, and other modules as needed, into a fresh Core for each test and opens maps
 * in CMapWnd windows. The tests drive those windows the way a user or another module would:
 * through menu item events, popups, and mouse and key events sent on the event thread, and through
 * map events posted to the CMapComponent. Option panes raised by the code under test are answered
 * from the test thread; the test finds them by polling the open windows, while the action that
 * raised them blocks on a thread of its own. The resource-manager tests run a LocalServer in
 * temporary folders, with user.home and user.dir pointed there. The Core is terminated after each
 * test.
 */
package nlk.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.CorePopup;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.EventSynchronizer;


import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ConceptMapTest;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.findTool.FindToolMod;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.resio.LocalServer;
import nlk.resio.PrivServer;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.CMapRLPopupMenuItem;
import nlk.util.PostItNote;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The map window from the modules the Core loads: it opens and draws a map, its menus and popups
 * reach their handlers, the map events change the map, and new maps open.
 */
public class CMapWndTest
{
    /**
     * The default fill of a concept box, as in ConceptMapTest.
     */
    static final int CONCEPT_COLOR = new Color(237, 244, 246).getRGB();

    /**
     * JUnit makes a new instance for each test, so each test gets its own Core, terminated in end.
     */
    Core _core = new Core(null);

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    static
    {
        // MouseEvent asks the toolkit for its buttons once; that must not happen on the EDT
        new MouseEvent(new JTextArea(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
    }

    /** Registers for CMapSidePanelEvt, as the side panel modules do, and keeps what comes. */
    public static class SidePanelMod extends CMapViewerMod
    {
        /**
         * Static and never cleared, so it gathers the events of every test; tests read only its
         * last element.
         */
        static Vector _got = new Vector();

        /**
         * Left empty: this module only listens.
         */
        public void addMenus() {}

        public void addEvtHandlers() throws Exception
        {
            // The handler is named here by a string, which must match the method name below.
            _core.registerForModuleEvt(this, new CMapSidePanelEvt(), this, "handleSidePanel", 18);
        }

        public void handleSidePanel(CMapSidePanelEvt evt)
        {
            _got.add(evt);
        }
    }

    /**
     * Loads the viewer and the listening side panel module, and returns the viewer.
     */
    CMapViewerMod load() throws Exception
    {
        _core.loadModules(new String[] {CMapViewerMod.class.getName(), SidePanelMod.class.getName()});
        return (CMapViewerMod)_core.getModule(CMapViewerMod.class.getName());
    }

    @After
    public void end()
    {
        _core.terminate();
    }

    /** Paints on the event thread: a paint from another thread meeting one of the window's shares its back buffer. */
    static BufferedImage paint(final CMapComponent cmc) throws Exception
    {
        // A one-element array lets the task hand its image back to the calling thread.
        final BufferedImage[] img = new BufferedImage[1];
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            // The size is set to the preferred size first, so the image covers the whole map even
            // in a window that was never laid out.
            cmc.setSize(cmc.getPreferredSize());
            img[0] = new BufferedImage(cmc.getWidth(), cmc.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img[0].createGraphics();
            cmc.paint(g);
            g.dispose();
        }});
        return img[0];
    }

    /**
     * Sets the event's target entity and asserts the event was handled; it returns the entity that
     * was passed in, so callers can cast it and keep using it.
     */
    static Object post(CMapComponent cmc, CMapEvt evt, GraphicalEntity ge)
    {
        evt._ge = ge;
        assertTrue(cmc.post(evt));
        return ge;
    }

    static GraphicalNode node(CMapComponent cmc, String label)
    {
        // Returns the first node with this label, or null when there is none; the tests use null
        // to confirm that a node was deleted.
        for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements(); )
        {
            Object ge = e.nextElement();
            if (ge instanceof GraphicalNode && ((GraphicalNode)ge).getNodeLabel().equals(label))
                return (GraphicalNode)ge;
        }
        return null;
    }

    static int count(Enumeration e)
    {
        int n = 0;
        // Consumes the enumeration, so it can't be read again afterwards.
        for (; e.hasMoreElements(); e.nextElement())
            n++;
        return n;
    }

    @Test
    public void mapOpensInAWindowAndDraws() throws Exception
    {
        CMapWnd wnd = load().showMap(ConceptMapTest.sampleMap(), true);
        CMapComponent cmc = wnd.getCMapComponentInFocus();
        BufferedImage img = paint(cmc);
        // Two pixels inside the left edge of Bob's bounds at y 50 must show the concept fill.
        assertEquals(CONCEPT_COLOR, img.getRGB(node(cmc, "Bob").getBounds(cmc.getDrawingContext()).x + 2, 50));
        assertEquals(Color.white.getRGB(), img.getRGB(200, 90));
        // the find tool selects the nodes whose labels hold a word of the query
        assertEquals(2, FindToolMod.getFindToolMod().findAll(cmc, "STEAK bob").size());
        // findAll also leaves exactly the two matches selected.
        assertEquals(2, count(cmc.getSelectedGraphicalEntitys()));
        // the side panel modules heard of the new side panel through its base class
        assertTrue(SidePanelMod._got.lastElement() instanceof CMapSidePanelCreatedEvt);
        assertSame(wnd, ((CMapSidePanelEvt)SidePanelMod._got.lastElement()).getOwnerCMapWnd());
    }

    @Test
    public void newMapOpensFromTheFileMenu() throws Exception
    {
        CMapWnd wnd = load().showMap(ConceptMapTest.sampleMap(), false);
        JMenuBar bar = wnd.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("Edit", bar.getMenu(1).getText());
        // The menu item opens a second CMapWnd; the test takes the second window the Core lists as
        // the new one.
        _core.postWndMenuItemEvt(wnd, "File/NewCMap", new MenuItemChosenEvt());
        Enumeration e = _core.getAllWndInstances("CMapWnd");
        e.nextElement();
        CMapWnd created = (CMapWnd)e.nextElement();
        assertEquals("Untitled", created.getTitle());
        assertEquals(0, count(created.getCMapComponentInFocus().getGraphicalEntities()));
    }

    @Test
    public void mapEventsChangeTheMap() throws Exception
    {
        CMapWnd wnd = load().showMap(ConceptMapTest.sampleMap(), false);
        CMapComponent cmc = wnd.getCMapComponentInFocus();
        ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
        // post returns the same GraphicalConcept, so it can be placed after it is added.
        GraphicalConcept sea = (GraphicalConcept)post(cmc, new CMapAddConceptEvt(),
                                                      new GraphicalConcept(new Concept("sea")));
        // Placed below steak, at y 150, where the paint check samples it.
        sea.setX(340);
        sea.setY(150);
        GraphicalLinkingPhrase lp = (GraphicalLinkingPhrase)post(cmc, new CMapAddLinkingPhraseEvt(),
            new GraphicalLinkingPhrase(new LinkingPhrase("near")));
        // CMapComponent.connect builds a connection from steak to the new phrase; with the one
        // from the phrase to sea, the two original connections make 4.
        post(cmc, new CMapAddConnectionEvt(), CMapComponent.connect(node(cmc, "steak"), lp));
        post(cmc, new CMapAddConnectionEvt(), CMapComponent.connect(lp, sea));
        assertEquals(3, cm.getNumConcepts());
        assertEquals(4, count(cm.getConnectionRefs()));
        assertTrue(lp.getLinkingPhraseRef().hasIncomingConnections());
        assertEquals(CONCEPT_COLOR, paint(cmc).getRGB(sea.getBounds(cmc.getDrawingContext()).x + 2, 150));

        // deleting a node takes its connections with it
        post(cmc, new CMapDeleteEntityEvt(), lp);
        // eating is the only phrase left, and the two connections of the deleted phrase went with
        // it.
        assertEquals(1, cm.getNumLinkingPhrases());
        assertEquals(2, count(cm.getConnectionRefs()));

        // select all, copy and paste into a new map: the nodes and the connections between them
        post(cmc, new CMapSelectAllEntitiesEvt(), null);
        post(cmc, new CMapCopySelectedEvt(), null);
        // The pasted copy goes into a new map window opened by the viewer module.
        CMapComponent other = ((CMapViewerMod)_core.getModule(CMapViewerMod.class.getName()))
            .newMap(CMapViewerMod.CMAP_MIME_TYPE, "copy", false).getCMapComponentInFocus();
        post(other, new CMapPasteFromClipboardEvt(), null);
        ConceptMap copy = other.getGraphicalConceptMapRef().getConceptMapRef();
        assertEquals(3, copy.getNumConcepts());
        assertEquals(2, count(copy.getConnectionRefs()));
        // The paste selects 6 entities: Bob, steak and sea, eating, and the two connections
        // between them.
        assertEquals(6, count(other.getSelectedGraphicalEntitys()));
        // Pasted nodes keep their coordinates: Bob is still at x 60.
        assertEquals(60, node(other, "Bob").getX());

        // the window shows another map
        CMapReplaceVisibleMapEvt replace = new CMapReplaceVisibleMapEvt();
        // The map to show is carried in _cmap; the event needs no target entity.
        replace._cmap = copy;
        post(cmc, replace, null);
        assertSame(copy, cmc.getGraphicalConceptMapRef().getConceptMapRef());
    }

    @Test
    public void popupItemsVoteAndReachTheirHandlers() throws Exception
    {
        CMapWnd wnd = load().showMap(ConceptMapTest.sampleMap(), true);
        final CMapComponent cmc = wnd.getCMapComponentInFocus();
        cmc.deselectAllGraphicalEntities();
        cmc.copySelected();
        // nothing copied: the background popup votes Paste off
        final Point bg = cmc.MapToComponent(new Point(200, 90));
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            // The press on the background uses button 3, which press marks as a popup trigger, so
            // the popup opens within this call on the event thread.
            press(cmc, bg, MouseEvent.BUTTON3);
        }});
        // The open popup is the first element of the menu selection path.
        JPopupMenu menu = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
        assertEquals("Paste", ((javax.swing.JMenuItem)menu.getComponent(0)).getText());
        assertFalse(menu.getComponent(0).isEnabled());
        // Hidden so that the next right click opens its own popup.
        menu.setVisible(false);

        // a right click on Bob selects him and opens the concept popup, whose Delete deletes him
        final Point bob = cmc.MapToComponent(new Point(60, 50));
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            press(cmc, bob, MouseEvent.BUTTON3);
        }});
        menu = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
        assertEquals("Bob", ((GraphicalNode)cmc.getSelectedGraphicalEntitys().nextElement()).getNodeLabel());
        // A separate concept popup is built to post Delete, which acts on the selection the right
        // click made; the visible popup is only checked and then hidden.
        CorePopup popup = _core.createPopup(wnd, cmc, CMapViewerMod.CONCEPT_POPUP, cmc);
        menu.setVisible(false);
        popup.postMenuItemEvt("Delete", new MenuItemChosenEvt());
        assertEquals(null, node(cmc, "Bob"));
        // Bob's one connection is deleted with Bob, which leaves eating to steak.
        assertEquals(1, count(cmc.getGraphicalConceptMapRef().getConceptMapRef().getConnectionRefs()));
    }

    @Test
    public void commentShowsInAPostItNoteAndResourceLinksInTheirMenu() throws Exception
    {
        CMapWnd wnd = load().showMap(ConceptMapTest.sampleMap(), true);
        final CMapComponent cmc = wnd.getCMapComponentInFocus();
        GraphicalNode bob = node(cmc, "Bob");
        bob.getNodeRef().put(CMapComponent.COMMENT_DISPLAY, "a person");
        cmc.selectGraphicalEntity(bob);
        _core.createPopup(wnd, cmc, CMapViewerMod.CONCEPT_POPUP, cmc).postMenuItemEvt("Comment", new MenuItemChosenEvt());
        PostItNote note = null;
        // Looks among the top-level windows for a showing PostItNote; if none showed, note stays
        // null and the next line fails.
        for (int i = 0; i < Window.getWindows().length; i++)
            if (Window.getWindows()[i] instanceof PostItNote && Window.getWindows()[i].isShowing())
                note = (PostItNote)Window.getWindows()[i];
        assertEquals("a person", note.getText());
        note.setText("a cook");
        note.dispose();
        // Waiting on an empty task lets the events queued by dispose finish, so the edited text
        // has been stored on the node before the check.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        assertEquals("a cook", bob.getNodeRef().get(CMapComponent.COMMENT_DISPLAY));

        // a node's links are listed in the menu under its mark; the one clicked is told
        Vector links = new Vector();
        // A link to a map resource under three new ids, wrapped in its graphical form.
        links.add(new GraphicalResourceLink(new ResourceLink(new ResourceReference(new ObjectId(), new ObjectId(),
            new ObjectId()), "Trip", "the trip", "Trip", CMapViewerMod.CMAP_MIME_TYPE, new Vector())));
        bob.getNodeRef().put(CMapComponent.RESOURCE_LINKS, links);
        final Vector chosen = new Vector();
        // The listener gets the CMapRLPopupMenuItem that was clicked as the event source, and
        // records its link.
        cmc.setResourceLinkListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            chosen.add(((CMapRLPopupMenuItem)e.getSource()).getGraphicalResourceLinkRef());
        }});
        Rectangle r = bob.getBounds(cmc.getDrawingContext());
        // Three pixels right of the left edge and four below the bottom of Bob's box, in map
        // coordinates, turned into component coordinates.
        final Point mark = cmc.MapToComponent(new Point(r.x + 3, r.y + r.height + 4));
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            press(cmc, mark, MouseEvent.BUTTON1);
        }});
        JPopupMenu menu = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
        CMapRLPopupMenuItem item = (CMapRLPopupMenuItem)menu.getComponent(0);
        // A mouse click on the item tells the listener and closes the menu.
        item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        assertSame(links.elementAt(0), chosen.elementAt(0));
        assertFalse(menu.isVisible());
    }

    /**
     * A double click adds a concept and edits its label (Enter keeps, Escape takes back); a drag
     * from the mini bar joins two concepts through a new linking phrase.
     */
    @Test
    public void labelsAreEditedAndNodesJoinedByHand() throws Exception
    {
        CMapWnd wnd = load().showMap(ConceptMapTest.sampleMap(), true);
        final CMapComponent cmc = wnd.getCMapComponentInFocus();
        final ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
        // All of these steps run on the event thread, where the editor is created and where each
        // event is handled before the next line runs.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            // (200, 200) is empty background below the row of nodes.
            Point p = cmc.MapToComponent(new Point(200, 200));
            press(cmc, p, MouseEvent.BUTTON1);
            // A double click on the background adds a concept there and puts a text editor in as
            // the component's only child.
            cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y, 2, false, MouseEvent.BUTTON1));
            JTextArea editor = (JTextArea)cmc.getComponent(0);
            editor.setText("fish");
            // The label follows the editor's text: the node is found as fish before Enter is
            // pressed.
            assertNotNull(node(cmc, "fish"));
            key(editor, KeyEvent.VK_ENTER);
            // Enter keeps the label and removes the editor.
            assertEquals(0, cmc.getComponentCount());

            cmc.startTextEdit(node(cmc, "Bob"));
            ((JTextArea)cmc.getComponent(0)).setText("Ann");
            // Escape puts the old label back, so the map still has 3 concepts: Bob, steak and
            // fish.
            key(cmc.getComponent(0), KeyEvent.VK_ESCAPE);
        }});
        assertEquals(3, cm.getNumConcepts());
        assertNotNull(node(cmc, "Bob"));
        final GraphicalNode fish = node(cmc, "fish");
        // The new concept sits at the x that was clicked, 200 in map coordinates.
        assertEquals(200, fish.getX());

        cmc.deselectAllGraphicalEntities();
        cmc.selectGraphicalEntity(fish);
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            Rectangle r = fish.getBounds(cmc.getDrawingContext());
            // With fish selected, the press lands 8 pixels above the top centre of its box, where
            // the mini bar is; the drag then ends on Bob.
            press(cmc, cmc.MapToComponent(new Point((int)r.getCenterX(), r.y - 8)), MouseEvent.BUTTON1);
            Point bob = cmc.MapToComponent(new Point(60, 50));
            cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, bob.x, bob.y, 1, false, MouseEvent.BUTTON1));
            cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_RELEASED, 0, 0, bob.x, bob.y, 1, false, MouseEvent.BUTTON1));
        }});
        // The drag added one linking phrase and two connections, and one of them comes into Bob.
        assertEquals(2, cm.getNumLinkingPhrases());
        assertEquals(4, count(cm.getConnectionRefs()));
        assertEquals(1, count(node(cmc, "Bob").getNodeRef().getIncomingConnectionRefs()));
        // Accepts either outcome: the map is marked modified, or it has no resource info.
        assertTrue(cmc.isModified() || cm.getResourceInfoRef() == null);
    }

    /**
     * A new map saved to My Cmaps through the resource manager opens again from its reader, in
     * the window that shows it, or in a new one once that is closed; a change saved shows too.
     */
    @Test
    public void savedMapsReopenWithTheirChanges() throws Exception
    {
        // The user folders are pointed at temporary folders before CMapSettings and the server are
        // built.
        System.setProperty("user.home", _tmp.newFolder("home").getPath());
        System.setProperty("user.dir", _tmp.newFolder("dir").getPath());
        CMapSettings settings = new CMapSettings();
        settings.put("server.rootfolder", _tmp.newFolder("root").getPath());
        settings.put("user.account", "ann");
        // The user name set here becomes the author of new maps, as checked after the reopen.
        settings.put("user.name", "Ann Lee");
        LocalServer server = new LocalServer(settings);
        // The finally block shuts the server down even when an assertion fails.
        try
        {
            server.startProjectManager();
            _core.loadModules(new String[] {ResourceManagerMod.class.getName(), CMapViewerMod.class.getName()});
            CMapViewerMod mod = (CMapViewerMod)_core.getModule(CMapViewerMod.class.getName());
            CMapWnd wnd = mod.newMap(CMapViewerMod.CMAP_MIME_TYPE, "Untitled", false);
            CMapComponent cmc = wnd.getCMapComponentInFocus();
            ResourceInfo ri = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            // Puts the new map in the root folder of the private server, so the save has a folder
            // to go to.
            ri.cacheProjectId(PrivServer.getPrivServer().getRootFolderId());
            post(cmc, new CMapAddConceptEvt(), new GraphicalConcept(new Concept("sea")));
            // A successful save under the name Trip renames the window and clears the modified
            // flag.
            assertTrue(mod.save(cmc, "Trip", 0, false));
            assertEquals("Trip", wnd.getTitle());
            assertFalse(cmc.isModified());
            // While its window is open, reopening the map returns that same window.
            assertSame(wnd, reopen(ri));

            _core.destroyWnd(wnd);
            // Once the window is destroyed, the reader opens the map in a new window.
            CMapWnd again = reopen(ri);
            // a new map is the user's, as the folders are
            assertEquals("Ann Lee", again.getResourceInfo().getResourceAuthor());
            assertEquals(1, again.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef()
                         .getNumConcepts());
            post(again.getCMapComponentInFocus(), new CMapAddConceptEvt(), new GraphicalConcept(new Concept("sun")));
            // A null name saves under the name the map already has.
            assertTrue(mod.save(again.getCMapComponentInFocus(), null, 0, false));
            _core.destroyWnd(again);
            // The third opening shows the concept added before the second save.
            assertNotNull(node(reopen(ri).getCMapComponentInFocus(), "sun"));
        }
        finally
        {
            server.shutdown();
        }
    }

    /**
     * The name File/Save asks for is refused, as the Views window refuses it, with its message,
     * and nothing is saved; a save that fails is told.
     */
    @Test
    public void aBadNameAndAFailedSaveAreTold() throws Exception
    {
        _core.loadModules(new String[] {ResourceManagerMod.class.getName(), CMapViewerMod.class.getName()});
        final CMapWnd wnd = ((CMapViewerMod)_core.getModule(CMapViewerMod.class.getName()))
            .newMap(CMapViewerMod.CMAP_MIME_TYPE, "Untitled", false);
        // in a folder of a place that isn't known: its save fails
        wnd.getResourceInfo().cacheServerId(new ObjectId());
        wnd.getResourceInfo().cacheProjectId(new ObjectId());
        // File/Save waits on option panes, so it runs on a thread of its own while the test thread
        // answers them.
        Runnable save = new Runnable() { public void run() {
            try
            {
                _core.postWndMenuItemEvt(wnd, "File/Save", new MenuItemChosenEvt());
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }};
        new Thread(save).start();
        // The first pane asks for the name; the answer holds characters the name check refuses.
        assertEquals("Input: Name of the map", answer("Bad:Name?"));
        // The refusal shows in a second pane, answered with OK.
        assertEquals("invalidName: nameContainsInvalidCharacter", answer(null));
        // A second save with a valid name reaches the unknown folder and fails; the pane that
        // reports it starts with the map name.
        new Thread(save).start();
        answer("Trip");
        assertTrue(answer(null).startsWith("Trip: ResioXcp 51"));
        // Neither save succeeded, so the title stays Untitled.
        assertEquals("Untitled", wnd.getTitle());
    }

    /**
     * Closing a map with changes asks to save them; a save that doesn't succeed asks again, and
     * No then closes the window.
     */
    @Test
    public void closingAsksAgainWhenTheSaveFails() throws Exception
    {
        CMapViewerMod mod = load();
        // A second map is opened first, so closing this one leaves exactly one window.
        mod.newMap(CMapViewerMod.CMAP_MIME_TYPE, "Untitled", false);
        final CMapWnd wnd = mod.newMap(CMapViewerMod.CMAP_MIME_TYPE, "Untitled", false);
        post(wnd.getCMapComponentInFocus(), new CMapAddConceptEvt(), new GraphicalConcept(new Concept("sea")));
        // Closing waits on the confirm pane, so the close event is sent from a thread of its own.
        new Thread(new Runnable() { public void run() {
            wnd.dispatchEvent(new java.awt.event.WindowEvent(wnd, java.awt.event.WindowEvent.WINDOW_CLOSING));
        }}).start();
        assertEquals("Untitled: Save the changes to Untitled?", answer(null));
        // OK on the confirm means save, which asks for a name; a refused name ends that save.
        answer("Bad:Name?");
        assertEquals("invalidName: nameContainsInvalidCharacter", answer(null));
        // The confirm comes back after the failed save; No closes the window without saving.
        assertEquals("Untitled: Save the changes to Untitled?", answer(null, JOptionPane.NO_OPTION));
        // Waits up to 5 seconds for the window to be disposed.
        for (int i = 0; i < 50 && wnd.isDisplayable(); i++)
            Thread.sleep(100);
        assertEquals(1, count(_core.getAllWndInstances("CMapWnd")));
    }

    static String answer(String typed) throws Exception
    {
        // Answers with OK.
        return answer(typed, JOptionPane.OK_OPTION);
    }

    /**
     * Answers the option pane that shows next (what is typed, if any, then the option).
     *
     * @return its title and message
     */
    static String answer(final String typed, final int option) throws Exception
    {
        // Checks the windows up to 100 times, sleeping 100 ms after each pass, about 10 seconds in
        // all.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
        {
            Window[] ws = Window.getWindows();
            for (int j = 0; j < ws.length; j++)
            {
                // A dialog counts as an option pane when a JOptionPane is the first component of
                // its content pane.
                if (ws[j].isShowing() && ws[j] instanceof JDialog
                    && ((JDialog)ws[j]).getContentPane().getComponent(0) instanceof JOptionPane)
                {
                    final JOptionPane pane = (JOptionPane)((JDialog)ws[j]).getContentPane().getComponent(0);
                    // Runs on the event thread; the input is set before the value, because setting
                    // the value ends the dialog and the waiting code then reads the input.
                    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                        if (typed != null)
                            pane.setInputValue(typed);
                        pane.setValue(new Integer(option));
                    }});
                    // Returns the dialog's title, a colon and the pane's message, which is what
                    // the tests compare against.
                    return ((JDialog)ws[j]).getTitle() + ": " + pane.getMessage();
                }
            }
        }
        throw new AssertionError("no option pane");
    }

    /** A proposition dragged from the propositions side panel is added where it is dropped. */
    @Test
    public void aPropositionDropsIntoTheMap() throws Exception
    {
        CMapViewerMod mod = load();
        CMapComponent from = mod.showMap(ConceptMapTest.sampleMap(), false).getCMapComponentInFocus();
        // Collects every entity of the source map except its graphical layer, with steak moved to
        // the front.
        Vector entities = new Vector();
        for (Enumeration e = from.getGraphicalEntities(); e.hasMoreElements(); )
            entities.add(e.nextElement());
        entities.remove(from.getGraphicalConceptMapRef());
        entities.remove(node(from, "steak"));
        entities.insertElementAt(node(from, "steak"), 0);
        CMapComponent to = mod.newMap(CMapViewerMod.CMAP_MIME_TYPE, "Untitled", false).getCMapComponentInFocus();
        final java.awt.datatransfer.Transferable t = new nlk.indexer.TransferableProposition(
            new nlk.indexer.SearchResult("steak", "", null, null, null), entities);
        java.awt.dnd.DropTarget target = to.getDropTarget();
        // The drop event is built directly, with getTransferable overridden to hand over the
        // proposition, so no real drag is needed.
        target.drop(new java.awt.dnd.DropTargetDropEvent(target.getDropTargetContext(), new Point(300, 200),
                                                         java.awt.dnd.DnDConstants.ACTION_MOVE, java.awt.dnd.DnDConstants.ACTION_MOVE)
            {
                public java.awt.datatransfer.Transferable getTransferable()
                {
                    return t;
                }
            });
        // steak, first in the list, lands at the drop point: 300, 200 in component coordinates,
        // turned into map coordinates.
        assertEquals(to.ComponentToMap(new Point(300, 200)).x, node(to, "steak").getX());
        // Bob keeps its vertical offset from steak, so the copied nodes move together.
        assertEquals(node(from, "Bob").getY() - node(from, "steak").getY() + node(to, "steak").getY(), node(to, "Bob").getY());
        // The target ends up with as many entities as the source, its own graphical layer
        // included.
        assertEquals(count(from.getGraphicalEntities()), count(to.getGraphicalEntities()));
    }

    /** A template (x-tpl) opens in a map window: TemplateMod names a map viewer for its type. */
    @Test
    public void templatesOpenInTheViewerTheirModuleRegistered() throws Exception
    {
        // The viewer factory module is loaded by its class name, given as a string.
        _core.loadModules(new String[] {CMapViewerMod.class.getName(), "nlk.resourceViewers.ResourceViewerFactoryMod",
                                        nlk.code.TemplateMod.class.getName()});
        ConceptMap cm = ConceptMapTest.sampleMap();
        ShowResourceInWnd_Res_ResInfoEvt show = new ShowResourceInWnd_Res_ResInfoEvt();
        show.resource = cm;
        // The resource info gives the map the template MIME type, which is what selects the
        // viewer.
        show.resInfo = new ResourceInfo(cm, "tpl", "", "", "", nlk.code.TemplateMod.MIMETYPE_TEMPLATE);
        show._bSetVisible = false;
        // EventSynchronizer posts the event and waits for the reply named next.
        EventSynchronizer sync = new EventSynchronizer(_core, null);
        sync.addEventToPost(show);
        sync.addExpectedReplyEvent(new ResourceWndShownEvt());
        sync.go(0L, 17);
        // The reply carries the window that shows the map.
        CMapWnd wnd = (CMapWnd)((ResourceWndShownEvt)sync.getReplyEvent()).resWnd;
        assertNotNull(node(wnd.getCMapComponentInFocus(), "Bob"));
    }

    CMapWnd reopen(ResourceInfo ri) throws Exception
    {
        // Takes two round trips: the resource id, with the cached server and project ids and guest
        // credentials, gets a reader; the reader, sent to the viewer factory, gets the window.
        EventSynchronizer sync = new EventSynchronizer(_core, null);
        sync.addEventToPost(new GetResourceReaderEvt(null, ri.getCachedServerId(), ri.getCachedProjectId(),
                                                     ri.getResourceId(), "guest", "guest", null));
        sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
        sync.go(0L, 17);
        ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt();
        show.resReader = ((GetResourceReaderRepEvt)sync.getReplyEvent())._resourceReader;
        show._bSetVisible = false;
        // reset clears the first event and reply, so that go waits for the window reply.
        sync.reset();
        sync.addEventToPost(show);
        sync.addExpectedReplyEvent(new ResourceWndShownEvt());
        sync.go(0L, 17);
        return (CMapWnd)((ResourceWndShownEvt)sync.getReplyEvent()).resWnd;
    }

    static void key(java.awt.Component c, int code)
    {
        // Sends only KEY_PRESSED, with no typed or released event.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    static void press(CMapComponent cmc, Point p, int button)
    {
        // The button's down mask goes with the button, and only button 3 is marked as a popup
        // trigger, which is what opens the map's popups.
        cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_PRESSED, 0,
                                         button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK,
                                         p.x, p.y, 1, button == MouseEvent.BUTTON3, button));
    }
}
