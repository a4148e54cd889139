/*
 * Grappa panel listener for the class view that replaces two default behaviours and passes
 * everything else to GrappaAdapter. A click with the modifier value 18 on a node prints the node's
 * name instead of doing the default click handling. The tooltip for an edge is "tail -> head",
 * using the names of its endpoint nodes.
 */
package nlk.code;

import att.grappa.Edge;
import att.grappa.Element;
import att.grappa.GrappaAdapter;
import att.grappa.GrappaPanel;
import att.grappa.GrappaPoint;
import att.grappa.Subgraph;

final public class ClassViewGrappaAdapter extends GrappaAdapter {

	public final void grappaClicked( Subgraph subg, Element elt, GrappaPoint pt, int modifiers,
                                     GrappaPanel panel ) {
		System.out.println("Modifiers are: " + modifiers);
		// The test is exact equality, so 18 combined with any extra modifier bit falls through to
		// the superclass.
		if(modifiers == 18){
			System.out.println("We hit our special case");
			if(elt != null && elt.getType() == Element.NODE){
				System.out.println("We clicked on a node : " + elt.getName());			
			}					
		}else
		super.grappaClicked( subg, elt, pt, modifiers, panel );
	};
    public final String grappaTip( Subgraph subg, Element elt, GrappaPoint pt, int modifiers,
                             GrappaPanel panel ) {
	    if(elt != null){
	    	if(elt.getType() == Element.EDGE){
	    		System.out.println("We clicked on edge: " + elt.getName());
	    		Edge edge = (Edge)elt;
	    		String head = "head";
	    		String tail = "tail";
				// If either end is missing, the placeholders stay and the tip reads "tail ->
				// head".
				if( edge.getHead() != null && edge.getTail() != null ) {
					head = edge.getHead().getName();
					tail = edge.getTail().getName();
				}
				System.out.println("Edge goes from " + tail + " to " + head);
				return tail + " -> " + head;
	    	}
	    }
	  
        return super.grappaTip( subg, elt, pt, modifiers, panel );
    }


} // class ClassViewGrappaAdapter
