/*
 * Builds a small graph with CmapNodeInfo vertices and CmapConnInfo edges, turns it into a concept
 * map through CmapWrapper, and checks that labels, positions, extra properties, style sheets and
 * big-node membership carry over. It then removes the linking phrase from the graphical map with
 * removeNodeFromGCmap. It checks that both connections through that phrase are gone from the map,
 * from their end nodes and from the draw order. The Module is a dynamic proxy that answers every
 * call with null, so the wrapper runs without any loaded module.
 */
package nlk.cmapToGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.Module;

import edu.cyverix.ds.graph.Graph;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.base.StyleSheet;

import org.junit.Test;

public class CmapWrapperTest {

    /** A graph of Bob -eats-> steak, Bob within a big node "people", becomes a map. */
    @Test
    public void graphBecomesAMapWithItsLabelsPlacesStylesAndBigNodes() throws Exception {
        Graph g = new Graph("lunch", 4);
        CmapNodeInfo bob = new CmapNodeInfo("Bob", null, 60, 50);
        bob.put("anonymous", "TRUE");
        CmapNodeInfo people = new CmapNodeInfo("people", null, 60, 150);
        people.addContainedNode(bob);
        // The byte gives the vertex kind: 0 for the concepts Bob, steak and people and 1 for the
        // linking phrase eats, as the counts 3 and 1 checked below show.
        g.addVertex(1, bob, (byte) 0);
        g.addVertex(2, new CmapNodeInfo("eats", null, 200, 50), (byte) 1);
        g.addVertex(3, new CmapNodeInfo("steak", null, 340, 50), (byte) 0);
        g.addVertex(4, people, (byte) 0);
        StyleSheet arrow = new StyleSheet();
        // The test checks only that this same StyleSheet object reaches the graphical connection
        // of the edge.
        arrow.put("nlk.base.graphicalconnection.direction", new Integer(5));
        g.addEdge(1, 2, new CmapConnInfo(arrow));
        // An edge with null info still becomes a connection, and the proposition check below
        // depends on it.
        g.addEdge(2, 3, null);
        Module mod = (Module) Proxy.newProxyInstance(Module.class.getClassLoader(),
            new Class[] {Module.class}, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) { return null; }
            });

        CmapWrapper w = new CmapWrapper(g, new Core(null), mod);
        ConceptMap map = w.getCmap();
        assertEquals(3, map.getNumConcepts());
        assertEquals(1, map.getNumLinkingPhrases());
        Node bobNode = w.getNodeForVertex(g.getVertex(1));
        assertEquals("TRUE", bobNode.get("anonymous"));
        assertEquals(60, ((GraphicalNode) bobNode.getSelectedGraphicalRepRef()).getX());
        Node peopleNode = w.getNodeForVertex(g.getVertex(4));
        assertTrue(peopleNode.isBigNode());
        assertEquals(peopleNode, bobNode.getParentBigNodeRef());
        // A big node that contains other nodes is shown expanded.
        assertTrue(((GraphicalNode) peopleNode.getSelectedGraphicalRepRef()).getExpandedStatus());
        GraphicalConnection gc = w.getGConnectionForEdge(g.getEdge(1, 2));
        assertEquals(arrow, gc.getStyleSheet());
        Enumeration out = bobNode.getOutgoingConnectionRefs();
        Connection first = (Connection) out.nextElement();
        // Follows Bob's first outgoing connection to the linking phrase, then that phrase's
        // outgoing connection to steak, which gives the two halves of the proposition.
        Connection second = (Connection) first.getSecondNodeRef().getOutgoingConnectionRefs().nextElement();
        assertEquals("Bob eats steak", new Proposition(first, second).toString());

        GraphicalConceptMap gcmap = (GraphicalConceptMap) map.getSelectedGraphicalRepRef();
        // Removing the linking phrase must also drop both of its connections from the map, from
        // Bob and steak, and from the graphical draw order.
        CmapWrapper.removeNodeFromGCmap(gcmap, first.getSecondNodeRef());
        assertEquals(0, map.getNumLinkingPhrases());
        assertFalse(map.getConnectionRefs().hasMoreElements());
        assertFalse(bobNode.getOutgoingConnectionRefs().hasMoreElements());
        assertFalse(w.getNodeForVertex(g.getVertex(3)).hasIncomingConnections());
        assertFalse(gcmap.getDrawOrderListOfGEs().contains(gc));
    }
}
