/*
 * Drives the client's ontology import, export, class view, declone, template and instance-manager
 * modules end to end on one Core that loads every module class it finds, then checks what shows in
 * windows, in written files and in the private server. The static state is set up once in start
 * and shared by every test, so windows left open by one test are still listed by the next; the
 * helpers window, mapWindows and countOf look among all showing frames by type and title. A call
 * that opens a modal dialog or file chooser runs on a worker thread while the test thread polls
 * Window.getWindows every 100 ms, up to 100 times, and answers the dialog through choose or by
 * clicking or disposing it. URL imports read from the web server of NameSpaceSidePanelTest, whose
 * base address the tests extend with a resource name such as "zoo".
 */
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

/**
 * Ontologies imported into maps by the client's modules: from a file, from a URL, refused; a map
 * decloned; a template saved and applied.
 */
public class OntologyImportTest {
    /**
     * Static because start and the helpers use it before any instance exists; JUnit creates it
     * once for the class and deletes it after the last test.
     */
    @ClassRule
    public static TemporaryFolder _tmp = new TemporaryFolder();
    /**
     * Serves the ontologies that the URL imports fetch; started in start and stopped in stop.
     */
    static NameSpaceSidePanelTest _web = new NameSpaceSidePanelTest();
    /**
     * Base address returned by serve; a resource name appended to it, as in _base + "zoo", gives
     * the URL an import reads.
     */
    static String _base;
    /**
     * Shared by every test, so the modules, their windows and the private server persist from one
     * test to the next.
     */
    static Core _core;

    @BeforeClass
    public static void start() throws Exception {
        // Both properties are set before the Core is built, so the client's home, including the
        // "My Cmaps" folder read at the end of the class view test, lies inside the temporary
        // folder.
        System.setProperty("user.home", _tmp.newFolder("home").getPath());
        System.setProperty("user.dir", _tmp.newFolder("dir").getPath());
        _base = _web.serve();
        _core = new Core(new CMapSettings());
        // Loads every module class the Core finds; the getModule lookups and module singletons
        // used below depend on this.
        _core.loadModules(Core.findModuleClasses());
    }

    @AfterClass
    public static void stop() {
        _web.stop();
    }

    /** A file holding the food ontology, in its own namespace. */
    static File foodFile() throws Exception {
        File f = _tmp.newFile("food.owl");
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // resource as one string.
        String text = new Scanner(OntologyImportTest.class.getResourceAsStream("/nlk/code/food.owl"), "UTF-8").useDelimiter("\\A").next();
        FileWriter w = new FileWriter(f);
        // Puts every entity under the file's own URI instead of the namespace written in the
        // resource, so the imported names belong to the file.
        w.write(text.replace("http://www.w3.org/TR/2003/PR-owl-guide-20031209/food", f.toURI().toString()));
        w.close();
        return f;
    }

    /**
     * Collects concept and linking-phrase labels into a sorted set and prints it; a newline inside
     * a label becomes '|', so a two-line label "hasTopping" over "(ObjectProperty)" reads
     * "hasTopping|(ObjectProperty)", and equal labels collapse to one entry.
     */
    static String labels(CMapComponent cmc) {
        ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
        TreeSet labels = new TreeSet();
        for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();) labels.add(((Node) e.nextElement()).getLabel());
        for (Enumeration e = cm.getLinkingPhraseRefs(); e.hasMoreElements();) labels.add(((Node) e.nextElement()).getLabel());
        return labels.toString().replace('\n', '|');
    }

    /**
     * Returns the first showing map window whose title equals the given one exactly, or null if
     * none does.
     */
    static CMapWnd window(String title) {
        for (Frame f : Frame.getFrames())
            if (f instanceof CMapWnd && f.isShowing() && title.equals(f.getTitle())) return (CMapWnd) f;
        return null;
    }

    @Test
    public void fileAndUrlOpenAsMapsAndOtherFilesAreRefused() throws Exception {
        // The import returns a Vector of map components; only the first is checked.
        Vector maps = OWLImportMod.getOWLImportMod().createOntologyCmap(foodFile());
        // The labels are also the failure message, so a failed match prints what the map actually
        // holds.
        assertTrue(labels((CMapComponent) maps.elementAt(0)), labels((CMapComponent) maps.elementAt(0))
            .contains("Cheese, Food, Margherita, Mozzarella, Pizza, Topping, are, hasTopping, hasTopping|(ObjectProperty), hasTopping|can be, is a"));
        // The window takes the file's name without its extension as title.
        assertTrue(window("food") != null);
        assertLaidOut((CMapComponent) maps.elementAt(0));

        maps = OWLImportMod.getOWLImportMod().createOntologyCmap(_base + "zoo");
        assertTrue(labels((CMapComponent) maps.elementAt(0)).contains("eats|must be|at least one"));
        assertTrue(window("zoo") != null);

        // A plain text file that is not an ontology, to check how the import refuses it.
        final File text = _tmp.newFile("notes.txt");
        FileWriter w = new FileWriter(text);
        w.write("Not an ontology: just some notes.\n");
        w.close();
        // A one-element array lets the anonymous thread hand back its result; it starts as an
        // empty Vector, so the assertNull at the end passes only if the call returned null, while
        // a thrown exception leaves it non-null.
        final Vector[] result = { new Vector() };
        // The refusal opens a modal message dialog that blocks the import until closed, so the
        // import runs on its own thread while this one finds and closes the dialog.
        Thread t = new Thread() {
            public void run() {
                try { result[0] = OWLImportMod.getOWLImportMod().createOntologyCmap(text); } catch (Exception e) { }
            }
        };
        t.start();
        JDialog message = null;
        // Looks for a showing JDialog whose content pane starts with a JOptionPane, for up to
        // about ten seconds.
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(100);
            for (Window win : Window.getWindows())
                if (win instanceof JDialog && win.isShowing() && ((JDialog) win).getContentPane().getComponent(0) instanceof JOptionPane)
                    message = (JDialog) win;
        }
        assertEquals("Ontology Import Exception", message.getTitle());
        // Closing the message lets the blocked import return.
        message.dispose();
        t.join(10000);
        assertNull(result[0]);
    }

    /** The nodes lie apart, inside the map. */
    static void assertLaidOut(CMapComponent cmc) {
        // Collects each graphical node's top-left corner; each must be non-negative, and more than
        // one distinct corner shows the nodes were not all put at one point.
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
        // One line per map: the name to save under, a tab, and the URL to import.
        w.write("Zoo1\t" + _base + "zoo\n");
        w.close();
        // The count of map windows before the batch; it must be the same afterwards, so each
        // window the batch opened was closed again.
        int windows = mapWindows();
        // The batch import first asks for the list through a file chooser, which blocks, so it
        // runs on its own thread.
        Thread t = new Thread() {
            public void run() { nlk.code.TemplateMod.getTemplateMod().handleBatchImport(new MenuItemChosenEvt()); }
        };
        t.start();
        choose(list);
        t.join(30000);
        nlk.resio.PrivServer ps = nlk.resio.PrivServer.getPrivServer();
        // A stored map named "Zoo1" in the root folder shows the line's map was saved.
        assertTrue(ps.findResourceIdByNameAndMIMEType(ps.getRootFolderId(), "Zoo1", new nlk.base.MIMEType("x-cmap", "x-storable")) != null);
        assertEquals(windows, mapWindows());
    }

    /** Waits for the file chooser that shows, and chooses the file in it. */
    public static void choose(final File f) throws Exception {
        // Polls up to 100 times, 100 ms apart, for a showing JDialog whose content pane starts
        // with a JFileChooser.
        javax.swing.JFileChooser chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window win : Window.getWindows())
                if (win.isShowing() && win instanceof JDialog && ((JDialog) win).getContentPane().getComponent(0) instanceof javax.swing.JFileChooser)
                    chooser = (javax.swing.JFileChooser) ((JDialog) win).getContentPane().getComponent(0);
        }
        final javax.swing.JFileChooser shown = chooser;
        // Selecting and approving run on the Swing event thread and this call waits for them, so
        // the chooser closes and the blocked caller goes on with the file.
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { shown.setSelectedFile(f); shown.approveSelection(); }
        });
    }

    @Test
    public void aFolderOfMapsExportsAsOneOntologyAndItsErrorsShow() throws Exception {
        nlk.resio.PrivServer ps = nlk.resio.PrivServer.getPrivServer();
        // A new folder that the two maps are saved into and that is then exported as one ontology.
        nlk.base.ResourceInfo folder = ps.createFolder(ps.getRootFolderId(), new nlk.base.ResourceInfo("zoo maps", "", "me", "me",
            nlk.resourceManager.ResourceManagerMod.FOLDER_MIME_TYPE), new java.util.Hashtable());
        // Pairs of resource name and Jena syntax name; the loop steps by 2 to read each pair.
        String[] maps = {"zoo.ttl", "TURTLE", "food.owl", "RDF/XML"};
        for (int i = 0; i < maps.length; i += 2) {
            CMapComponent cmc = nlk.code.owlexport.OntologyRoundTripTest.importMap("/nlk/code/" + maps[i], maps[i + 1]);
            ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
            // Name, server and project id tell the save below where the map goes: into the new
            // folder.
            cm.getResourceInfoRef().setResourceName(maps[i]);
            cm.getResourceInfoRef().cacheServerId(ps.getServerId());
            cm.getResourceInfoRef().cacheProjectId(folder.getResourceId());
            // Turns each "at least one" phrase into "at least lots", so exporting that cardinality
            // meets a count that is not an integer and the export lists an error.
            for (Enumeration e = cm.getLinkingPhraseRefs(); e.hasMoreElements();) {
                Node lp = (Node) e.nextElement();
                lp.setLabel(lp.getLabel().replace("at least one", "at least lots"));
            }
            nlk.refactor.RefactorMod.getRefactorMod().save(cmc);
        }
        // Posting the selection of the folder in the main Views window makes it the folder the
        // export acts on.
        nlk.event.folderBrowser.ViewNodeSelectedEvt selected = new nlk.event.folderBrowser.ViewNodeSelectedEvt();
        selected._folderBrowserWnd = ((nlk.folderBrowser.FolderBrowserMod) _core.getModule(nlk.folderBrowser.FolderBrowserMod.class.getName())).getMainWnd();
        selected._resourceInfo = folder;
        selected._isFolder = true;
        _core.postModuleEvt(selected);
        final MenuItemChosenEvt export = new MenuItemChosenEvt();
        export.menuContainer = selected._folderBrowserWnd;
        // The last menu step picks the syntax the ontology is written in.
        export.menuSpec = "File/Export/Export_Ontology_into/TURTLE";
        // The export asks for the output file through a chooser, so it runs on its own thread.
        Thread t = new Thread() {
            public void run() {
                try { ((nlk.code.owlexport.OntologyExportMod) _core.getModule(nlk.code.owlexport.OntologyExportMod.class.getName())).handleExportCodeOntology(export); } catch (Exception e) { }
            }
        };
        t.start();
        File out = new File(_tmp.getRoot(), "zoo maps.ttl");
        choose(out);
        t.join(30000);
        nlk.code.owlexport.ExportErrorsDlg errors = null;
        // The sleep sits in the update clause, so it runs after each search that did not find the
        // errors dialog.
        for (int i = 0; i < 100 && errors == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof nlk.code.owlexport.ExportErrorsDlg) errors = (nlk.code.owlexport.ExportErrorsDlg) w;
        // _eep is the panel inside the errors dialog; its JList holds one row per export error.
        javax.swing.JList rows = (javax.swing.JList) nlk.code.MapWindowJobsTest.find(errors._eep, javax.swing.JList.class, null);
        String listed = "";
        for (int i = 0; i < rows.getModel().getSize(); i++) listed += rows.getModel().getElementAt(i);
        assertTrue(listed, listed.contains("Can't recognize integer from [lots]"));
        String ontology = new Scanner(out).useDelimiter("\\A").next();
        // Classes of both maps reach the written file, so the error in one map does not stop the
        // export of the folder.
        assertTrue(ontology, ontology.contains("#Zebra>") && ontology.contains("#Margherita>"));
    }

    @Test
    public void theClassViewOfTheViewsWindowDrawsTheHierarchyOfTheSelectedMapOrOntology() throws Exception {
        // an import into separate maps from the dialog leaves the class view reading one map
        File split = _tmp.newFile("split.ttl");
        FileWriter w = new FileWriter(split);
        w.write(new Scanner(getClass().getResourceAsStream("/nlk/code/zoo.ttl"), "UTF-8").useDelimiter("\\A").next());
        w.close();
        // The import opens a file chooser and then an options dialog, both blocking, so it runs on
        // its own thread.
        Thread t = new Thread() {
            public void run() {
                try {
                    OWLImportMod.getOWLImportMod().handleImportOntologyFromXML(new MenuItemChosenEvt());
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
        };
        t.start();
        choose(split);
        ImportOptionsDlgWithNamespace options = null;
        for (int i = 0; i < 100 && options == null; i++, Thread.sleep(100))
            for (Window win : Window.getWindows())
                if (win.isShowing() && win instanceof ImportOptionsDlgWithNamespace) options = (ImportOptionsDlgWithNamespace) win;
        final ImportOptionsDlgWithNamespace shown = options;
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            // Ticks the box for separate maps and presses OK on the event thread, the way a user
            // would.
            public void run() { shown._splitMapChkBox.setSelected(true); shown._okButton.doClick(); }
        });
        t.join(60000);
        nlk.resio.PrivServer ps = nlk.resio.PrivServer.getPrivServer();
        nlk.resourceManager.ResourceManagerMod rm = (nlk.resourceManager.ResourceManagerMod) _core.getModule(nlk.resourceManager.ResourceManagerMod.class.getName());
        // Triples of content, MIME type and a fragment the DOT output must hold: first a concept
        // map stored as a map, then the OWL text stored as raw bytes of type application/owl.
        Object[] resources = { nlk.code.owlexport.OntologyRoundTripTest.importMap("/nlk/code/zoo.ttl", "TURTLE").getGraphicalConceptMapRef()
            .getConceptMapRef(), new nlk.base.MIMEType("x-cmap", "x-storable"), "Zebra -> Herbivore",
            new Scanner(getClass().getResourceAsStream("/nlk/code/food.owl"), "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8"),
            new nlk.base.MIMEType("application", "owl"), "Cheese\" -> \"n1:Topping" };
        // Steps by 3, so each round reads one triple; the saved names are "classes0" and
        // "classes3".
        for (int i = 0; i < resources.length; i += 3) {
            nlk.event.folderBrowser.ViewNodeSelectedEvt selected = new nlk.event.folderBrowser.ViewNodeSelectedEvt();
            selected._folderBrowserWnd = ((nlk.folderBrowser.FolderBrowserMod) _core.getModule(nlk.folderBrowser.FolderBrowserMod.class.getName())).getMainWnd();
            selected._resourceInfo = rm.saveResource(ps.getServerId(), ps.getRootFolderId(),
                new nlk.base.ResourceInfo("classes" + i, "", "me", "me", (nlk.base.MIMEType) resources[i + 1]), resources[i], null);
            // Selecting the saved resource in the Views window is what the class view then draws.
            _core.postModuleEvt(selected);
            ((nlk.code.ClassViewMod) _core.getModule(nlk.code.ClassViewMod.class.getName())).handleNewClassView(new MenuItemChosenEvt());
            // The class view writes its graph as DOT into classView.dot; deleting it after reading
            // means the next round reads a file written for its own resource.
            String dot = new Scanner(new File("classView.dot")).useDelimiter("\\A").next();
            new File("classView.dot").delete();
            assertTrue(dot, dot.contains((String) resources[i + 2]));
        }
        // reading the ontology saved nothing
        for (String name : new File(System.getProperty("user.home"), "My Cmaps").list())
            assertTrue(name, !name.startsWith("classView"));
    }

    /**
     * Counts the map windows now showing, of any title.
     */
    static int mapWindows() {
        int n = 0;
        for (Frame f : Frame.getFrames()) if (f.isShowing() && f instanceof CMapWnd) n++;
        return n;
    }

    @Test
    public void decloneMergesTheConceptsThatShareALabel() throws Exception {
        // The URL import opens a map window titled "zoo", found again by title.
        OWLImportMod.getOWLImportMod().createOntologyCmap(_base + "zoo");
        CMapWnd zoo = window("zoo");
        // More than one concept labelled "Animal" means the import made clones to be merged.
        assertTrue(labels(zoo.getCMapComponentInFocus()), countOf(zoo, "Animal") > 1);
        MenuItemChosenEvt evt = new MenuItemChosenEvt();
        evt.menuContainer = zoo;
        ((CloningMod) _core.getModule(CloningMod.class.getName())).DecloningHandler(evt);
        CMapWnd decloned = null;
        // The decloned map shows in a further window titled "zoo", told apart from the original by
        // identity and by holding one "Animal".
        for (int i = 0; i < 100 && decloned == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames())
                if (f instanceof CMapWnd && f != zoo && f.isShowing() && "zoo".equals(f.getTitle()) && countOf((CMapWnd) f, "Animal") == 1)
                    decloned = (CMapWnd) f;
        }
        assertEquals(1, countOf(decloned, "Animal"));
    }

    @Test
    public void aSavedTemplateIsSuggestedAndPastedIntoAMap() throws Exception {
        nlk.code.TemplateMod tm = nlk.code.TemplateMod.getTemplateMod();
        MenuItemChosenEvt evt = new MenuItemChosenEvt();
        tm.handleNewTemplate(evt);
        // Finds the template window by its MIME major type "x-tpl"; if several show, the last one
        // in the frame list is used.
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && f instanceof CMapWnd && ((CMapWnd) f).getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-tpl"))
                evt.menuContainer = (CMapWnd) f;
        nlk.event.cmap.CMapAddConceptEvt add = new nlk.event.cmap.CMapAddConceptEvt();
        // A concept "Teacher" put into the template so the map it is applied to can be checked for
        // it.
        add._ge = new nlk.base.GraphicalConcept(new nlk.base.Concept("Teacher"));
        ((CMapWnd) evt.menuContainer).getCMapComponentInFocus().post(add);
        tm.handleSaveTemplate(evt);
        // Calls makeTemplates until it returns true, up to 100 times 100 ms, so the saved template
        // can be found before it is applied.
        for (int i = 0; i < 100 && !tm.makeTemplates("template:x"); i++) Thread.sleep(100);
        // A new empty map window that the template is applied to.
        CMapWnd map = (CMapWnd) nlk.refactor.RefactorMod.getRefactorMod().newCMap(nlk.cmap.CMapViewerMod.CMAP_MIME_TYPE).getContainingCoreWnd();
        evt.menuContainer = map;
        tm.handleApplyTemplate(evt);
        // Picks the suggested template named "Untitled"; exactly one "Teacher" afterwards shows it
        // was pasted once.
        tm.suggestionChosen("Untitled");
        assertEquals(1, countOf(map, "Teacher"));
    }

    /** Saved positions go back to the imported map, also to two nodes alike at every distance. */
    @Test(timeout = 20000)
    public void savedPositionsGoBackToTwinNodes() throws Exception {
        // Two identical chains, A to r to B, with positions saved only for the two A concepts; no
        // label or neighbour tells the twins apart.
        String cxl = "<cmap><map><concept-list><concept id='a1' label='A'/><concept id='a2' label='A'/>"
            + "<concept id='b1' label='B'/><concept id='b2' label='B'/></concept-list><linking-phrase-list>"
            + "<linking-phrase id='r1' label='r'/><linking-phrase id='r2' label='r'/></linking-phrase-list><connection-list>"
            + "<connection id='c1' from-id='a1' to-id='r1'/><connection id='c2' from-id='r1' to-id='b1'/>"
            + "<connection id='c3' from-id='a2' to-id='r2'/><connection id='c4' from-id='r2' to-id='b2'/></connection-list>"
            + "<concept-appearance-list><concept-appearance id='a1' x='10' y='10'/><concept-appearance id='a2' x='10' y='90'/>"
            + "</concept-appearance-list></map></cmap>";
        ConceptMap cm = nlk.xml.CXLImporter.getDecodedMap(new java.io.ByteArrayInputStream(cxl.getBytes("UTF-8")));
        OWLAppearanceImporter saved = new OWLAppearanceImporter(new java.io.ByteArrayInputStream(cxl.getBytes("UTF-8")));
        saved.readCXL();
        // The table's positions, sorted, must be both saved points, so each twin gets its own
        // position instead of both getting the same one; the timeout fails the test if the
        // matching runs past 20 seconds.
        assertEquals("[10,10, 10,90]", new TreeSet(saved.getNodeAppearanceTable(cm).values()).toString());
    }

    /**
     * Counts only concepts, not linking phrases, whose label equals the given one exactly, in the
     * map in focus of the window.
     */
    static int countOf(CMapWnd wnd, String label) {
        int n = 0;
        for (Enumeration e = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getConceptRefs(); e.hasMoreElements();)
            if (((Node) e.nextElement()).getLabel().equals(label)) n++;
        return n;
    }

    @Test
    public void instancesOpenInTheInstanceManagerThatExportsAndSavesThem() throws Exception {
        // the individuals of a conversation, as an import into separate maps saves them
        com.hp.hpl.jena.rdf.model.Model m = com.hp.hpl.jena.rdf.model.ModelFactory.createDefaultModel();
        m.read(new java.io.StringReader("@prefix : <http://example.org/talks#> .\n@prefix edb: <http://www.ontology.example/edb#> .\n"
            + "@prefix ali: <http://localhost/rdf/alibaba_v41#> .\n:ann a ali:Person ; ali:fullName-1069 \"Ann Lee\" .\n"
            + ":bob a ali:Person ; ali:fullName-1069 \"Bob Ray\" .\n:c1 a edb:Communication ; edb:from :ann ; edb:to :bob ;\n"
            + " ali:dateOfAssociation-1017 \"2005-01-02\" ; ali:details-1016 \"lunch plans\" .\n"), "", "TURTLE");
        java.io.ByteArrayOutputStream rdf = new java.io.ByteArrayOutputStream();
        // Stored as RDF/XML with the instance MIME type, so showing the resource opens the window
        // titled "Instances".
        m.write(rdf, "RDF/XML-ABBREV");
        nlk.resio.PrivServer ps = nlk.resio.PrivServer.getPrivServer();
        nlk.base.ResourceInfo ri = ((nlk.resourceManager.ResourceManagerMod) _core.getModule(nlk.resourceManager.ResourceManagerMod.class.getName()))
            .saveResource(ps.getServerId(), ps.getRootFolderId(), new nlk.base.ResourceInfo("talks", "", "me", "me",
                new nlk.base.MIMEType("x-inst", "x-storable")), rdf.toByteArray(), null);
        nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt show = new nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt();
        show.resReader = ps.getResourceReader(ps.getRootFolderId(), ri.getResourceId());
        _core.postModuleEvt(show);
        CMapWnd wnd = window("Instances");
        // The instance manager sits at the bottom of the window's lower split pane; the lookups
        // below search inside it.
        java.awt.Container manager = (java.awt.Container) wnd.getBotSplitPane().getBottomComponent();
        final javax.swing.JList types = (javax.swing.JList) nlk.code.MapWindowJobsTest.find(manager, javax.swing.JList.class, null);
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            // Selecting every type lists every instance in the table.
            public void run() { types.setSelectionInterval(0, types.getModel().getSize() - 1); }
        });
        javax.swing.JTable table = (javax.swing.JTable) nlk.code.MapWindowJobsTest.find(manager, javax.swing.JTable.class, null);
        TreeSet rows = new TreeSet();
        // Keeps what follows the last '#', so an IRI ending in "#ann" reads "ann".
        for (int i = 0; i < table.getRowCount(); i++) rows.add(table.getValueAt(i, 0).toString().replaceAll(".*#", ""));
        assertEquals("[ann, bob, c1]", rows.toString());
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            // Selecting only the Communication type narrows the table to its one instance.
            public void run() { types.setSelectedValue("http://www.ontology.example/edb#Communication", false); }
        });
        assertEquals(1, table.getRowCount());
        assertTrue(table.getValueAt(0, 0).toString().endsWith("#c1"));

        final javax.swing.AbstractButton export = (javax.swing.AbstractButton) nlk.code.MapWindowJobsTest.find(manager, javax.swing.AbstractButton.class, "Export Data Set");
        // invokeLater, not invokeAndWait, because the export opens a modal chooser on the event
        // thread and this thread must stay free to answer it through choose.
        javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() { export.doClick(); } });
        File csv = new File(_tmp.getRoot(), "talks.csv");
        choose(csv);
        final java.awt.Container buttons = manager;
        // Add then Save run in one event-thread task, so Save stores the instance Add made.
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((javax.swing.AbstractButton) nlk.code.MapWindowJobsTest.find(buttons, javax.swing.AbstractButton.class, "Add")).doClick();
                ((javax.swing.AbstractButton) nlk.code.MapWindowJobsTest.find(buttons, javax.swing.AbstractButton.class, "Save")).doClick();
            }
        });
        // The CSV ends with the communication's row, spaces in its values turned into underscores
        // and its date given a time of day.
        assertTrue(new Scanner(csv).useDelimiter("\\A").next().endsWith("\nAnn_Lee,Bob_Ray,lunch_plans,2005-01-02T01:00:00\n"));
        // The stored resource, read back, holds the instance Add created, so Save wrote it to the
        // server.
        String saved = new String((byte[]) ps.getResourceReader(ps.getRootFolderId(), ri.getResourceId()).readResource(), "UTF-8");
        assertTrue(saved, saved.contains("edb#new"));
    }
}
