/*
 * Part of the stand-in for att.grappa, a graph viewer that no registry serves: an edge with the
 * spline graphviz gave it.
 */
package att.grappa;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Vector;

public class Edge extends Element {
	Node _tail, _head;

	Edge(Node tail, Node head, Subgraph subgraph) {
		super(tail.getName() + "->" + head.getName(), subgraph);
		_tail = tail;
		_head = head;
	}

	public int getType() {
		return EDGE;
	}

	public Node getHead() {
		return _head;
	}

	public Node getTail() {
		return _tail;
	}

	/**
	 * @return the spline of pos ("e,x,y x0,y0 x1,y1 ..." in points: an optional start "s," and end
	 *         "e,", then a first point and three points a Bezier segment) with its end lines, or a
	 *         straight line between the nodes' centres; null when a node has no position
	 */
	Path2D getPath() {
		Path2D path = new Path2D.Double();
		Vector points = getPoints();
		if (points == null) {
			double[] t = _tail.getNumbers("pos"), h = _head.getNumbers("pos");
			if (t == null || h == null) {
				return null;
			}
			path.moveTo(t[0], t[1]);
			path.lineTo(h[0], h[1]);
			return path;
		}
		Point2D p0 = (Point2D)points.get(2);
		path.moveTo(p0.getX(), p0.getY());
		for (int i = 3; i + 2 < points.size(); i += 3) {
			Point2D a = (Point2D)points.get(i), b = (Point2D)points.get(i + 1), c = (Point2D)points.get(i + 2);
			path.curveTo(a.getX(), a.getY(), b.getX(), b.getY(), c.getX(), c.getY());
		}
		for (int end = 0; end < 2; end++) {
			Point2D[] arrow = arrow(points, end);
			if (arrow != null) {
				path.moveTo(arrow[0].getX(), arrow[0].getY());
				path.lineTo(arrow[1].getX(), arrow[1].getY());
			}
		}
		return path;
	}

	/** @return the stretch of the end point that graphviz gave (pos "e,"), from the spline to it; null without one */
	Point2D[] getArrow() {
		Vector points = getPoints();
		return points == null ? null : arrow(points, 1);
	}

	/** @return for 0 the start point's stretch, for 1 the end point's, null where pos gives none */
	private static Point2D[] arrow(Vector points, int end) {
		Point2D tip = (Point2D)points.get(end);
		if (tip == null) {
			return null;
		}
		return new Point2D[] { (Point2D)points.get(end == 0 ? 2 : points.size() - 1), tip };
	}

	/** @return the start point (or null), the end point (or null), then the spline's points; null without pos */
	private Vector getPoints() {
		String pos = getAttribute("pos");
		if (pos == null) {
			return null;
		}
		Vector points = new Vector();
		points.add(null);
		points.add(null);
		String[] parts = pos.replace("\\", "").trim().split("\\s+");
		for (int i = 0; i < parts.length; i++) {
			String[] xy = parts[i].split(",");
			Point2D p = new Point2D.Double(Double.parseDouble(xy[xy.length - 2]), Double.parseDouble(xy[xy.length - 1]));
			if (xy[0].equals("s")) {
				points.set(0, p);
			} else if (xy[0].equals("e")) {
				points.set(1, p);
			} else {
				points.add(p);
			}
		}
		return points;
	}
}
