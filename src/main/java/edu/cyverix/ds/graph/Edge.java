package edu.cyverix.ds.graph;

/**
 * A directed edge of a Graph, from its source to its target vertex, carrying
 * an object (a cmap connection's style, for one). It is in the list of edges
 * out of its source and in the list of edges into its target.
 */
public class Edge
{
	Vertex _source;
	Vertex _target;
	Object _edgeObject;
	Edge _nextOutEdge;
	Edge _nextInEdge;

	Edge(Vertex source, Vertex target, Object edgeObject)
	{
		_source = source;
		_target = target;
		_edgeObject = edgeObject;
	}

	public Vertex getSource()
	{
		return _source;
	}

	public Vertex getTarget()
	{
		return _target;
	}

	public Object getEdgeObject()
	{
		return _edgeObject;
	}

	/**
	 * The next edge out of the source; a removed edge keeps it, so that a walk
	 * through the edges goes on after removing the one it is at.
	 */
	public Edge getNextOutEdge()
	{
		return _nextOutEdge;
	}

	/**
	 * The next edge into the target; kept by a removed edge, like getNextOutEdge.
	 */
	public Edge getNextInEdge()
	{
		return _nextInEdge;
	}
}
