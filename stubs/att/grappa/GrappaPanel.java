/*
 * Part of the stand-in for att.grappa, a graph viewer that no registry serves: draws a graph as
 * graphviz laid it out (clusters, edges with arrowheads, nodes with labels) and reports clicks and
 * tool tips to a GrappaAdapter.
 */
package att.grappa;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class GrappaPanel extends JComponent {
	private static final int MARGIN = 10;

	private Graph _graph;
	private GrappaAdapter _listener;
	private boolean _scaleToFit = true;
	/** The element that the default click handling selected; drawn in red. */
	Element _selection;

	public GrappaPanel(Graph graph) {
		_graph = graph;
		graph._panels.add(this);
		setToolTipText("");
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (_listener != null) {
					Element elt = elementAt(e.getPoint());
					_listener.grappaClicked(subgraphOf(elt), elt, toGraph(e.getPoint()), e.getModifiers(), GrappaPanel.this);
				}
			}
		});
	}

	public void addGrappaListener(GrappaAdapter listener) {
		_listener = listener;
	}

	/** @param scaleToFit true draws the graph to the panel's size, false at its own size */
	public void setScaleToFit(boolean scaleToFit) {
		_scaleToFit = scaleToFit;
		revalidate();
		repaint();
	}

	public String getToolTipText(MouseEvent e) {
		if (_listener == null) {
			return null;
		}
		Element elt = elementAt(e.getPoint());
		return _listener.grappaTip(subgraphOf(elt), elt, toGraph(e.getPoint()), e.getModifiers(), this);
	}

	public Dimension getPreferredSize() {
		Rectangle2D bb = graphBounds();
		return new Dimension((int)Math.ceil(bb.getWidth()) + 2 * MARGIN, (int)Math.ceil(bb.getHeight()) + 2 * MARGIN);
	}

	private Subgraph subgraphOf(Element elt) {
		return elt == null || elt._subgraph == null ? _graph : elt._subgraph;
	}

	/** @return the graph's bounding box (its bb attribute, else the nodes' extent) in points */
	private Rectangle2D graphBounds() {
		double[] bb = _graph.getNumbers("bb");
		if (bb != null) {
			return new Rectangle2D.Double(bb[0], bb[1], bb[2] - bb[0], bb[3] - bb[1]);
		}
		Rectangle2D r = null;
		for (int i = 0; i < _graph._allNodes.size(); i++) {
			Shape s = ((Node)_graph._allNodes.get(i)).getShape();
			if (s != null) {
				r = r == null ? s.getBounds2D() : r.createUnion(s.getBounds2D());
			}
		}
		return r == null ? new Rectangle2D.Double() : r;
	}

	/** @return graph points to panel pixels: y turned downwards, scaled to fit when asked */
	private AffineTransform transform() {
		Rectangle2D bb = graphBounds();
		double scale = 1;
		if (_scaleToFit && bb.getWidth() > 0 && bb.getHeight() > 0) {
			scale = Math.min((getWidth() - 2 * MARGIN) / bb.getWidth(), (getHeight() - 2 * MARGIN) / bb.getHeight());
		}
		return new AffineTransform(scale, 0, 0, -scale, MARGIN - scale * bb.getX(), MARGIN + scale * bb.getMaxY());
	}

	private GrappaPoint toGraph(Point2D p) {
		try {
			Point2D g = transform().inverseTransform(p, null);
			return new GrappaPoint(g.getX(), g.getY());
		} catch (Exception e) {
			return new GrappaPoint(0, 0);
		}
	}

	/** @return the node under the point, else an edge within 3 pixels of it, else null */
	private Element elementAt(Point2D p) {
		AffineTransform at = transform();
		for (int i = _graph._allNodes.size() - 1; i >= 0; i--) {
			Node node = (Node)_graph._allNodes.get(i);
			Shape s = node.getShape();
			if (s != null && at.createTransformedShape(s).contains(p)) {
				return node;
			}
		}
		for (int i = 0; i < _graph._edges.size(); i++) {
			Edge edge = (Edge)_graph._edges.get(i);
			Path2D path = edge.getPath();
			if (path != null && new BasicStroke(6).createStrokedShape(at.createTransformedShape(path)).contains(p)) {
				return edge;
			}
		}
		return null;
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.white);
		g2.fillRect(0, 0, getWidth(), getHeight());
		AffineTransform at = transform();
		for (int i = 0; i < _graph._subgraphs.size(); i++) {
			Subgraph sub = (Subgraph)_graph._subgraphs.get(i);
			double[] bb = sub.getNumbers("bb");
			if (bb != null) {
				g2.setColor(Color.gray);
				g2.draw(at.createTransformedShape(new Rectangle2D.Double(bb[0], bb[1], bb[2] - bb[0], bb[3] - bb[1])));
			}
			double[] lp = sub.getNumbers("lp");
			if (lp != null) {
				drawLabel(g2, at, sub, lp[0], lp[1]);
			}
		}
		for (int i = 0; i < _graph._edges.size(); i++) {
			Edge edge = (Edge)_graph._edges.get(i);
			Path2D path = edge.getPath();
			if (path != null) {
				g2.setColor(edge == _selection ? Color.red : Color.black);
				g2.draw(at.createTransformedShape(path));
				Point2D[] arrow = edge.getArrow();
				if (arrow != null) {
					drawArrowhead(g2, at, arrow[0], arrow[1]);
				}
				double[] lp = edge.getNumbers("lp");
				if (lp != null) {
					drawLabel(g2, at, edge, lp[0], lp[1]);
				}
			}
		}
		for (int i = 0; i < _graph._allNodes.size(); i++) {
			Node node = (Node)_graph._allNodes.get(i);
			Shape s = node.getShape();
			if (s != null) {
				Rectangle2D box = s.getBounds2D();
				if (!String.valueOf(node.getAttribute("shape")).matches("plaintext|plain|none")) {
					g2.setColor(node == _selection ? Color.red : Color.black);
					g2.draw(at.createTransformedShape(s));
				}
				drawLabel(g2, at, node, box.getCenterX(), box.getCenterY());
			}
		}
	}

	/** Draws a filled arrowhead from the point 'from' to the point 'to', both graph points. */
	private void drawArrowhead(Graphics2D g2, AffineTransform at, Point2D from, Point2D to) {
		Point2D a = at.transform(from, null), b = at.transform(to, null);
		double angle = Math.atan2(b.getY() - a.getY(), b.getX() - a.getX()), size = 8;
		Path2D head = new Path2D.Double();
		head.moveTo(b.getX(), b.getY());
		head.lineTo(b.getX() - size * Math.cos(angle - 0.4), b.getY() - size * Math.sin(angle - 0.4));
		head.lineTo(b.getX() - size * Math.cos(angle + 0.4), b.getY() - size * Math.sin(angle + 0.4));
		head.closePath();
		g2.fill(head);
	}

	/** Draws an element's label centred on the graph point (x, y), one line under the other. */
	private void drawLabel(Graphics2D g2, AffineTransform at, Element elt, double x, double y) {
		String size = elt.getAttribute("fontsize");
		float points = (float)((size == null ? 14 : Double.parseDouble(size)) * Math.abs(at.getScaleX()));
		g2.setFont(getFont() == null ? new Font("Dialog", Font.PLAIN, 1).deriveFont(points) : getFont().deriveFont(points));
		g2.setColor(Color.black);
		FontMetrics fm = g2.getFontMetrics();
		String[] lines = elt.getLabel().split("\n");
		Point2D p = at.transform(new Point2D.Double(x, y), null);
		double top = p.getY() - lines.length * fm.getHeight() / 2.0 + fm.getAscent();
		for (int i = 0; i < lines.length; i++) {
			g2.drawString(lines[i], (float)(p.getX() - fm.stringWidth(lines[i]) / 2.0), (float)(top + i * fm.getHeight()));
		}
	}
}
