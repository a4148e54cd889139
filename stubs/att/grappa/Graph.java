/*
 * Part of the stand-in for att.grappa, a graph viewer that no registry serves: the root graph
 * that Parser reads, with every element it holds.
 */
package att.grappa;

import java.util.Hashtable;
import java.util.Vector;

public class Graph extends Subgraph {
	boolean _directed;
	Hashtable _nodesByName = new Hashtable();
	Vector _allNodes = new Vector(), _edges = new Vector(), _subgraphs = new Vector();
	Vector _panels = new Vector();

	Graph(String name, boolean directed) {
		super(name, null);
		_directed = directed;
	}

	/** This viewer edits nothing, so the flag changes nothing. */
	public void setEditable(boolean editable) {
	}

	/**
	 * @param types the Element type bits to count, e.g. NODE | EDGE | SUBGRAPH (7)
	 * @return how many nodes, edges and subgraphs of those types the graph holds, itself left out
	 */
	public int countOfElements(int types) {
		int count = 0;
		if ((types & NODE) != 0) {
			count += _allNodes.size();
		}
		if ((types & EDGE) != 0) {
			count += _edges.size();
		}
		if ((types & SUBGRAPH) != 0) {
			count += _subgraphs.size();
		}
		return count;
	}

	/** Repaints every panel that shows this graph. */
	public void repaint() {
		for (int i = 0; i < _panels.size(); i++) {
			((GrappaPanel)_panels.get(i)).repaint();
		}
	}
}
