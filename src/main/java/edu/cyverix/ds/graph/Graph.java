package edu.cyverix.ds.graph;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A directed graph whose vertices have int ids and carry objects, as the
 * ontology tools and the layouts turn a cmap into one: its concepts and
 * linking phrases are the vertices, its connections the edges. The vertices
 * are a list in the order they were added, walked from getFirstVertex; there
 * is at most one edge from a vertex to another.
 */
public class Graph
{
	String _name;
	Hashtable _vertices;
	Vertex _firstVertex;
	Vertex _lastVertex;

	/**
	 * @param expectedVertices how many vertices to make room for
	 */
	public Graph(String name, int expectedVertices)
	{
		_name = name;
		_vertices = new Hashtable(Math.max(11, 2 * expectedVertices));
	}

	public String getName()
	{
		return _name;
	}

	public int getNumVertices()
	{
		return _vertices.size();
	}

	public Vertex getFirstVertex()
	{
		return _firstVertex;
	}

	public Vertex getVertex(int id)
	{
		return (Vertex) _vertices.get(new Integer(id));
	}

	/**
	 * Adds a vertex at the end of the list.
	 * @throws IllegalArgumentException the graph has a vertex with that id
	 */
	public Vertex addVertex(int id, Object object, byte flags)
	{
		if (getVertex(id) != null)
			throw new IllegalArgumentException("vertex " + id + " is already in the graph");
		Vertex v = new Vertex(id, object, flags);
		_vertices.put(new Integer(id), v);
		if (_lastVertex == null)
			_firstVertex = v;
		else
			_lastVertex._next = v;
		_lastVertex = v;
		return v;
	}

	/**
	 * Removes the vertex with that id and its edges; nothing if there is none.
	 */
	public void removeVertex(int id)
	{
		Vertex v = getVertex(id);
		if (v == null)
			return;
		while (v._firstEdgeOut != null)
			removeEdge(v._id, v._firstEdgeOut._target._id);
		while (v._firstEdgeIn != null)
			removeEdge(v._firstEdgeIn._source._id, v._id);
		_vertices.remove(new Integer(id));
		Vertex prev = null;
		for (Vertex w = _firstVertex; w != v; w = w._next)
			prev = w;
		if (prev == null)
			_firstVertex = v._next;
		else
			prev._next = v._next;
		if (_lastVertex == v)
			_lastVertex = prev;
	}

	/**
	 * The edge from the vertex sourceId to the vertex targetId, or null.
	 */
	public Edge getEdge(int sourceId, int targetId)
	{
		Vertex source = getVertex(sourceId);
		if (source == null)
			return null;
		for (Edge e = source._firstEdgeOut; e != null; e = e._nextOutEdge)
			if (e._target._id == targetId)
				return e;
		return null;
	}

	/**
	 * Adds an edge carrying edgeObject at the end of the source's out list and
	 * of the target's in list.
	 * @throws IllegalArgumentException a vertex is missing, or the edge is there
	 */
	public Edge addEdge(int sourceId, int targetId, Object edgeObject)
	{
		Vertex source = getVertex(sourceId);
		Vertex target = getVertex(targetId);
		if (source == null || target == null)
			throw new IllegalArgumentException("no vertex " + (source == null ? sourceId : targetId));
		if (getEdge(sourceId, targetId) != null)
			throw new IllegalArgumentException("edge " + sourceId + "->" + targetId + " is already in the graph");
		Edge edge = new Edge(source, target, edgeObject);
		if (source._firstEdgeOut == null)
			source._firstEdgeOut = edge;
		else
		{
			Edge e = source._firstEdgeOut;
			while (e._nextOutEdge != null)
				e = e._nextOutEdge;
			e._nextOutEdge = edge;
		}
		if (target._firstEdgeIn == null)
			target._firstEdgeIn = edge;
		else
		{
			Edge e = target._firstEdgeIn;
			while (e._nextInEdge != null)
				e = e._nextInEdge;
			e._nextInEdge = edge;
		}
		source._outDegree++;
		target._inDegree++;
		return edge;
	}

	/**
	 * Removes the edge from sourceId to targetId; nothing if there is none.
	 */
	public void removeEdge(int sourceId, int targetId)
	{
		Edge edge = getEdge(sourceId, targetId);
		if (edge == null)
			return;
		Vertex source = edge._source;
		Vertex target = edge._target;
		if (source._firstEdgeOut == edge)
			source._firstEdgeOut = edge._nextOutEdge;
		else
		{
			Edge e = source._firstEdgeOut;
			while (e._nextOutEdge != edge)
				e = e._nextOutEdge;
			e._nextOutEdge = edge._nextOutEdge;
		}
		if (target._firstEdgeIn == edge)
			target._firstEdgeIn = edge._nextInEdge;
		else
		{
			Edge e = target._firstEdgeIn;
			while (e._nextInEdge != edge)
				e = e._nextInEdge;
			e._nextInEdge = edge._nextInEdge;
		}
		source._outDegree--;
		target._inDegree--;
	}

	/**
	 * All edges, those out of the first vertex first.
	 */
	public Enumeration getEnumerationEdges()
	{
		Vector edges = new Vector();
		for (Vertex v = _firstVertex; v != null; v = v._next)
			for (Edge e = v._firstEdgeOut; e != null; e = e._nextOutEdge)
				edges.addElement(e);
		return edges.elements();
	}

	/**
	 * A new graph of the given vertices of this one (same ids, objects and
	 * flags, in the order given) and of the edges between them.
	 */
	public Graph getSubgraph(String name, Vector vertices)
	{
		Graph sub = new Graph(name, vertices.size());
		for (int i = 0; i < vertices.size(); i++)
		{
			Vertex v = (Vertex) vertices.elementAt(i);
			sub.addVertex(v._id, v._object, v._flags);
		}
		for (int i = 0; i < vertices.size(); i++)
			for (Edge e = ((Vertex) vertices.elementAt(i))._firstEdgeOut; e != null; e = e._nextOutEdge)
				if (sub.getVertex(e._target._id) != null)
					sub.addEdge(e._source._id, e._target._id, e._edgeObject);
		return sub;
	}
}
