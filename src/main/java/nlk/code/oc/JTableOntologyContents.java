package nlk.code.oc;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Presents an ontology as a table of its classes, individuals and properties: a row each, with
 * its kind and its name. The lookups are those of JMenuOntologyContents.
 */
public class JTableOntologyContents extends JMenuOntologyContents {

	public JTableOntologyContents(String qn, OntologyContentsManager ocm) {
		super(qn, ocm);
	}

	public JComponent getOntologyContents() {
		Vector rows = new Vector();
		addRows(rows, "Class", _myOntologyContentsManager.getAllClasses());
		addRows(rows, "Individual", _myOntologyContentsManager.getAllInstances());
		addRows(rows, "Property", _myOntologyContentsManager.getObjectProperties());
		addRows(rows, "Property", _myOntologyContentsManager.getDatatypeProperties());
		Vector headings = new Vector();
		headings.add(_qn);
		headings.add("Name");
		return new JTable(rows, headings);
	}

	private static void addRows(Vector rows, String kind, ExtendedIterator ei) {
		while (ei.hasNext()) {
			Vector row = new Vector();
			row.add(kind);
			row.add(((Resource)ei.next()).getLocalName());
			rows.add(row);
		}
	}
}
