/*
 * Round-trips concept maps and their metadata through CXLExporter text and back through
 * CXLImporter, then asserts what survives. The helper read turns a CXL string into a stream for
 * the importer and is shared by the full round-trip and the failure test. The first test enriches
 * a sample map with resource info, a flag, a namespace table and a transparent node colour before
 * exporting. The second test encodes and decodes resource metadata alone, and the third expects a
 * null map from a malformed document.
 */
package nlk.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ConceptMapTest;
import nlk.base.Connection;
import nlk.base.ExtColor;
import nlk.base.ExtHashtable;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;

import org.junit.Test;

public class CXLTest {

    /**
     * Encodes the text as UTF-8 bytes and hands the importer a stream over them.
     */
    static ConceptMap read(String cxl) throws Exception {
        return CXLImporter.getDecodedMap(new ByteArrayInputStream(cxl.getBytes("UTF-8")));
    }

    @Test
    public void mapAndMetadataComeBackUnchanged() throws Exception {
        ConceptMap map = ConceptMapTest.sampleMap();
        map.setResourceInfoRef(new ResourceInfo("Lunch", "who eats what", "ann", "bob",
            new MIMEType("x-cmap", "x-storable")));
        map.put("IS_ONTOLOGY_CMAP", "TRUE");
        ExtHashtable namespaces = new ExtHashtable();
        namespaces.put("ex", "http://example.org/#");
        map.put("<namespace>", namespaces);
        // The first concept the enumeration yields is used; its id later finds the same concept in
        // the reread map.
        Concept steak = (Concept) map.getConceptRefs().nextElement();
        GraphicalNode gn = (GraphicalNode) steak.getSelectedGraphicalRepRef();
        gn.setStyleSheet(new StyleSheet());
        // Only the transparency flag of this colour is checked after the round trip.
        ExtColor clear = new ExtColor(255, 0, 0);
        clear.setTransparent(true);
        gn.getStyleSheet().put("nlk.base.graphicalconcept.background.color", clear);
        String cxl = CXLExporter.getEncodedMap(map);

        ConceptMap back = read(cxl);
        assertEquals(namespaces, back.get("<namespace>"));
        // a serialized table is written again with other bytes, the rest of the document alike
        map.remove("<namespace>");
        back.remove("<namespace>");
        // With the namespace table removed from both maps, re-exporting both must give identical
        // text, so every other attribute has come back.
        assertEquals(CXLExporter.getEncodedMap(map), CXLExporter.getEncodedMap(back));
        assertEquals("Lunch", back.getResourceInfoRef().getResourceName());
        // This is compared with the original's own value, because the test never chooses one.
        assertEquals(map.getResourceInfoRef().getResourceId(), back.getResourceInfoRef().getResourceId());
        assertEquals("TRUE", back.get("IS_ONTOLOGY_CMAP"));
        GraphicalConceptMap gcm = (GraphicalConceptMap) back.getSelectedGraphicalRepRef();
        Concept backSteak = (Concept) back.getEntityRef(steak.getId());
        // The node is looked up through the id of the reread map's selected graphical map, not the
        // original's.
        GraphicalNode backGn = (GraphicalNode) backSteak.getGraphicalRepRef(gcm.getId());
        assertEquals(gn.getX(), backGn.getX());
        assertEquals(gn.getY(), backGn.getY());
        assertTrue(((ExtColor) backGn.getStyleSheet().get("nlk.base.graphicalconcept.background.color")).isTransparent());
        // The assertions rely on the connections coming back in the order that sampleMap gave
        // them.
        Enumeration e = back.getConnectionRefs();
        Connection c = (Connection) e.nextElement();
        assertEquals("Bob", c.getFirstNodeRef().getLabel());
        assertEquals("eating", c.getSecondNodeRef().getLabel());
        assertEquals("eating", ((Connection) e.nextElement()).getFirstNodeRef().getLabel());
    }

    @Test
    public void metadataAloneComesBack() throws Exception {
        ResourceInfo ri = new ResourceInfo("plan", "a plan", "ann", "bob", new MIMEType("text", "plain"));
        ri.addKeyword("a");
        ri.addKeyword("b");
        ResourceInfo back = CXLImporter.getDecodedResourceInfo(
            new ByteArrayInputStream(CXLExporter.doEncodeMetadata(ri).getBytes("UTF-8")));
        assertEquals(ri.getResourceId(), back.getResourceId());
        // The MIME type prints as type and subtype joined by a slash.
        assertEquals("text/plain", back.getResourceMIMETypeRef().toString());
        assertEquals(ri.getTimeResourceModifiedRef(), back.getTimeResourceModifiedRef());
        Enumeration k = back.getKeywords();
        // Keywords must come back in the order they were added.
        assertEquals("a", k.nextElement());
        assertEquals("b", k.nextElement());
    }

    /** A connection to a node that the map lacks makes the map unreadable. */
    @Test
    public void connectionToAMissingNodeFails() throws Exception {
        // Only concept id 1 exists, so to-id 3 points nowhere, and the test expects null rather
        // than an exception.
        assertEquals(null, read("<cmap><map><concept-list><concept id='1' label='a'/></concept-list>"
            + "<connection-list><connection id='2' from-id='1' to-id='3'/></connection-list></map></cmap>"));
    }
}
