/*
 * Builds a Swing menu titled with the given qname that holds three empty submenus, Classes,
 * Individuals and Properties, while only printing the manager's classes to standard output; every
 * other OntologyContents method returns null.
 */
package nlk.code.oc;

import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;

public class JMenuOntologyContents implements OntologyContents {

	
	/**
	 * Used only as the title of the top menu.
	 */
	String _qn;
	protected OntologyContentsManager _myOntologyContentsManager;
    
    public JMenuOntologyContents(String qn, OntologyContentsManager ocm){
    	_qn = qn;
    	_myOntologyContentsManager = ocm;
    }
    

    
    
  
	public JComponent getOntologyContents() {
		
		 JMenu classMenu, individualMenu, propertyMenu, menu;
		 ExtendedIterator ei;
	        
		 menu = new JMenu(this._qn);
		 
	     classMenu = new JMenu("Classes");
	 	 individualMenu = new JMenu("Individuals");
	 	 propertyMenu = new JMenu("Properties");
	 	 
	 	 
	 	// The iterator is fully consumed just to print each class, and classMenu gets no items.
	 	ei = _myOntologyContentsManager.getAllClasses();
	 	
	 	while(ei.hasNext()){
	 		Object object = ei.next();
	 		System.out.println("Working on object " + object.toString());
	 	}
	 	 

	     
	        
	     menu.add(classMenu);
	     menu.add(individualMenu);
	     menu.add(propertyMenu);
		
		
		return menu;
	}

	
	/**
	 * Returns null for any input, as do the other query methods below, so callers must handle
	 * null.
	 */
	public JComponent getExistingOntologyInformationForClass(String label,
			Set loadedPaths) {
		return null;
	}

	
	public JComponent getExistingOntologyInformationForInstance(String label,
			Set loadedPaths, HashMap supportedProperties) {
		return null;
	}

	
	public JComponent getExistingOntologyInformationForProperty(String label,
			Set loadedPaths, String domainConcepterm, String ppnbg, String presentTense) {
		return null;
	}

	
	/**
	 * Returns null for any label and paths; no menu is built for class suggestions.
	 */
	public JComponent getPossibleOntologyContentsForClass(String label,
			Set loadedPaths) {
		
		return null;
	}

	
	public JComponent getPossibleOntologyContentsForInstance(String label,
			Set loadedPaths, HashMap supportedProperties) {
		return null;
	}

	
	public JComponent getPossibleOntologyContentsForProperty(String label,
			Set loadedPaths, String domainConcepterm, String ppnbg, String presentTense) {
		return null;
	}

}
