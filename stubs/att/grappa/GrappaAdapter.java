/*
 * Part of the stand-in for att.grappa, a graph viewer that no registry serves: the listener of a
 * GrappaPanel's clicks and tool tips, with plain defaults to override.
 */
package att.grappa;

public class GrappaAdapter {

	/**
	 * Selects the clicked element, or clears the selection when the click hits none.
	 *
	 * @param modifiers the InputEvent modifiers of the click, e.g. BUTTON1_MASK | CTRL_MASK
	 */
	public void grappaClicked(Subgraph subg, Element elt, GrappaPoint pt, int modifiers, GrappaPanel panel) {
		panel._selection = elt;
		panel.repaint();
	}

	/** @return the name of the element under the mouse, null over the background */
	public String grappaTip(Subgraph subg, Element elt, GrappaPoint pt, int modifiers, GrappaPanel panel) {
		return elt == null ? null : elt.getName();
	}
}
