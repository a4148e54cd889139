/*
 * Starts a local server on a temporary root and a Core with the map viewer, presentation, resource
 * manager and resource viewer factory modules, then shows the sample map. Two slides are built
 * from node selections in the map window's side panel. The presentation then runs full screen and
 * is driven by key presses on the Swing thread. The test checks which nodes each slide shows, that
 * clicking a resource link opens a resource viewer window, and that ending the presentation hides
 * nodes until presenting is stopped.
 */
package nlk.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.ConceptMapTest;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.resio.LocalServer;
import nlk.resio.PrivServer;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewers.ResourceViewerWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.SimpleCMapEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A presentation of Bob - eating - steak from its map window's side panel, on My Cmaps in a
 * temporary folder.
 */
public class PresentationModTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    LocalServer _server;
    Core _core;

    @After
    public void stop()
    {
        // The core is terminated before the server is shut down, so the modules stop before their
        // server goes away.
        _core.terminate();
        _server.shutdown();
    }

    static void run(final Runnable r) throws Exception
    {
        // invokeAndWait runs r on the event dispatch thread and blocks until it ends, so the
        // assertions that follow see its effects.
        SwingUtilities.invokeAndWait(r);
    }

    static void key(final PresentationFullScreenViewer viewer, final int code, final char c) throws Exception
    {
        run(new Runnable()
            {
                public void run()
                {
                    // The key event goes straight to keyPressed, so it does not depend on keyboard
                    // focus.
                    viewer.keyPressed(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0, code, c));
                }
            });
    }

    @Test
    public void slidesShowFullScreenStepByStepAndALinkOpens() throws Exception
    {
        // Set before the settings are built, so they use the temporary home folder.
        System.setProperty("user.home", _tmp.newFolder("home").getPath());
        CMapSettings settings = new CMapSettings();
        settings.put("server.rootfolder", _tmp.newFolder("root").getPath());
        _server = new LocalServer(settings);
        _server.startProjectManager();
        _core = new Core(settings);
        _core.loadModules(new String[] {CMapViewerMod.class.getName(), PresentationMod.class.getName(),
            ResourceManagerMod.class.getName(), "nlk.resourceViewers.ResourceViewerFactoryMod"});
        ConceptMap cm = ConceptMapTest.sampleMap();
        // Gives the map a name and the map MIME type.
        cm.setResourceInfoRef(new ResourceInfo(cm, "Bob", "", "", "", CMapViewerMod.CMAP_MIME_TYPE));
        CMapWnd wnd = ((CMapViewerMod)_core.getModule(CMapViewerMod.class.getName())).showMap(cm, true);
        final PresentationBuilderPanel builder = (PresentationBuilderPanel)wnd.getSidePanel()
            .getSidePanelButton(PresentationMod.SIDE_PANEL_TYPE).getSideButtonComponent();
        CMapComponent cmc = wnd.getCMapComponentInFocus();
        // Points inside nodes of the sample map's layout: one at 60,50 and one at 340,50, with the
        // entity at 200,50 between them.
        GraphicalNode bob = (GraphicalNode)cmc.getEntityAt(new Point(60, 50));
        GraphicalNode steak = (GraphicalNode)cmc.getEntityAt(new Point(340, 50));
        cmc.selectGraphicalEntity(bob);
        // The first slide holds only the node at 60,50.
        builder.addSlide();
        cmc.deselectAllGraphicalEntities();
        // The second slide adds the middle entity and the node at 340,50; it ends up with 4
        // entities, more than the two selected here.
        cmc.selectGraphicalEntity(cmc.getEntityAt(new Point(200, 50)));
        cmc.selectGraphicalEntity(steak);
        builder.addSlide();
        assertEquals(4, ((Slide)builder.getSlides().elementAt(1)).getEntities().size());

        run(new Runnable()
            {
                public void run()
                {
                    // The viewer is built on the Swing thread and then read from the builder's
                    // field.
                    builder.present();
                }
            });
        PresentationFullScreenViewer viewer = builder._viewer;
        assertTrue(viewer.isVisible());
        // Slide 1 shows the node at 60,50 but not the one at 340,50; the right arrow moves to
        // slide 2 and the left arrow moves back.
        assertTrue(bob.isVisible());
        assertFalse(steak.isVisible());
        key(viewer, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
        assertTrue(steak.isVisible());
        assertEquals("Slide 2", viewer._levelName.getText());
        key(viewer, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        assertFalse(steak.isVisible());
        // The slash key hides the tool pane.
        key(viewer, KeyEvent.VK_SLASH, '/');
        assertFalse(viewer.isToolPaneShowing());

        File notes = new File(_tmp.getRoot(), "notes.txt");
        FileWriter w = new FileWriter(notes);
        w.write("Bob eats steak");
        w.close();
        // A text file is imported into My Cmaps' root folder, and the private server's id is
        // cached in the map's info.
        ObjectId sid = PrivServer.getPrivServer().getServerId();
        ResourceInfo ri = ((ResourceManagerMod)_core.getModule(ResourceManagerMod.class.getName()))
            .importFile(sid, PrivServer.getPrivServer().getRootFolderId(), notes);
        cm.getResourceInfoRef().cacheServerId(sid);
        // The link refers to the imported resource by its resource id alone.
        GraphicalResourceLink link = new GraphicalResourceLink(new ResourceLink(
            new ResourceReference(null, null, ri.getResourceId()), "notes", "", "notes", null, null));
        // A click on the link is simulated through the viewer's own listener.
        viewer.new MySimpleCMapEventListener().graphicalEntityClicked(
            new SimpleCMapEvent(viewer._simpleComponent, link));
        boolean shown = false;
        // Passes if any window is a visible resource viewer.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            shown |= windows[i] instanceof ResourceViewerWnd && windows[i].isVisible();
        assertTrue(shown);

        // T ends the presentation: the builder's viewer is cleared and the viewer disposed, but
        // the node stays hidden until selectStop runs on the Swing thread.
        key(viewer, KeyEvent.VK_T, 't');
        assertNull(builder._viewer);
        assertFalse(viewer.isDisplayable());
        assertFalse(steak.isVisible());
        run(new Runnable()
            {
                public void run()
                {
                    builder.selectStop();
                }
            });
        assertTrue(steak.isVisible());
    }
}
