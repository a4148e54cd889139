/*
 * Part of the stand-in for att.grappa, a graph viewer that no registry serves: a subgraph or
 * cluster, with the node and edge defaults declared in it.
 */
package att.grappa;

import java.util.Hashtable;
import java.util.Vector;

public class Subgraph extends Element {
	Vector _nodes = new Vector();
	Hashtable _nodeDefaults, _edgeDefaults;

	Subgraph(String name, Subgraph parent) {
		super(name, parent);
		_nodeDefaults = parent == null ? new Hashtable() : (Hashtable)parent._nodeDefaults.clone();
		_edgeDefaults = parent == null ? new Hashtable() : (Hashtable)parent._edgeDefaults.clone();
	}

	public int getType() {
		return SUBGRAPH;
	}
}
