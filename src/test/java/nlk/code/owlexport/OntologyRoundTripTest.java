/*
 * Round-trip tests of OWL import and export. importMap reads an ontology with Jena, builds the
 * import's transformed graph, turns around the edges the import lists for reversal, and wraps the
 * resulting concept map in a CMapComponent. export runs CodeCmapParser on that component into
 * memory and reads the output back into a fresh OntModel. importText wraps a few Turtle triples in
 * a shared header, and exportFolder runs the folder recurser over resources held in memory,
 * returning the rows of the errors dialog. The tests check that classes, properties, restrictions,
 * a union, individuals and a literal datatype survive every output language, and that types or
 * resources that fail are reported while the export goes on.
 */
package nlk.code.owlexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.RDFS;

import core.base.Core;
import core.util.CoreProgressDialog;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapToGraph.CmapWrapper;
import nlk.code.CodeMod;
import nlk.code.owlimport.NameSpaceTable;
import nlk.code.owlimport.RDFTransformedGraphWrapper;
import nlk.util.CMapComponent;

import org.junit.Test;

public class OntologyRoundTripTest {

    /**
     * The map that the import makes of the ontology (a class path resource or a URL), its class
     * hierarchy turned as the import turns it.
     */
    public static CMapComponent importMap(String resource, String format) throws Exception {
        // OWL_MEM is an in-memory OWL model without a reasoner, so only stated superclasses and
        // types are seen.
        OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
        // A leading "/" selects a class path resource; anything else is opened as a URL, such as
        // the local server's or a temporary file's file: URL.
        m.read(resource.startsWith("/") ? OntologyRoundTripTest.class.getResourceAsStream(resource)
            : new java.net.URL(resource).openStream(), "", format);
        RDFTransformedGraphWrapper w = new RDFTransformedGraphWrapper(m, m);
        Graph g = w.getTransformedGraph();
        // Each edge listed for reversal is replaced by one from target to source that carries the
        // same edge object.
        for (Enumeration e = w.getEdgesToReverse(); e.hasMoreElements();) {
            Edge edge = (Edge) e.nextElement();
            int from = edge.getSource().getId(), to = edge.getTarget().getId();
            // An edge whose slot no longer holds this edge object is skipped, so an edge listed
            // twice is not turned back again.
            if (g.getEdge(from, to) != edge) continue;
            g.removeEdge(from, to);
            g.addEdge(to, from, edge.getEdgeObject());
        }
        // CmapWrapper builds the concept map from the turned graph with a fresh Core and CodeMod.
        ConceptMap cm = new CmapWrapper(g, new Core(null), new CodeMod()).getCmap();
        // The import's namespace table is copied into the map, where
        // NameSpaceTable.getMappingsFromCmap finds it.
        NameSpaceTable.addMappingsToCmap(w.getNameSpaceTable(), cm);
        cm.setResourceInfoRef(new ResourceInfo(cm, "zoo", "", "", "", new MIMEType("x-cmap", "x-storable")));
        return new CMapComponent((GraphicalConceptMap) cm.getSelectedGraphicalRepRef());
    }

    public static OntModel export(CMapComponent cmc, String language, String readAs) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        CodeCmapParser parser = new CodeCmapParser(cmc, os, language);
        // Problems are gathered in getExceptions; any one of them fails the round trip, with their
        // text as the message.
        assertTrue(parser.getExceptions().toString(), parser.getExceptions().isEmpty());
        OntModel back = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
        // readAs is Jena's reader name, which can differ from the writer name; for example, N3-PP
        // output is read as N3.
        back.read(new ByteArrayInputStream(os.toByteArray()), "", readAs);
        return back;
    }

    /**
     * Sorted local names of the named resources only; anonymous ones such as restrictions and
     * unions are left out.
     */
    static String named(ExtendedIterator it) {
        TreeSet names = new TreeSet();
        while (it.hasNext()) {
            Resource r = (Resource) it.next();
            if (!r.isAnon()) names.add(r.getLocalName());
        }
        return names.toString();
    }

    @Test
    public void importShowsRestrictionsAsLinksThatExportTurnsBack() throws Exception {
        CMapComponent cmc = importMap("/nlk/code/zoo.ttl", "TURTLE");
        TreeSet links = new TreeSet();
        for (Enumeration e = cmc.getGraphicalConceptMapRef().getConceptMapRef().getLinkingPhraseRefs(); e.hasMoreElements();)
            links.add(((LinkingPhrase) e.nextElement()).getLabel());
        // The restriction on eats is shown as one linking phrase labelled on three lines: the
        // property, "must be" and "at least one".
        assertTrue(links.toString(), links.contains("eats\nmust be\nat least one"));
        // Each pair is the writer language for the export and the reader language that reads its
        // output back.
        String[][] languages = { {"RDF/XML-ABBREV", "RDF/XML"}, {"N-TRIPLE", "N-TRIPLE"}, {"N3-PP", "N3"},
            {"N3-PLAIN", "N3"}, {"N3-TRIPLES", "N3"}, {"TURTLE", "TURTLE"} };
        for (int i = 0; i < languages.length; i++) {
            OntModel back = export(cmc, languages[i][0], languages[i][1]);
            assertEquals("[Animal, Food, Herbivore, Plant, Zebra]", named(back.listClasses()));
            assertEquals("[eats]", named(back.listObjectProperties()));
            assertTrue(back.getOntClass("http://example.org/zoo#Zebra").hasSuperClass(back.getOntClass("http://example.org/zoo#Herbivore")));
            // The count of three includes any anonymous superclasses, which named() would not
            // show.
            assertEquals(3, back.getOntClass("http://example.org/zoo#Herbivore").listSuperClasses().toList().size());
            assertTrue(back.getOntClass("http://example.org/zoo#Food").getEquivalentClass().asClass().isUnionClass());
            assertTrue(back.getIndividual("http://example.org/zoo#marty").hasProperty(back.getProperty("http://example.org/zoo#eats")));
        }
    }

    /** The map that the import makes of the Turtle text, which names its resources with ":". */
    static CMapComponent importText(String ttl) throws Exception {
        File f = File.createTempFile("onto", ".ttl");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        // Every text starts with prefixes for z, owl and xsd, plus a class A and an individual x
        // of type A, so a test adds only the triples it needs.
        w.write("@prefix : <http://example.org/z#> .\n@prefix owl: <http://www.w3.org/2002/07/owl#> .\n"
            + "@prefix xsd: <http://www.w3.org/2001/XMLSchema#> .\n:A a owl:Class . :x a :A .\n" + ttl);
        w.close();
        // The file: URL takes importMap's URL branch.
        return importMap(f.toURI().toString(), "TURTLE");
    }

    /**
     * Returns the first node with exactly this label, or null; the enumeration is used up to that
     * point.
     */
    static Node node(Enumeration nodes, String label) {
        while (nodes.hasMoreElements()) {
            Node n = (Node) nodes.nextElement();
            if (n.getLabel().equals(label)) return n;
        }
        return null;
    }

    /**
     * The rows of the errors dialog that the export of a folder holding these resources (maps and
     * instance files, in memory) shows, or null if it shows none.
     */
    static Vector exportFolder(final ResourceInfo[] toc, File out, String language) throws Exception {
        // This subclass stands in for the server calls: the folder's table of contents is the
        // given array, and maps and instance files come from each ResourceInfo's cached resource.
        ExportSessionManager session = new ExportSessionManager(new Core(null), new CodeMod()) {
            public Vector getFolderTOC(ObjectId sid, ObjectId fid, CoreProgressDialog pd) {
                return new Vector(java.util.Arrays.asList(toc));
            }
            public ConceptMap loadCMap(ResourceInfo ri) { return (ConceptMap) ri.getCachedResourceRef(); }
            public String loadInstFile(ResourceInfo ri) { return (String) ri.getCachedResourceRef(); }
        };
        CodeOntologyFolderRecurser r = new CodeOntologyFolderRecurser(session,
            new ResourceInfo("zoo", "", "", "", new MIMEType("x-nlk-project", "x-storable")), new FileOutputStream(out), language);
        // The progress dialog has no owner, and the recurser thread's run is called directly, so
        // the export finishes on this thread before the windows are checked.
        r._rdlg = new RecursionProgressDlg(null, r, "", true, 0);
        r.new RecurserThread(r).run();
        // The first showing ExportErrorsDlg is disposed and its rows are returned; if none is
        // found, no error was shown.
        java.awt.Window[] ws = java.awt.Window.getWindows();
        for (int i = 0; i < ws.length; i++)
            if (ws[i] instanceof ExportErrorsDlg && ws[i].isShowing()) {
                ws[i].dispose();
                return ((ExportErrorsDlg) ws[i])._eep._elements;
            }
        return null;
    }

    @Test
    public void exportReportsATypeItCannotExportAndGoesOn() throws Exception {
        CMapComponent cmc = importMap("/nlk/code/zoo.ttl", "TURTLE");
        // The second label line "(pet)" gives gloria a type that the export reports as "([pet])
        // not yet exported", while the parser still completes.
        node(cmc.getGraphicalConceptMapRef().getConceptMapRef().getConceptRefs(), "gloria").setLabel("gloria\n(pet)");
        CodeCmapParser parser = new CodeCmapParser(cmc, new ByteArrayOutputStream(), "TURTLE");
        assertTrue(parser.getExceptions().toString(), parser.getExceptions().toString().contains("([pet]) not yet exported"));
    }

    @Test
    public void exportKeepsTheDatatypeOfALiteral() throws Exception {
        // The literal "5"^^xsd:int must come back with the xsd int datatype URI rather than as a
        // plain literal.
        OntModel back = export(importText(":age a owl:DatatypeProperty . :x :age \"5\"^^xsd:int .\n"), "TURTLE", "TURTLE");
        assertEquals("http://www.w3.org/2001/XMLSchema#int", back.getIndividual("http://example.org/z#x")
            .getPropertyValue(back.getProperty("http://example.org/z#age")).asNode().getLiteralDatatypeURI());
    }

    @Test
    public void folderExportGoesOnPastResourcesThatFailAndShowsThem() throws Exception {
        File out = File.createTempFile("zoo", ".owl");
        out.deleteOnExit();
        MIMEType inst = new MIMEType("x-inst", "x-storable");
        // Three resources: an instance file whose text is not RDF ("bad"), a map with a null
        // cached resource ("lost"), and a valid RDF/XML instance file ("good").
        Vector rows = exportFolder(new ResourceInfo[] { new ResourceInfo("no rdf", "bad", "", "", "", inst),
            new ResourceInfo(null, "lost", "", "", "", new MIMEType("x-cmap", "x-storable")),
            new ResourceInfo("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description "
                + "rdf:about=\"http://example.org/z#x\"><rdf:type rdf:resource=\"http://example.org/z#A\"/></rdf:Description></rdf:RDF>",
                "good", "", "", "", inst) }, out, "N-TRIPLE");
        // Both failures are named in the rows, and the output file is non-empty, so the export
        // went on past them.
        assertTrue(String.valueOf(rows), rows != null && rows.toString().contains("[bad]") && rows.toString().contains("[lost]"));
        assertTrue(out.length() > 0);
    }

    @Test
    public void folderExportShowsAFailedWrite() throws Exception {
        ConceptMap cm = importText(":y a :A . :x :p :y .\n").getGraphicalConceptMapRef().getConceptMapRef();
        // The link labelled "in 2004" yields a property URI that the RDF/XML writer rejects, which
        // the folder export must show as an InvalidPropertyURIException row.
        node(cm.getLinkingPhraseRefs(), "p").setLabel("in 2004");
        File out = File.createTempFile("zoo", ".owl");
        out.deleteOnExit();
        Vector rows = exportFolder(new ResourceInfo[] { new ResourceInfo(cm, "zoo", "", "", "", new MIMEType("x-cmap", "x-storable")) },
            out, "RDF/XML-ABBREV");
        assertTrue(String.valueOf(rows), rows != null && rows.toString().contains("InvalidPropertyURIException"));
    }
}
