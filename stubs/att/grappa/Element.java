/*
 * Part of the stand-in for att.grappa, a graph viewer that no registry serves: a node, edge or
 * subgraph read from graphviz's dot output, with its attributes.
 */
package att.grappa;

import java.util.Hashtable;

public abstract class Element {
	/** Type bits, also the bits that Graph.countOfElements takes. */
	public static final int NODE = 1;
	public static final int EDGE = 2;
	public static final int SUBGRAPH = 4;

	String _name;
	Hashtable _attributes = new Hashtable();
	/** The subgraph this element was declared in; null for the root graph. */
	Subgraph _subgraph;

	Element(String name, Subgraph subgraph) {
		_name = name;
		_subgraph = subgraph;
	}

	public abstract int getType();

	public String getName() {
		return _name;
	}

	String getAttribute(String key) {
		return (String)_attributes.get(key);
	}

	/** @return the numbers of a comma separated attribute such as pos or bb, null if absent */
	double[] getNumbers(String key) {
		String value = getAttribute(key);
		if (value == null) {
			return null;
		}
		String[] parts = value.replaceAll("[!\\s]", "").split(",");
		double[] numbers = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = Double.parseDouble(parts[i]);
		}
		return numbers;
	}

	/** @return the label with graphviz's escapes applied, lines split at \n, \l and \r */
	String getLabel() {
		String label = getAttribute("label");
		if (label == null) {
			label = getType() == NODE ? _name : "";
		}
		return label.replace("\\N", _name).replaceAll("\\\\[nlr]", "\n").replace("\\", "");
	}

	public String toString() {
		return _name;
	}
}
