/*
 * Part of the stand-in for att.grappa, a graph viewer that no registry serves: a node at the
 * position graphviz gave it (pos in points, width and height in inches).
 */
package att.grappa;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

public class Node extends Element {

	Node(String name, Subgraph subgraph) {
		super(name, subgraph);
	}

	public int getType() {
		return NODE;
	}

	/** @return the node's outline in graph coordinates, or null when it has no position */
	Shape getShape() {
		double[] pos = getNumbers("pos");
		if (pos == null) {
			return null;
		}
		double[] w = getNumbers("width"), h = getNumbers("height");
		double width = w == null ? 54 : w[0] * 72, height = h == null ? 36 : h[0] * 72;
		String shape = String.valueOf(getAttribute("shape"));
		if (shape.matches("box|rect|rectangle|square|plaintext|plain|none|record|Mrecord")) {
			return new Rectangle2D.Double(pos[0] - width / 2, pos[1] - height / 2, width, height);
		}
		return new Ellipse2D.Double(pos[0] - width / 2, pos[1] - height / 2, width, height);
	}
}
