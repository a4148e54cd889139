/*
 * Tests of the namespace side panel against ontologies that serve() publishes from test resources
 * on a local HttpServer. Each test calls serve() first, and the @After stop() shuts that server
 * down. The served text has its example base URIs rewritten to the server's own base, so imports
 * and namespace lookups fetch from this server. The tests cover superclass and instance queries,
 * adding a namespace mapping, renaming a namespace URL, opening a term given by a servlet-style
 * URL, and showing a namespace's entities once a table row is selected.
 */
package nlk.code.nssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Resource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import core.base.Core;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.code.CodeMod;
import nlk.code.ShowOntologyTerm;
import nlk.code.owlexport.OntologyRoundTripTest;
import nlk.code.owlimport.NameSpaceTable;
import nlk.refactor.RefactorMod;

import org.junit.After;
import org.junit.Test;

/** The side panel of a map's namespaces, on ontologies served by an HTTP server on this machine. */
public class NameSpaceSidePanelTest {
    /**
     * Folders made through this rule are deleted after each test; the servlet URL test uses them
     * as user.home and user.dir.
     */
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder _tmp = new org.junit.rules.TemporaryFolder();
    /**
     * Set by serve(); stop() after each test shuts it down.
     */
    HttpServer _server;

    /** Serves the test resource of each path, its example namespace made this server's. */
    public String serve() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the base URL; a backlog of
        // 0 asks for the system default.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
        _server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws java.io.IOException {
                // a servlet's "?rid=name" names the resource as the path does
                String path = x.getRequestURI().getQuery() == null ? x.getRequestURI().getPath() : "/" + x.getRequestURI().getQuery().substring(4);
                // Paths ending in .owl are looked up as they are; others get .ttl, so "/zoo" reads
                // /nlk/code/zoo.ttl from the class path.
                InputStream in = getClass().getResourceAsStream("/nlk/code" + path + (path.endsWith(".owl") ? "" : ".ttl"));
                // The resource is read as UTF-8 text and both example bases are replaced by this
                // server's base, so the URIs inside the ontology point back here.
                byte[] body = in == null ? new byte[0] : new Scanner(in, "UTF-8").useDelimiter("\\\\A").next()
                    .replace("http://example.org/", base).replace("http://www.w3.org/TR/2003/PR-owl-guide-20031209/", base).getBytes("UTF-8");
                // A missing resource answers 404; a length of -1 tells the HttpServer that no body
                // follows, whereas 0 would mean a chunked body.
                x.sendResponseHeaders(in == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                x.getResponseBody().write(body);
                x.close();
            }
        });
        _server.start();
        return base;
    }

    @After
    public void stop() {
        _server.stop(0);
    }

    /**
     * Local names of the Jena resources, sorted by the TreeSet so the string is stable for
     * comparison, e.g. "[Animal, Food]".
     */
    static String names(Set resources) {
        TreeSet names = new TreeSet();
        for (Iterator it = resources.iterator(); it.hasNext();) names.add(((Resource) it.next()).getLocalName());
        return names.toString();
    }

    @Test
    public void panelListsTheNamespacesAndReasonsOverTheirOntologies() throws Exception {
        String base = serve();
        Core core = new Core(null);
        // Modules for the code, the map viewer, refactoring and the side panel itself.
        core.loadModules(new String[] {CodeMod.class.getName(), CMapViewerMod.class.getName(), RefactorMod.class.getName(),
            NameSpaceSidePanelMod.class.getName()});
        // The map is imported over HTTP from base + "zoo", which serve() answers with zoo.ttl.
        ConceptMap cm = OntologyRoundTripTest.importMap(base + "zoo", "TURTLE").getGraphicalConceptMapRef().getConceptMapRef();
        CMapWnd wnd = RefactorMod.getRefactorMod().showCMC(cm, new ResourceInfo(cm, "zoo", "", "", "", CMapViewerMod.CMAP_MIME_TYPE));
        // The panel is taken from the map's transient values under the key "nssp".
        NameSpaceSidePanel nssp = (NameSpaceSidePanel) cm.getTrans("nssp");
        assertTrue(wnd.getSidePanel().getSidePanelButton(NameSpaceSidePanelMod.BUTTON_TYPE) != null);
        // The expected set holds indirect superclasses up to Thing as well as Herbivore.
        assertEquals("[Animal, Food, Herbivore, Thing]", names(nssp.getSuperClasses(base + "zoo#Zebra")));
        assertEquals("[gloria, marty]", names(nssp.getInstances(base + "zoo#Animal")));

        // The second argument is written prefix:URI; once it is added, the map's namespace table
        // maps food to the food ontology and that ontology's classes can be queried.
        nssp.addNewQnameURIPair(base + "food#", "food:" + base + "food#");
        assertEquals(base + "food#", NameSpaceTable.getMappingsFromCmap(cm).getMapping("food"));
        assertEquals("[Food, Thing, Topping]", names(nssp.getSuperClasses(base + "food#Cheese")));

        // a concept of the map's own namespace that has no comment yet takes its new URL
        nlk.event.cmap.CMapAddConceptEvt add = new nlk.event.cmap.CMapAddConceptEvt();
        Concept lion = new Concept("Lion");
        add._ge = new nlk.base.GraphicalConcept(lion);
        wnd.getCMapComponentInFocus().post(add);
        // zoo# becomes zoo2#, so Lion's COMMENT_DISPLAY becomes base + "zoo2#Lion".
        nssp.changeURL(base + "zoo#", base + "zoo2#");
        assertEquals(base + "zoo2#Lion", lion.get("COMMENT_DISPLAY"));
        // a URL with a query, as a servlet serves an ontology, is replaced as it is written
        nssp.changeURL(base + "zoo2#", base + "zoo?v=2#");
        // Lion ends as zoo3#Lion only if the first rename stored the query URL exactly as given,
        // so the second rename finds it.
        nssp.changeURL(base + "zoo?v=2#", base + "zoo3#");
        assertEquals(base + "zoo3#Lion", lion.get("COMMENT_DISPLAY"));
        wnd.dispose();
    }

    @Test
    public void aTermOfAServletUrlWithOneParameterOpensItsOntology() throws Exception {
        String base = serve();
        // user.home and user.dir point to fresh temporary folders, so the settings and working
        // folder used by the loaded modules belong to this test alone.
        System.setProperty("user.home", _tmp.newFolder("home").getPath());
        System.setProperty("user.dir", _tmp.newFolder("dir").getPath());
        Core core = new Core(new nlk.util.CMapSettings());
        // Every module class that Core.findModuleClasses reports is loaded.
        core.loadModules(Core.findModuleClasses());
        // serve() answers rid=zoo with zoo.ttl; the fragment #Zebra names the term to show.
        new ShowOntologyTerm(core, RefactorMod.getRefactorMod()).showURI(base + "SBReadResourceServlet?rid=zoo#Zebra");
        CMapWnd shown = null;
        // Polls every 100 ms, up to 200 tries (about 20 seconds), for a showing CMapWnd titled
        // zoo.owl, because the window may appear only after showURI returns.
        for (int i = 0; i < 200 && (shown == null || !"zoo.owl".equals(shown.getTitle())); i++, Thread.sleep(100)) // titled by the URL until saved
            for (java.awt.Frame f : java.awt.Frame.getFrames())
                if (f instanceof CMapWnd && f.isShowing()) shown = (CMapWnd) f;
        assertEquals("zoo.owl", shown.getTitle());
    }

    @Test
    public void aDoubleClickedNamespaceShowsItsEntities() throws Exception {
        String base = serve();
        NameSpaceSidePanel nssp = new NameSpaceSidePanel();
        // The data string is prefix:URI, like the pair added in the first test.
        nssp.addData("zoo:" + base + "zoo#");
        nssp.init();
        // The namespace table is found among the panel's components by MapWindowJobsTest.find.
        final javax.swing.JTable table = (javax.swing.JTable) nlk.code.MapWindowJobsTest.find(nssp.getMainPanel(), javax.swing.JTable.class, null);
        javax.swing.JFrame frame = new javax.swing.JFrame();
        frame.getContentPane().add(nssp.getMainPanel());
        frame.setSize(600, 800);
        frame.setVisible(true);
        // Gives the frame a second to appear before a row is selected.
        Thread.sleep(1000);
        // The row is selected on the Swing event thread, and invokeAndWait makes sure it is set
        // before namespaceElementContents runs.
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { table.setRowSelectionInterval(0, 0); }
        });
        nssp.namespaceElementContents();
        javax.swing.JTree tree = null;
        // Waits up to 100 × 100 ms for a JTree with a non-empty visible area, i.e. the entity tree
        // shown for the selected namespace.
        for (int i = 0; i < 100 && (tree == null || tree.getVisibleRect().isEmpty()); i++, Thread.sleep(100))
            tree = (javax.swing.JTree) nlk.code.MapWindowJobsTest.find(nssp.getMainPanel(), javax.swing.JTree.class, null);
        assertTrue(!tree.getVisibleRect().isEmpty());
        frame.dispose();
    }
}
