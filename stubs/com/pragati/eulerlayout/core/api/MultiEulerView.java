/*
 * Stand-in for com.pragati.eulerlayout.core.api.MultiEulerView, of an Euler diagram viewer that no
 * registry serves; a plain stand-in that lets nlk.code.ClusterSidePanelMod run. It draws each
 * EulerData as a circle of inner terms inside a circle of outer terms, in a grid; a click on a
 * term tells the listeners the standard gesture, a right click offers every gesture; shift and
 * the left mouse button drag the diagrams, shift and the right one zoom.
 */
package com.pragati.eulerlayout.core.api;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class MultiEulerView {
	private List _data;
	private DefaultGesture _standardGesture;
	private List _gestures;
	private Vector _listeners = new Vector();
	private View _view = new View();
	private double _scale = 1, _dx, _dy;

	/** @param data EulerData each; gestures the extra DefaultGestures a term offers */
	public MultiEulerView(List data, DefaultGesture standardGesture, List gestures) {
		_data = data;
		_standardGesture = standardGesture;
		_gestures = gestures;
	}

	public static DefaultGesture getDefaultStandardManipulateGesture() {
		return new DefaultGesture("Manipulate");
	}

	public void addEulerTermActionListener(IEulerTermActionListener listener) {
		_listeners.add(listener);
	}

	public void clearEulerTermActionListeners() {
		_listeners.clear();
	}

	public JComponent getSwingComponent() {
		return _view;
	}

	/** Undoes all dragging and zooming, so that every diagram fits the view again. */
	public void optimizeAllViewBounds() {
		_scale = 1;
		_dx = _dy = 0;
		_view.repaint();
	}

	private void fire(IGesture gesture, Object[] hit) {
		EulerTermActionEvent event = new EulerTermActionEvent(gesture, (EulerTerm)hit[1], (EulerData)hit[2]);
		for (int i = 0; i < _listeners.size(); i++) {
			((IEulerTermActionListener)_listeners.get(i)).onEulerTermAction(event);
		}
	}

	private class View extends JComponent {
		/** Object[] { Rectangle2D, EulerTerm, EulerData } for each term drawn. */
		private List _hits = new ArrayList();
		private Point _drag;

		View() {
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					_drag = e.isShiftDown() ? e.getPoint() : null;
					if (_drag == null && e.isPopupTrigger()) {
						offerGestures(e);
					}
				}

				public void mouseReleased(MouseEvent e) {
					if (_drag == null && e.isPopupTrigger()) {
						offerGestures(e);
					}
				}

				public void mouseClicked(MouseEvent e) {
					Object[] hit = termAt(e.getPoint());
					if (hit != null && !e.isShiftDown() && SwingUtilities.isLeftMouseButton(e)) {
						fire(_standardGesture, hit);
					}
				}

				public void mouseDragged(MouseEvent e) {
					if (_drag == null) {
						return;
					}
					if (SwingUtilities.isLeftMouseButton(e)) {
						_dx += e.getX() - _drag.x;
						_dy += e.getY() - _drag.y;
					} else {
						_scale *= Math.pow(1.01, _drag.y - e.getY());
					}
					_drag = e.getPoint();
					repaint();
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		private Object[] termAt(Point p) {
			for (int i = 0; i < _hits.size(); i++) {
				Object[] hit = (Object[])_hits.get(i);
				if (((Rectangle2D)hit[0]).contains(p)) {
					return hit;
				}
			}
			return null;
		}

		private void offerGestures(MouseEvent e) {
			final Object[] hit = termAt(e.getPoint());
			if (hit == null) {
				return;
			}
			JPopupMenu menu = new JPopupMenu();
			List all = new ArrayList();
			all.add(_standardGesture);
			all.addAll(_gestures);
			for (int i = 0; i < all.size(); i++) {
				final IGesture gesture = (IGesture)all.get(i);
				JMenuItem item = new JMenuItem(gesture.getDisplayText());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent a) {
						fire(gesture, hit);
					}
				});
				menu.add(item);
			}
			menu.show(this, e.getX(), e.getY());
		}

		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.white);
			g2.fillRect(0, 0, getWidth(), getHeight());
			_hits.clear();
			int n = _data.size();
			if (n == 0) {
				return;
			}
			int cols = (int)Math.ceil(Math.sqrt(n)), rows = (n + cols - 1) / cols;
			double w = getWidth() * _scale / cols, h = getHeight() * _scale / rows;
			for (int i = 0; i < n; i++) {
				paintDiagram(g2, (EulerData)_data.get(i), new Rectangle2D.Double(_dx + (i % cols) * w, _dy + (i / cols) * h, w, h));
			}
		}

		/** Draws the data's label on top of the cell, its two circles and its terms below it. */
		private void paintDiagram(Graphics2D g2, EulerData data, Rectangle2D cell) {
			FontMetrics fm = g2.getFontMetrics();
			g2.setColor(Color.black);
			g2.drawString(String.valueOf(data.getLabel()), (float)cell.getX() + 4, (float)cell.getY() + fm.getAscent());
			Ellipse2D outer = new Ellipse2D.Double(cell.getX() + 4, cell.getY() + fm.getHeight() + 4, cell.getWidth() - 8, cell.getHeight() - fm.getHeight() - 8);
			Ellipse2D inner = new Ellipse2D.Double(outer.getCenterX() - outer.getWidth() / 4, outer.getCenterY() - outer.getHeight() / 4, outer.getWidth() / 2, outer.getHeight() / 2);
			g2.setColor(new Color(0xE8F0FF));
			g2.fill(outer);
			g2.setColor(new Color(0xFFF0D0));
			g2.fill(inner);
			g2.setColor(Color.gray);
			g2.draw(outer);
			g2.draw(inner);
			Set innerTerms = data.getInnerTerms();
			int k = 0;
			for (Iterator it = innerTerms.iterator(); it.hasNext(); k++) {
				double y = inner.getCenterY() + (k - (innerTerms.size() - 1) / 2.0) * fm.getHeight();
				paintTerm(g2, fm, (EulerTerm)it.next(), data, inner.getCenterX(), y);
			}
			Set outerTerms = data.getOuterTerms();
			k = 0;
			for (Iterator it = outerTerms.iterator(); it.hasNext(); k++) {
				double angle = 2 * Math.PI * k / outerTerms.size() - Math.PI / 2;
				double x = outer.getCenterX() + Math.cos(angle) * outer.getWidth() * 3 / 8;
				double y = outer.getCenterY() + Math.sin(angle) * outer.getHeight() * 3 / 8;
				paintTerm(g2, fm, (EulerTerm)it.next(), data, x, y);
			}
		}

		private void paintTerm(Graphics2D g2, FontMetrics fm, EulerTerm term, EulerData data, double x, double y) {
			String text = term.getShortText();
			Rectangle2D box = new Rectangle2D.Double(x - fm.stringWidth(text) / 2.0, y - fm.getHeight() / 2.0, fm.stringWidth(text), fm.getHeight());
			g2.setColor(Color.black);
			g2.drawString(text, (float)box.getX(), (float)(box.getY() + fm.getAscent()));
			_hits.add(new Object[] { box, term, data });
		}
	}
}
