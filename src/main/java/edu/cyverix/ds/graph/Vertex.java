package edu.cyverix.ds.graph;

/**
 * A vertex of a Graph: its id, the object it carries and its flags (bit 1:
 * a linking vertex, a cmap's linking phrase). The edges that come in and go
 * out of it are lists, walked from getFirstEdgeIn / getFirstEdgeOut.
 */
public class Vertex
{
	/** The flag of a linking vertex. */
	public static final byte LINKING = 1;

	int _id;
	Object _object;
	byte _flags;
	Vertex _next;
	Edge _firstEdgeIn;
	Edge _firstEdgeOut;
	int _inDegree;
	int _outDegree;

	Vertex(int id, Object object, byte flags)
	{
		_id = id;
		_object = object;
		_flags = flags;
	}

	public int getId()
	{
		return _id;
	}

	public Object getObject()
	{
		return _object;
	}

	public void setObject(Object object)
	{
		_object = object;
	}

	public byte getFlags()
	{
		return _flags;
	}

	public boolean isLinking()
	{
		return (_flags & LINKING) != 0;
	}

	public void setAsLinking()
	{
		_flags |= LINKING;
	}

	/**
	 * The vertex added after this one; a removed vertex keeps it, so that a walk
	 * through the vertices goes on after removing the one it is at.
	 */
	public Vertex getNextVertex()
	{
		return _next;
	}

	public Edge getFirstEdgeIn()
	{
		return _firstEdgeIn;
	}

	public Edge getFirstEdgeOut()
	{
		return _firstEdgeOut;
	}

	public int getInDegree()
	{
		return _inDegree;
	}

	public int getOutDegree()
	{
		return _outDegree;
	}

	public String toString()
	{
		return _id + ":" + _object;
	}
}
