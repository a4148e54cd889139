/*
 * Part of the stand-in for att.grappa, a graph viewer that no registry serves: a point in graph
 * coordinates (graphviz's points, y upwards).
 */
package att.grappa;

import java.awt.geom.Point2D;

public class GrappaPoint extends Point2D.Double {
	public GrappaPoint(double x, double y) {
		super(x, y);
	}
}
