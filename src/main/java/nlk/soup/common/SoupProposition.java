package nlk.soup.common;

import java.io.Serializable;

import nlk.base.Connection;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.exception.InvalidParameterXcp;

/**
 * A proposition of a map as a soup knows it: concept, linking phrase and concept, by their ids
 * and labels, and the two connections that join them. Its text (toString) is what claims are
 * matched by.
 */
public class SoupProposition implements Serializable, Cloneable
{
	static final long serialVersionUID = 1L;

	/** The ids of the first concept, the linking phrase and the second concept. */
	private ObjectId[] _nodeIds;

	private String[] _labels;

	private ObjectId[] _connectionIds;

	/**
	 * @param first the connection from the first concept to the linking phrase
	 * @param second the connection from the linking phrase to the second concept
	 * @throws InvalidParameterXcp if second doesn't start where first ends
	 */
	public SoupProposition(Connection first, Connection second) throws InvalidParameterXcp
	{
		Node middle = first.getSecondNodeRef();
		if (!middle.getId().equals(second.getFirstNodeRef().getId()))
			throw new InvalidParameterXcp("second");
		Node[] nodes = { first.getFirstNodeRef(), middle, second.getSecondNodeRef() };
		_nodeIds = new ObjectId[3];
		_labels = new String[3];
		for (int i = 0; i < 3; i++)
		{
			_nodeIds[i] = nodes[i].getId();
			_labels[i] = nodes[i].getLabel() != null ? nodes[i].getLabel() : "";
		}
		_connectionIds = new ObjectId[] { first.getId(), second.getId() };
	}

	public String getFirstConceptLabel()
	{
		return _labels[0];
	}

	public String getSecondConceptLabel()
	{
		return _labels[2];
	}

	public boolean containsNode(ObjectId nodeId)
	{
		return indexOf(_nodeIds, nodeId) >= 0;
	}

	public boolean containsConnection(ObjectId connectionId)
	{
		return indexOf(_connectionIds, connectionId) >= 0;
	}

	/**
	 * Gives the node of that id the label text.
	 */
	public void setNodeLabel(ObjectId nodeId, String text)
	{
		int i = indexOf(_nodeIds, nodeId);
		if (i >= 0)
			_labels[i] = text;
	}

	/**
	 * Gives the node of that id a new id, so that the proposition no longer names it.
	 */
	public void setNodeIdToNewId(ObjectId nodeId)
	{
		int i = indexOf(_nodeIds, nodeId);
		if (i >= 0)
			_nodeIds[i] = new ObjectId();
	}

	public Object clone() throws CloneNotSupportedException
	{
		SoupProposition copy = (SoupProposition) super.clone();
		copy._nodeIds = (ObjectId[]) _nodeIds.clone();
		copy._labels = (String[]) _labels.clone();
		copy._connectionIds = (ObjectId[]) _connectionIds.clone();
		return copy;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof SoupProposition))
			return false;
		SoupProposition p = (SoupProposition) o;
		return java.util.Arrays.equals(_nodeIds, p._nodeIds) && java.util.Arrays.equals(_labels, p._labels);
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	/**
	 * The proposition's text: the three labels.
	 */
	public String toString()
	{
		return _labels[0] + " " + _labels[1] + " " + _labels[2];
	}

	private static int indexOf(ObjectId[] ids, ObjectId id)
	{
		for (int i = 0; i < ids.length; i++)
			if (ids[i].equals(id))
				return i;
		return -1;
	}
}
