/*
 * Tests Graph's linked vertices and edges: a walk can go on past a vertex or edge it has just
 * removed, and a subgraph keeps only the edges between its own vertices. Both tests build the
 * three-vertex sample.
 */
package edu.cyverix.ds.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

public class GraphTest {

    /** 1 -> 2 -> 3, 1 -> 3; 2 a linking vertex. */
    static Graph sample() {
        Graph g = new Graph("g", 3);
        for (int i = 1; i <= 3; i++)
            g.addVertex(i, "v" + i, (byte) (i == 2 ? 1 : 0));
        g.addEdge(1, 2, "a");
        g.addEdge(2, 3, "b");
        g.addEdge(1, 3, "c");
        return g;
    }

    /** The ontology tools remove the vertex or edge they are at and walk on. */
    @Test
    public void walksGoOnPastWhatTheyRemove() {
        Graph g = sample();
        int seen = 0;
        // getNextVertex is called on vertex 2 after its removal and still leads to vertex 3, so
        // seen reaches 3 while the graph ends with 2 vertices.
        for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex()) {
            seen++;
            if (v.getId() == 2)
                g.removeVertex(2);
        }
        assertEquals(3, seen);
        assertEquals(2, g.getNumVertices());
        assertNull(g.getEdge(1, 2));
        Vertex one = g.getVertex(1);
        assertEquals(1, one.getOutDegree());
        // Only 1 -> 3 is left here; it is removed while the loop stands on it, and getNextInEdge
        // on the removed edge ends the walk.
        for (Edge e = g.getVertex(3).getFirstEdgeIn(); e != null; e = e.getNextInEdge())
            g.removeEdge(e.getSource().getId(), 3);
        assertEquals(0, g.getVertex(3).getInDegree());
    }

    @Test
    public void subgraphKeepsTheEdgesBetweenItsVertices() {
        Graph g = sample();
        Vector vs = new Vector();
        vs.add(g.getVertex(2));
        vs.add(g.getVertex(3));
        Graph sub = g.getSubgraph("sub", vs);
        assertEquals(2, sub.getNumVertices());
        assertEquals("b", sub.getEdge(2, 3).getEdgeObject());
        assertEquals(true, sub.getVertex(2).isLinking());
        // Edge 1 -> 2 is dropped because vertex 1 is not in the subgraph, so vertex 2 has no
        // in-edges; addEdge then refuses a second 2 -> 3 edge.
        assertEquals(0, sub.getVertex(2).getInDegree());
        try {
            sub.addEdge(2, 3, "again");
            fail("one edge from a vertex to another");
        } catch (IllegalArgumentException expected) {
        }
    }
}
