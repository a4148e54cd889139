/*
 * Tests the menu jobs of a concept-map window end to end. Each test loads a chosen set of modules
 * into a new Core, opens the zoo ontology in a map window, and calls a module handler with a built
 * MenuItemChosenEvt or posts an event. It then finds the resulting windows, dialogs and nodes
 * through the AWT window lists. Jobs that wait on a modal dialog run on their own thread, while
 * the test thread polls for the dialog and clicks it on the event thread. After each test every
 * window is disposed and the files left in the working directory are deleted.
 */
package nlk.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import att.grappa.GrappaPanel;

import core.base.Core;
import core.event.MenuItemChosenEvt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.code.layout.OptionDialog;
import nlk.code.layout.ServiceMod;
import nlk.code.owlexport.OntologyRoundTripTest;
import nlk.refactor.RefactorMod;

import org.junit.After;
import org.junit.Test;

/** The jobs of the map window's menus: the class view and the graphviz layout. */
public class MapWindowJobsTest {

    /**
     * Loads into one new Core the modules needed by the class view, layout, template and DME
     * tests; loadModules takes class names.
     */
    static Core core() {
        Core core = new Core(null);
        core.loadModules(new String[] {CMapViewerMod.class.getName(), RefactorMod.class.getName(),
            ClassViewMod.class.getName(), ServiceMod.class.getName(), TemplateMod.class.getName(),
            nlk.code.dme.DMEMod.class.getName()});
        return core;
    }

    /** The imported zoo ontology in a map window. */
    static CMapWnd zooWindow(Core core) throws Exception {
        // importMap reads the Turtle resource, and the concept map is taken from the graphical map
        // it returns.
        ConceptMap cm = OntologyRoundTripTest.importMap("/nlk/code/zoo.ttl", "TURTLE")
            .getGraphicalConceptMapRef().getConceptMapRef();
        // showCMC opens the map in a new map window. The resource name zoo turns up again in the
        // title "zoo layout" that the layout test searches for.
        return RefactorMod.getRefactorMod().showCMC(cm, new ResourceInfo(cm, "zoo", "", "", "", CMapViewerMod.CMAP_MIME_TYPE));
    }

    /**
     * Builds the event a menu choice would send, with the window as menu container and the menu
     * path as spec, so a handler can be called without a real menu.
     */
    static MenuItemChosenEvt chosen(CMapWnd wnd, String spec) {
        MenuItemChosenEvt evt = new MenuItemChosenEvt();
        evt.menuContainer = wnd;
        evt.menuSpec = spec;
        return evt;
    }

    /** The first component of the type (and the text, for a button) in the container. */
    public static Component find(Container c, Class type, String text) {
        // Searches depth first in component order: each child is tested before the search goes
        // into it. The cast to AbstractButton happens only when text is given, so text has to be
        // null for types that are not buttons.
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) return child;
            // A hit inside a child container is returned by running the search on that child
            // again.
            if (child instanceof Container && find((Container) child, type, text) != null) return find((Container) child, type, text);
        }
        return null;
    }

    @After
    public void closeWindows() {
        // Disposing every window keeps the window searches of later tests from finding leftovers.
        for (Window w : Window.getWindows()) w.dispose();
        // Removes files that the jobs under test may leave in the working directory.
        new File("classView.dot").delete();
        new File("conceptMap.dot").delete();
        new File("autoLayout.dot").delete();
        new File("experiment.out").delete();
        new File("zoo.owl").delete();
    }

    @Test
    public void classViewDrawsTheHierarchyOfTheMap() throws Exception {
        Core core = core();
        CMapWnd wnd = zooWindow(core);
        ((ClassViewMod) core.getModule(ClassViewMod.class.getName())).handleNewClassViewFromCmap(chosen(wnd, "File/NewClassView"));
        GrappaPanel panel = null;
        // The class view opens in a frame of its own, and the first visible frame that holds a
        // GrappaPanel is taken.
        for (Frame f : Frame.getFrames())
            if (f.isVisible() && panel == null) panel = (GrappaPanel) find(f, GrappaPanel.class, null);
        assertNotNull(panel);
    }

    @Test
    public void graphvizLayoutShowsTheMapWithNewPositions() throws Exception {
        final CMapWnd wnd = zooWindow(core());
        // The layout job shows a modal OptionDialog and waits on it, so it runs on its own thread
        // while this thread looks for the dialog.
        Thread t = new Thread() {
            public void run() {
                new nlk.code.layout.LayoutGUI().handleLayout(chosen(wnd, "Tools/Layout with graphviz..."));
            }
        };
        t.start();
        OptionDialog dlg = null;
        // Polls up to 100 times at 100 ms, about 10 seconds, for a visible OptionDialog.
        for (int i = 0; i < 100 && dlg == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof OptionDialog && w.isVisible()) dlg = (OptionDialog) w;
        }
        final OptionDialog shown = dlg;
        // The OK click runs on the event thread, as Swing components expect.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) find(shown.getContentPane(), AbstractButton.class, "OK")).doClick();
            }
        });
        // Waits up to 30 seconds for the layout job to finish before looking for its window.
        t.join(30000);
        CMapWnd laidOut = null;
        // The laid-out map opens in a new window titled with the map name followed by layout.
        for (Frame f : Frame.getFrames())
            if (f instanceof CMapWnd && "zoo layout".equals(f.getTitle())) laidOut = (CMapWnd) f;
        HashSet places = new HashSet();
        int concepts = 0;
        for (java.util.Enumeration e = laidOut.getCMapComponentInFocus().getGraphicalConceptMapRef()
                .getConceptMapRef().getConceptRefs(); e.hasMoreElements(); concepts++) {
            GraphicalNode gn = (GraphicalNode) ((Concept) e.nextElement()).getSelectedGraphicalRepRef();
            // Each concept's place is stored as "x,y". If the set has as many entries as there are
            // concepts, for example 5 and 5, no two concepts share a place.
            places.add(gn.getX() + "," + gn.getY());
        }
        assertEquals(concepts, places.size());
    }

    /**
     * Returns the first concept, or linking phrase when linking is true, whose label matches
     * exactly, newlines included; returns null if none does.
     */
    static nlk.base.Node node(CMapWnd wnd, String label, boolean linking) {
        ConceptMap cm = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
        for (java.util.Enumeration e = linking ? cm.getLinkingPhraseRefs() : cm.getConceptRefs(); e.hasMoreElements();) {
            nlk.base.Node n = (nlk.base.Node) e.nextElement();
            if (n.getLabel().equals(label)) return n;
        }
        return null;
    }

    @Test
    public void templateEditsLinkTheSelectedClassesAndRetypeLinksAsTheExportReadsThem() throws Exception {
        CMapWnd wnd = zooWindow(core());
        nlk.util.CMapComponent cmc = wnd.getCMapComponentInFocus();
        // Selects Zebra and Plant so that the SameAs template links the selected classes.
        cmc.selectGraphicalEntity(node(wnd, "Zebra", false).getSelectedGraphicalRepRef());
        cmc.selectGraphicalEntity(node(wnd, "Plant", false).getSelectedGraphicalRepRef());
        TemplateMod.getTemplateMod().handleSameAs(chosen(wnd, "Edit/SameAs"));
        nlk.base.Node sameAs = node(wnd, "SameAs", false);
        // The new SameAs concept has one outgoing connection for each of the two selected classes.
        assertEquals(2, java.util.Collections.list(sameAs.getOutgoingConnectionRefs()).size());

        cmc.deselectAllGraphicalEntities();
        cmc.selectGraphicalEntity(node(wnd, "marty", false).getSelectedGraphicalRepRef());
        cmc.selectGraphicalEntity(node(wnd, "gloria", false).getSelectedGraphicalRepRef());
        TemplateMod.getTemplateMod().handleAllDifferent(chosen(wnd, "Edit/AllDifferent"));

        cmc.deselectAllGraphicalEntities();
        // Selects one of SameAs's connections, so the change acts on a link and not on a node.
        nlk.base.Connection c = (nlk.base.Connection) sameAs.getOutgoingConnectionRefs().nextElement();
        cmc.selectGraphicalEntity(c.getSelectedGraphicalRepRef());
        TemplateMod.getTemplateMod().handleChangeToSP(chosen(wnd, "Change to SubProperty"));
        // After the change, the link runs through a linking phrase labelled "subproperty of" whose
        // incoming connection starts at SameAs, and SameAs still has two outgoing connections.
        nlk.base.Node sub = node(wnd, "subproperty of", true);
        assertEquals(sameAs, ((nlk.base.Connection) sub.getIncomingConnectionRefs().nextElement()).getFirstNodeRef());
        assertEquals(2, java.util.Collections.list(sameAs.getOutgoingConnectionRefs()).size());

        // Exports the edited map and reads it back as an OntModel to see what the export makes of
        // each edit.
        com.hp.hpl.jena.ontology.OntModel back = OntologyRoundTripTest.export(cmc, "N-TRIPLE", "N-TRIPLE");
        String zoo = "http://example.org/zoo#";
        // The retyped link must come out as rdfs:subPropertyOf from SameAs to Zebra, and the
        // AllDifferent edit as an owl:AllDifferent that holds marty and gloria.
        assertTrue(back.getResource(zoo + "SameAs").hasProperty(com.hp.hpl.jena.vocabulary.RDFS.subPropertyOf, back.getResource(zoo + "Zebra")));
        com.hp.hpl.jena.ontology.AllDifferent different = (com.hp.hpl.jena.ontology.AllDifferent) back.listAllDifferent().next();
        assertTrue(different.hasDistinctMember(back.getResource(zoo + "marty")) && different.hasDistinctMember(back.getResource(zoo + "gloria")));

        cmc.deselectAllGraphicalEntities();
        // The property's label holds its type on a second line, after a newline.
        nlk.base.Node eats = node(wnd, "eats\n(ObjectProperty)", true);
        cmc.selectGraphicalEntity(eats.getSelectedGraphicalRepRef());
        TemplateMod.getTemplateMod().handleChangeToDR(chosen(wnd, "Change to Domain and Range"));
        // Change to Domain and Range replaces the label with the placeholder pattern.
        assertEquals("<property>\n(<type>)", eats.getLabel());
    }

    /** The dialog of a JOptionPane that shows, waiting for it. */
    static javax.swing.JDialog optionDialog() throws Exception {
        // Polls every 100 ms, up to 100 times, for a showing dialog whose first content child is a
        // JOptionPane. The sleep is in the loop's update part, so it runs after each pass, and
        // null comes back after about 10 seconds.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane)
                    return (javax.swing.JDialog) w;
        return null;
    }

    @Test
    public void exportIntoAFileThatExistsAsksOnTheMapWindowAndOverwritesIt() throws Exception {
        // Loads only the modules the export needs, not the full set from core().
        Core core = new Core(null);
        core.loadModules(new String[] {CMapViewerMod.class.getName(), RefactorMod.class.getName(), nlk.code.owlexport.OntologyExportMod.class.getName()});
        final CMapWnd wnd = zooWindow(core);
        // The temporary file already exists, so the export has to ask before it overwrites it.
        final File file = File.createTempFile("zoo", ".owl");
        file.deleteOnExit();
        // the chooser's first choice, named from the map, isn't the file picked: it stays
        File named = new File("zoo.owl");
        new java.io.FileWriter(named).close();
        final nlk.code.owlexport.OntologyExportMod mod = (nlk.code.owlexport.OntologyExportMod) core.getModule(nlk.code.owlexport.OntologyExportMod.class.getName());
        // The export waits on a file chooser and then on a confirmation dialog, so it runs on its
        // own thread.
        Thread t = new Thread() {
            public void run() { mod.handleExportCodeCmap(chosen(wnd, "File/Export/Ontology_File/OWL")); }
        };
        t.start();
        // choose picks this file in the chooser that the export shows.
        nlk.code.owlimport.OntologyImportTest.choose(file);
        javax.swing.JDialog ask = optionDialog();
        assertEquals("Confirm Overwrite", ask.getTitle());
        ((AbstractButton) find(ask.getContentPane(), AbstractButton.class, "Yes")).doClick();
        // The next option pane that shows is closed, so the export thread can end.
        optionDialog().dispose();
        t.join(30000);
        // A Scanner with the delimiter \A reads the whole file as one token, which must contain
        // the zoo class.
        assertTrue(new java.util.Scanner(file).useDelimiter("\\A").next().contains("zoo#Zebra"));
        assertTrue(named.exists());
    }

    @Test
    public void callDmeRunsTheExperimentOfTheMapAndShowsItsGraph() throws Exception {
        // A small CSV whose header block names the actor, topic and date columns, followed by
        // three rows; carol appears only in the third.
        File data = File.createTempFile("talk", ".csv");
        data.deleteOnExit();
        java.io.FileWriter w = new java.io.FileWriter(data);
        w.write("BEGIN_HEADER\nACTOR_VARIABLES,Actor1,Actor2\nTOPIC_VARIABLES,Topic1\nDATE_VARIABLE,Date\nEND_HEADER\n"
            + "Actor1,Actor2,Topic1,Date\nann,bob,lunch,1\nbob,ann,lunch,2\ncarol,ann,work,3\n");
        w.close();
        File experiment = File.createTempFile("experiment", ".ttl");
        experiment.deleteOnExit();
        w = new java.io.FileWriter(experiment);
        // The experiment ties run1 to the data file, whose URI is written in, and to the WDL
        // algorithm. Its exclude points to :noise, which includes carol.
        w.write("@prefix : <http://example.org/study#> .\n@prefix owl: <http://www.w3.org/2002/07/owl#> .\n"
            + "@prefix dme: <http://cmap.quadenia.us/coe/dme.owl#> .\n@prefix cmd: <http://cmap.quadenia.us/coe/command.owl#> .\n"
            + "dme:Experiment a owl:Class .\ndme:CleanedData a owl:Class .\ncmd:Algorithm a owl:Class .\n"
            + ":run1 a dme:Experiment ; dme:inputData :talks ; dme:hasAlgorithm cmd:WDL .\n"
            + ":talks a dme:CleanedData ; dme:dataFile \"" + data.toURI() + "\" ; dme:exclude :noise .\n"
            + ":noise dme:include :carol .\ncmd:WDL a cmd:Algorithm .\n");
        w.close();
        Core core = core();
        ConceptMap cm = OntologyRoundTripTest.importMap(experiment.toURI().toString(), "TURTLE")
            .getGraphicalConceptMapRef().getConceptMapRef();
        CMapWnd wnd = RefactorMod.getRefactorMod().showCMC(cm, new ResourceInfo(cm, "study", "", "", "", CMapViewerMod.CMAP_MIME_TYPE));
        ((nlk.code.dme.DMEMod) core.getModule(nlk.code.dme.DMEMod.class.getName())).handleCallDME(chosen(wnd, "Tools/Call DME"));
        CMapWnd results = null;
        // The DME job shows its graph in a window titled "Experiment results".
        for (Frame f : Frame.getFrames())
            if (f instanceof CMapWnd && f.isShowing() && "Experiment results".equals(f.getTitle())) results = (CMapWnd) f;
        assertNotNull(node(results, "ann", false));
        assertNotNull(node(results, "bob", false));
        // carol, excluded through :noise, must not be a concept in the result.
        assertEquals(null, node(results, "carol", false));
    }

    @Test
    public void mapWindowsGetThePropositionSidePanel() throws Exception {
        Core core = new Core(null);
        core.loadModules(new String[] {CMapViewerMod.class.getName(), RefactorMod.class.getName(),
            nlk.indexer.SearchMod.class.getName(), nlk.indexer.IndexerMod.class.getName(), PropositionSidePanelMod.class.getName()});
        CMapWnd wnd = zooWindow(core);
        // With PropositionSidePanelMod and its search and indexer modules loaded, the new window's
        // side panel has the proposition button.
        assertNotNull(wnd.getSidePanel().getSidePanelButton(PropositionSidePanelMod.BUTTON_TYPE));
    }

    @Test
    public void theClusterSidePanelShowsAndADroppedUrlBecomesAConcept() throws Exception {
        Core core = new Core(null);
        core.loadModules(new String[] {CMapViewerMod.class.getName(), RefactorMod.class.getName(), ClusterSidePanelMod.class.getName()});
        CMapWnd wnd = zooWindow(core);
        assertNotNull(wnd.getSidePanel().getSidePanelButton(ClusterSidePanelMod.BUTTON_TYPE));
        nlk.util.CMapComponent cmc = wnd.getCMapComponentInFocus();
        // A DropTargetContext taken from a throwaway DropTarget lets a DropTargetDropEvent be
        // built without a real drag.
        java.awt.dnd.DropTargetContext dtc = new java.awt.dnd.DropTarget(new javax.swing.JPanel(), null).getDropTargetContext();
        // The event at (400, 400) carries the URL as a string, and 1 is DnDConstants.ACTION_COPY
        // for both the drop action and the source actions.
        java.awt.dnd.DropTargetDropEvent drop = new java.awt.dnd.DropTargetDropEvent(dtc, new java.awt.Point(400, 400), 1, 1) {
            public java.awt.datatransfer.Transferable getTransferable() {
                return new java.awt.datatransfer.StringSelection("http://example.org/zoo#Lion");
            }
        };
        // Posting the drop to the core lets the cluster module turn the URL into a concept at the
        // drop point.
        core.postModuleEvt(new nlk.event.cmap.CMapDroppedObjectEvt(null, cmc, drop));
        // ComponentToMap turns the component point into map coordinates before the entity there is
        // looked up.
        GraphicalConcept shown = (GraphicalConcept) cmc.getEntityAt(cmc.ComponentToMap(new java.awt.Point(400, 400)));
        // zoo#Lion becomes zoo:Lion: the last path segment becomes the prefix and the fragment
        // becomes the term.
        assertEquals("zoo:Lion", ((Concept) shown.getEntityRef()).getLabel());
    }

    /** A URL without a fragment is left alone; a fragment holding '/' names a term of the segment before it. */
    @Test
    public void aDroppedUrlWithoutAFragmentIsLeftAlone() throws Exception {
        Core core = new Core(null);
        core.loadModules(new String[] {CMapViewerMod.class.getName(), RefactorMod.class.getName(), ClusterSidePanelMod.class.getName()});
        nlk.util.CMapComponent cmc = zooWindow(core).getCMapComponentInFocus();
        // The first URL has no fragment. The second has the fragment Lion/Cub and gives
        // zoo:Lion/Cub.
        String[] urls = {"http://example.org/zoo/Lion", "http://example.org/zoo#Lion/Cub"};
        for (int i = 0; i < urls.length; i++) {
            final String url = urls[i];
            java.awt.dnd.DropTargetContext dtc = new java.awt.dnd.DropTarget(new javax.swing.JPanel(), null).getDropTargetContext();
            // Each drop lands 60 pixels lower, at y 400 and then 460, so the two results can be
            // told apart.
            core.postModuleEvt(new nlk.event.cmap.CMapDroppedObjectEvt(null, cmc, new java.awt.dnd.DropTargetDropEvent(dtc, new java.awt.Point(400, 400 + 60 * i), 1, 1) {
                public java.awt.datatransfer.Transferable getTransferable() {
                    return new java.awt.datatransfer.StringSelection(url);
                }
            }));
        }
        // Nothing was made at the first drop point, so the entity found there is the map itself.
        assertTrue(cmc.getEntityAt(cmc.ComponentToMap(new java.awt.Point(400, 400))) instanceof nlk.base.GraphicalConceptMap);
        GraphicalConcept shown = (GraphicalConcept) cmc.getEntityAt(cmc.ComponentToMap(new java.awt.Point(400, 460)));
        assertEquals("zoo:Lion/Cub", ((Concept) shown.getEntityRef()).getLabel());
    }

    /** A drag from a row of proposition results carries that row's result and its map's entities, a concept first. */
    @Test
    public void aDragFromAPropositionRowCarriesThatRowsResult() throws Exception {
        nlk.util.CMapSettings settings = new nlk.util.CMapSettings();
        // The private server keeps its files under a new temporary root folder.
        settings.put("server.rootfolder", java.nio.file.Files.createTempDirectory("root").toString());
        nlk.resio.PrivServer ps = nlk.resio.PrivServer.open(settings, false);
        // writeMap stores the sample map as the resource Dinner, and its ids fill in the results
        // below.
        ResourceInfo ri = nlk.indexer.IndexChangeServiceTest.writeMap("Dinner", nlk.base.ConceptMapTest.sampleMap());
        new nlk.indexer.IndexerMod();
        PropositionDNDList table = new PropositionDNDList(null);
        nlk.indexer.ResultTableModel model = (nlk.indexer.ResultTableModel) table.getModel();
        // Adds three results that differ in name and in score (0, 1 and 2) and all point to the
        // same stored map.
        for (int i = 0; i < 3; i++)
            model.addResult(new nlk.indexer.ResourceSearchResult("Dinner" + i, "", ri.getResourceMIMETypeRef(), ri.getResourceMIMETypeRef(),
                ps.getServerId().toString(), ps.getRootFolderId().toString(), ri.getResourceId().toString(), new Float(i), null, ""));
        final java.awt.datatransfer.Transferable[] dragged = new java.awt.datatransfer.Transferable[1];
        // Uses reflection to replace the private _dragSource with one that records the
        // Transferable instead of starting a drag.
        java.lang.reflect.Field source = PropositionDNDList.class.getDeclaredField("_dragSource");
        source.setAccessible(true);
        source.set(table, new java.awt.dnd.DragSource() {
            public void startDrag(java.awt.dnd.DragGestureEvent e, java.awt.Cursor c, java.awt.datatransfer.Transferable t, java.awt.dnd.DragSourceListener l) {
                dragged[0] = t;
            }
        });
        // A point 3 pixels into the third row, so the drag should carry result 2.
        java.awt.Point origin = new java.awt.Point(5, 2 * table.getRowHeight() + 3);
        // 2 is DnDConstants.ACTION_MOVE, and the gesture event is built around a single mouse
        // press at the origin.
        table.dragGestureRecognized(new java.awt.dnd.DragGestureEvent(java.awt.dnd.DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(table, 2, table), 2, origin,
            java.util.Collections.singletonList(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, origin.x, origin.y, 1, false))));
        nlk.indexer.TransferableTemplate t = (nlk.indexer.TransferableTemplate) dragged[0];
        assertEquals(model.getResult(2), t.getTemplate());
        // The transfer data is a Vector of the map's entities, and its first element must be a
        // concept.
        assertTrue(((java.util.Vector) t.getTransferData(nlk.indexer.TransferableTemplate._templateFlavor)).elementAt(0) instanceof GraphicalConcept);
    }

    /** The cluster service's stand-in on this machine, which the panels of map windows made from now on ask. */
    static Core clusterCore() throws Exception {
        // Writes one cluster, c7, holding the zoo's Lion, Tiger and Cat terms.
        File clusterings = File.createTempFile("clusterings", ".txt");
        java.io.FileWriter w = new java.io.FileWriter(clusterings);
        w.write("run1 c7; http://example.org/zoo#Lion http://example.org/zoo#Tiger; http://example.org/zoo#Cat; \n");
        w.close();
        String port = CQClientTest.freePort();
        com.pragati.qapisrv.impl.QapisrvServer.main(new String[] {clusterings.getPath(), port});
        // The cluster panels find the service through the "service" system property, which stays
        // set for the rest of the JVM.
        System.setProperty("service", "http://127.0.0.1:" + port + "/qapisrv");
        Core core = new Core(null);
        core.loadModules(new String[] {CMapViewerMod.class.getName(), RefactorMod.class.getName(), ClusterSidePanelMod.class.getName()});
        return core;
    }

    /** The window's cluster panel, once its field took the term and Enter. */
    static javax.swing.JComponent queried(CMapWnd wnd, String term) throws Exception {
        // The panel is the component that the cluster button shows, and its first text field is
        // the query field.
        javax.swing.JComponent panel = (javax.swing.JComponent) wnd.getSidePanel().getSidePanelButton(ClusterSidePanelMod.BUTTON_TYPE).getSideButtonComponent();
        final javax.swing.JTextField field = (javax.swing.JTextField) find(panel, javax.swing.JTextField.class, null);
        field.setText(term);
        // Enter is simulated on the event thread by passing a KEY_TYPED event for '\n' to each of
        // the field's key listeners.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                java.awt.event.KeyListener[] listeners = field.getKeyListeners();
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].keyTyped(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, '\n'));
            }
        });
        return panel;
    }

    /** A second map window leaves the first one's cluster panel its label and its queries. */
    @Test
    public void theFirstWindowsClusterPanelStillWorksWhenASecondOpens() throws Exception {
        Core core = clusterCore();
        CMapWnd first = zooWindow(core);
        zooWindow(core);
        // The CENTER component of the panel's BorderLayout holds the query results.
        Container views = (Container) ((java.awt.BorderLayout) ((Container) queried(first, "Lion")).getLayout()).getLayoutComponent(java.awt.BorderLayout.CENTER);
        // The query answers asynchronously, so this waits up to about 10 seconds for a result view
        // to appear.
        for (int i = 0; i < 100 && views.getComponentCount() == 0; i++)
            Thread.sleep(100);
        assertEquals(1, views.getComponentCount());
        // The label must still be in the first window's panel after the second window opened.
        assertNotNull(find(views.getParent(), javax.swing.JLabel.class, null));
    }

    /** The clusters found show on the event thread. */
    @Test
    public void theClustersFoundShowOnTheEventThread() throws Exception {
        CMapWnd wnd = zooWindow(clusterCore());
        // A one-slot array lets the anonymous listener report back, and null means no component
        // has been added yet.
        final Boolean[] onEventThread = new Boolean[1];
        ((javax.swing.JComponent) wnd.getSidePanel().getSidePanelButton(ClusterSidePanelMod.BUTTON_TYPE).getSideButtonComponent())
            .addContainerListener(new java.awt.event.ContainerAdapter() {
                public void componentAdded(java.awt.event.ContainerEvent e) {
                    // Records whether the component was added to the panel on the event dispatch
                    // thread.
                    onEventThread[0] = Boolean.valueOf(SwingUtilities.isEventDispatchThread());
                }
            });
        queried(wnd, "Lion");
        for (int i = 0; i < 100 && onEventThread[0] == null; i++)
            Thread.sleep(100);
        assertEquals(Boolean.TRUE, onEventThread[0]);
    }
}
