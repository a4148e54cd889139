package nlk.code.owlimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.event.MenuItemChosenEvt;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import nlk.base.ConceptMap;
import nlk.base.Node;
import nlk.cmap.CMapWnd;
import nlk.code.cloning.CloningMod;
import nlk.code.nssp.NameSpaceSidePanelTest;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Ontologies imported into maps by the client's modules: from a file, from a URL, refused; a map decloned. */
public class OntologyImportTest {
    @ClassRule
    public static TemporaryFolder _tmp = new TemporaryFolder();
    static NameSpaceSidePanelTest _web = new NameSpaceSidePanelTest();
    static String _base;
    static Core _core;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("user.home", _tmp.newFolder("home").getPath());
        System.setProperty("user.dir", _tmp.newFolder("dir").getPath());
        _base = _web.serve();
        _core = new Core(new CMapSettings());
        _core.loadModules(Core.findModuleClasses());
    }

    @AfterClass
    public static void stop() {
        _web.stop();
    }

    /** A file holding the food ontology, in its own namespace. */
    static File foodFile() throws Exception {
        File f = _tmp.newFile("food.owl");
        String text = new Scanner(OntologyImportTest.class.getResourceAsStream("/nlk/code/food.owl"), "UTF-8").useDelimiter("\\A").next();
        FileWriter w = new FileWriter(f);
        w.write(text.replace("http://www.w3.org/TR/2003/PR-owl-guide-20031209/food", f.toURI().toString()));
        w.close();
        return f;
    }

    static String labels(CMapComponent cmc) {
        ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
        TreeSet labels = new TreeSet();
        for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();) labels.add(((Node) e.nextElement()).getLabel());
        for (Enumeration e = cm.getLinkingPhraseRefs(); e.hasMoreElements();) labels.add(((Node) e.nextElement()).getLabel());
        return labels.toString().replace('\n', '|');
    }

    static CMapWnd window(String title) {
        for (Frame f : Frame.getFrames())
            if (f instanceof CMapWnd && f.isShowing() && title.equals(f.getTitle())) return (CMapWnd) f;
        return null;
    }

    @Test
    public void fileAndUrlOpenAsMapsAndOtherFilesAreRefused() throws Exception {
        Vector maps = OWLImportMod.getOWLImportMod().createOntologyCmap(foodFile());
        assertTrue(labels((CMapComponent) maps.elementAt(0)), labels((CMapComponent) maps.elementAt(0))
            .contains("Cheese, Food, Margherita, Mozzarella, Pizza, Topping, are, hasTopping, hasTopping|(ObjectProperty), hasTopping|can be, is a"));
        assertTrue(window("food") != null);
        assertLaidOut((CMapComponent) maps.elementAt(0));

        maps = OWLImportMod.getOWLImportMod().createOntologyCmap(_base + "zoo");
        assertTrue(labels((CMapComponent) maps.elementAt(0)).contains("eats|must be|at least one"));
        assertTrue(window("zoo") != null);

        final File text = _tmp.newFile("notes.txt");
        FileWriter w = new FileWriter(text);
        w.write("Not an ontology: just some notes.\n");
        w.close();
        final Vector[] result = { new Vector() };
        Thread t = new Thread() {
            public void run() {
                try { result[0] = OWLImportMod.getOWLImportMod().createOntologyCmap(text); } catch (Exception e) { }
            }
        };
        t.start();
        JDialog message = null;
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(100);
            for (Window win : Window.getWindows())
                if (win instanceof JDialog && win.isShowing() && ((JDialog) win).getContentPane().getComponent(0) instanceof JOptionPane)
                    message = (JDialog) win;
        }
        assertEquals("Ontology Import Exception", message.getTitle());
        message.dispose();
        t.join(10000);
        assertNull(result[0]);
    }

    /** The nodes lie apart, inside the map. */
    static void assertLaidOut(CMapComponent cmc) {
        java.util.HashSet places = new java.util.HashSet();
        for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
            Object ge = e.nextElement();
            if (!(ge instanceof nlk.base.GraphicalNode)) continue;
            java.awt.Rectangle r = ((nlk.base.GraphicalNode) ge).getBounds(cmc.getDrawingContext());
            assertTrue(r.toString(), r.x >= 0 && r.y >= 0);
            places.add(r.getLocation());
        }
        assertTrue(places.size() > 1);
    }

    @Test
    public void batchImportSavesAMapForEachLineAndClosesItsWindow() throws Exception {
        final File list = _tmp.newFile("batch.txt");
        FileWriter w = new FileWriter(list);
        w.write("Zoo1\t" + _base + "zoo\n");
        w.close();
        int windows = mapWindows();
        Thread t = new Thread() {
            public void run() { nlk.code.TemplateMod.getTemplateMod().handleBatchImport(new MenuItemChosenEvt()); }
        };
        t.start();
        javax.swing.JFileChooser chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window win : Window.getWindows())
                if (win.isShowing() && win instanceof JDialog && ((JDialog) win).getContentPane().getComponent(0) instanceof javax.swing.JFileChooser)
                    chooser = (javax.swing.JFileChooser) ((JDialog) win).getContentPane().getComponent(0);
        }
        final javax.swing.JFileChooser shown = chooser;
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { shown.setSelectedFile(list); shown.approveSelection(); }
        });
        t.join(30000);
        nlk.resio.PrivServer ps = nlk.resio.PrivServer.getPrivServer();
        assertTrue(ps.findResourceIdByNameAndMIMEType(ps.getRootFolderId(), "Zoo1", new nlk.base.MIMEType("x-cmap", "x-storable")) != null);
        assertEquals(windows, mapWindows());
    }

    static int mapWindows() {
        int n = 0;
        for (Frame f : Frame.getFrames()) if (f.isShowing() && f instanceof CMapWnd) n++;
        return n;
    }

    @Test
    public void decloneMergesTheConceptsThatShareALabel() throws Exception {
        OWLImportMod.getOWLImportMod().createOntologyCmap(_base + "zoo");
        CMapWnd zoo = window("zoo");
        assertTrue(labels(zoo.getCMapComponentInFocus()), countOf(zoo, "Animal") > 1);
        MenuItemChosenEvt evt = new MenuItemChosenEvt();
        evt.menuContainer = zoo;
        ((CloningMod) _core.getModule(CloningMod.class.getName())).DecloningHandler(evt);
        CMapWnd decloned = null;
        for (int i = 0; i < 100 && decloned == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames())
                if (f instanceof CMapWnd && f != zoo && f.isShowing() && "zoo".equals(f.getTitle()) && countOf((CMapWnd) f, "Animal") == 1)
                    decloned = (CMapWnd) f;
        }
        assertEquals(1, countOf(decloned, "Animal"));
    }

    static int countOf(CMapWnd wnd, String label) {
        int n = 0;
        for (Enumeration e = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getConceptRefs(); e.hasMoreElements();)
            if (((Node) e.nextElement()).getLabel().equals(label)) n++;
        return n;
    }

    @Test
    public void instancesOpenInTheInstanceManager() throws Exception {
        // the individuals' statements, as an import into separate maps saves them
        com.hp.hpl.jena.rdf.model.Model m = com.hp.hpl.jena.rdf.model.ModelFactory.createDefaultModel();
        m.read(getClass().getResourceAsStream("/nlk/code/zoo.ttl"), "", "TURTLE");
        com.hp.hpl.jena.rdf.model.Model inst = com.hp.hpl.jena.rdf.model.ModelFactory.createDefaultModel();
        for (String name : new String[] {"marty", "gloria", "grass1"})
            inst.add(m.listStatements(m.getResource("http://example.org/zoo#" + name), null, (com.hp.hpl.jena.rdf.model.RDFNode) null));
        final java.io.ByteArrayOutputStream rdf = new java.io.ByteArrayOutputStream();
        inst.write(rdf, "RDF/XML-ABBREV");
        nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt show = new nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt();
        show.resReader = new nlk.base.ResourceReader(new nlk.base.ResourceInfo("instances", "", "me", "me", new nlk.base.MIMEType("x-inst", "x-storable"))) {
            public Object readResource() { return rdf.toByteArray(); }
        };
        _core.postModuleEvt(show);
        CMapWnd wnd = window("Instances");
        java.awt.Container manager = (java.awt.Container) wnd.getBotSplitPane().getBottomComponent();
        final javax.swing.JList types = (javax.swing.JList) nlk.code.MapWindowJobsTest.find(manager, javax.swing.JList.class, null);
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { types.setSelectionInterval(0, types.getModel().getSize() - 1); }
        });
        javax.swing.JTable table = (javax.swing.JTable) nlk.code.MapWindowJobsTest.find(manager, javax.swing.JTable.class, null);
        TreeSet rows = new TreeSet();
        for (int i = 0; i < table.getRowCount(); i++) rows.add(table.getValueAt(i, 0).toString().replaceAll(".*#", ""));
        assertEquals("[gloria, grass1, marty]", rows.toString());
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { types.setSelectedValue("http://example.org/zoo#Zebra", false); }
        });
        assertEquals(1, table.getRowCount());
        assertTrue(table.getValueAt(0, 0).toString().endsWith("#marty"));
    }
}
