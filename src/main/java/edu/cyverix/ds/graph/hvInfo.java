package edu.cyverix.ds.graph;

/**
 * What a vertex of a graph made from a cmap carries: the cmap's node.
 */
public class hvInfo
{
	Object _object;

	public hvInfo(Object object)
	{
		_object = object;
	}

	public Object getObject()
	{
		return _object;
	}
}
