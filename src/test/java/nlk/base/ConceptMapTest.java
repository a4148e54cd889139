/*
 * Builds the Bob - eating - steak map by hand in the constructor, so each test gets a fresh copy.
 * Every node and connection is added to the ConceptMap and given a graphical rep, registered under
 * the id of the one GraphicalConceptMap. The tests draw that layer into an image and sample
 * pixels, and read the proposition that the two connections form. They also serialize the
 * graphical map and a ResourceInfo, and remove a connection and a rep. sampleMap hands the same
 * map to the tests of other packages, which depend on its coordinates.
 */
package nlk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nlk.exception.InvalidParameterXcp;

import org.junit.Test;

/**
 * The map model: a map of "Bob - eating - steak" with its graphical layer.
 */
public class ConceptMapTest {

    ConceptMap _map = new ConceptMap();
    /**
     * Every graphical rep below is stored under this layer's id, which is how the nodes and
     * connections are looked up in it again.
     */
    GraphicalConceptMap _gcm = new GraphicalConceptMap(_map);
    Concept _bob = new Concept("Bob");
    Concept _steak = new Concept("steak");
    LinkingPhrase _eating = new LinkingPhrase("eating");
    Connection _c1, _c2;

    public ConceptMapTest() throws Exception {
        // The three nodes lie in one row at y 50, at x 60, 200 and 340; the pixel checks and other
        // packages' tests use these points.
        addNode(_bob, new GraphicalConcept(_bob), 60, 50);
        addNode(_eating, new GraphicalLinkingPhrase(_eating), 200, 50);
        addNode(_steak, new GraphicalConcept(_steak), 340, 50);
        // The two connections run concept to phrase to concept, the order a Proposition needs.
        _c1 = connect(_bob, _eating);
        _c2 = connect(_eating, _steak);
    }

    /** The sample map, for the tests of other packages. */
    public static ConceptMap sampleMap() throws Exception {
        // Each call builds a new instance, so callers never share a map.
        return new ConceptMapTest()._map;
    }

    /** As CmapWrapper joins them: the node, its graphical node, both registered. */
    void addNode(Node n, GraphicalNode gn, int x, int y) throws Exception {
        // A Node that is not a Concept is cast to LinkingPhrase, so any other kind fails here with
        // a ClassCastException.
        if (n instanceof Concept)
            _map.addConceptRef((Concept) n);
        else
            _map.addLinkingPhraseRef((LinkingPhrase) n);
        // The position is set before the rep is registered, so the node is placed when the map
        // sees it.
        gn.setX(x);
        gn.setY(y);
        n.addGraphicalRepRef(_gcm, gn);
    }

    Connection connect(Node from, Node to) throws Exception {
        // The connection is tied in at both ends in the model and in the graphics; both nodes must
        // already have reps in _gcm, since their graphical ends are looked up by its id.
        Connection c = new Connection(from, to);
        from.addOutgoingConnectionRef(c);
        to.addIncomingConnectionRef(c);
        GraphicalConnection gc = new GraphicalConnection(c);
        c.addGraphicalRepRef(_gcm, gc);
        gc.setFirstGraphicalNodeRef((GraphicalNode) from.getGraphicalRepRef(_gcm.getId()));
        gc.setSecondGraphicalNodeRef((GraphicalNode) to.getGraphicalRepRef(_gcm.getId()));
        _map.addConnectionRef(c);
        return c;
    }

    BufferedImage draw(GraphicalConceptMap gcm) {
        // 400 × 100 covers all three nodes; the white fill first means that any pixel left undrawn
        // reads as white.
        BufferedImage img = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        DrawingContext dc = new DrawingContext();
        dc.graphics = (Graphics2D) img.getGraphics();
        dc.graphics.setColor(Color.white);
        dc.graphics.fillRect(0, 0, 400, 100);
        dc.graphics.setClip(0, 0, 400, 100);
        gcm.drawEntity(dc);
        return img;
    }

    /**
     * The default fill of a concept box, which the pixel checks compare against.
     */
    static final int CONCEPT_COLOR = new Color(237, 244, 246).getRGB();

    int insideLeftEdge(Node n) throws Exception {
        // Two pixels in from the left edge of the node's bounds, so the sample falls on the fill
        // and not on the border.
        return n.getGraphicalRepRef(_gcm.getId()).getBounds(new DrawingContext()).x + 2;
    }

    @Test
    public void mapDrawsThroughItsGraphicalConceptMap() throws Exception {
        BufferedImage img = draw(_gcm);
        // the concept boxes are filled with the default concept color, the background is white
        assertEquals(CONCEPT_COLOR, img.getRGB(insideLeftEdge(_bob), 50));
        assertEquals(CONCEPT_COLOR, img.getRGB(insideLeftEdge(_steak), 50));
        // (200, 90) lies below the linking phrase, on the background.
        assertEquals(Color.white.getRGB(), img.getRGB(200, 90));
        // the connections run between the boxes
        int darkest = 255;
        // x 125 lies between Bob and eating; scanning y 47 to 53 allows for the line sitting a few
        // pixels off y 50, and a red value under 200 means a dark pixel.
        for (int y = 47; y <= 53; y++)
            darkest = Math.min(darkest, new Color(img.getRGB(125, y)).getRed());
        assertTrue(darkest < 200);
        // Ten pixels above the row, the background stays white.
        assertEquals(Color.white.getRGB(), img.getRGB(125, 40));
    }

    @Test
    public void propositionReadsConceptPhraseConcept() throws Exception {
        // The proposition reads the label of each node along c1 then c2, which gives three nodes.
        Proposition p = new Proposition(_c1, _c2);
        assertEquals("Bob eating steak", p.toString());
        assertEquals(3, p.getNodes().length);
        assertTrue(p.containsNode(_eating));
        try {
            // Reversed, the chain starts at a linking phrase and the constructor throws.
            new Proposition(_c2, _c1);
            fail("starts at a linking phrase");
        } catch (InvalidParameterXcp expected) {
        }
    }

    /** The transient fields (graphical reps, draw order) come back from the key tables. */
    @Test
    public void mapSurvivesSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // Only the graphical layer is written; the concept map comes back through it.
        out.writeObject(_gcm);
        out.close();
        GraphicalConceptMap gcm = (GraphicalConceptMap) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        ConceptMap map = gcm.getConceptMapRef();
        // Only two concepts, because eating is a linking phrase.
        assertEquals(2, map.getNumConcepts());
        Concept bob = (Concept) map.getEntityRef(_bob.getId());
        assertEquals("Bob", bob.getLabel());
        assertEquals(60, ((GraphicalNode) bob.getGraphicalRepRef(gcm.getId())).getX());
        // After reading, the map selects the graphical layer that was read, not the original.
        assertSame(gcm, map.getSelectedGraphicalRepRef());
        // Drawing the copy shows that its transient draw order was rebuilt.
        assertEquals(Color.white.getRGB(), draw(gcm).getRGB(200, 90));
        assertEquals(CONCEPT_COLOR, draw(gcm).getRGB(insideLeftEdge(_bob), 50));
    }

    @Test
    public void resourceInfoSurvivesSerialization() throws Exception {
        ResourceInfo ri = new ResourceInfo("Trip", "a map", "ann", "bob", new MIMEType("x-cmap/x-storable"));
        ri.cacheServerId(new ServerId('C'));
        ri.addKeyword("travel");
        ri.setResourceSize(1234);
        // The value read back equals a MIMEType built from one string, so the two-part and
        // one-string constructors give equal types.
        ri.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, new MIMEType("x-nlk-project", "x-binary"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(ri);
        ResourceInfo copy = (ResourceInfo) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(ri.getResourceId(), copy.getResourceId());
        assertEquals("Trip", copy.getResourceName());
        assertEquals("ann", copy.getResourceOwner());
        assertEquals("bob", copy.getResourceCreator());
        assertEquals("x-cmap", copy.getResourceMIMETypeRef().getMajorType());
        assertEquals(ri.getCachedServerId(), copy.getCachedServerId());
        assertEquals(1234, copy.getResourceSize());
        assertEquals("travel", copy.getKeywords().nextElement());
        assertEquals(new MIMEType("x-nlk-project/x-binary"), copy.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
        // The file name is the resource name plus .cmap, for this MIME type.
        assertEquals("Trip.cmap", copy.getFilename());
    }

    @Test
    public void removingAConnectionTakesItOutOfMapNodesAndDrawing() throws Exception {
        GraphicalEntity gconn = _c1.getGraphicalRepRef(_gcm.getId());
        // The connection is taken out of each holder in turn: the source's outgoing list, the
        // target's incoming list, the map, and the graphical layer.
        _bob.removeOutgoingConnection(_c1.getId());
        _eating.removeIncomingConnection(_c1.getId());
        _map.removeConnection(_c1.getId());
        // remove returns the entity it took out.
        assertSame(gconn, _gcm.remove(gconn.getId()));
        assertFalse(_gcm.getDrawOrderListOfGEs(null, false).contains(gconn));
        assertFalse(_eating.hasIncomingConnections());
        // The draw-order list is still returned once the connection is gone.
        assertNotNull(_gcm.getDrawOrderListOfGEs(null, false));
    }

    /** A concept shown in two maps, taken out of the first, keeps the other as its rep. */
    @Test
    public void removingTheSelectedRepSelectsTheOther() throws Exception {
        GraphicalConcept there = new GraphicalConcept(_bob);
        // A second layer with its own id, so Bob now has two reps.
        _bob.addGraphicalRepRef(new GraphicalConceptMap(new ConceptMap()), there);
        // Removing the rep in _gcm leaves one, which becomes the selected rep.
        _bob.removeGraphicalRep(_gcm.getId());
        assertSame(there, _bob.getSelectedGraphicalRepRef());
        assertEquals(1, _bob.getNumGraphicalReps());
    }
}
