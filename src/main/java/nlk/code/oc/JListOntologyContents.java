package nlk.code.oc;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Presents the classes of an ontology as a list of their names; with a filter URI, only the
 * subclasses of that class (all classes when it names none). The lookups are those of JMenuOntologyContents.
 */
public class JListOntologyContents extends JMenuOntologyContents {

	String _filterURI;

	public JListOntologyContents(String qn, String filterURI, OntologyContentsManager ocm) {
		super(qn, ocm);
		_filterURI = filterURI;
	}

	/** The names of the classes, or of the subclasses of the filter URI's class. */
	Vector classNames() {
		OntClass c = _filterURI == null ? null
			: ((OntModel)_myOntologyContentsManager.getOntologyContents()).getOntClass(_filterURI);
		ExtendedIterator ei = c == null ? _myOntologyContentsManager.getAllClasses()
			: _myOntologyContentsManager.getSubclassesOf(c);
		Vector names = new Vector();
		while (ei.hasNext())
			names.add(((Resource)ei.next()).getLocalName());
		return names;
	}

	public JComponent getOntologyContents() {
		return new JList(classNames());
	}
}
