package nlk.code.oc;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Presents the classes of an ontology as a combo box of their names; with a filter URI, only the
 * subclasses of that class.
 */
public class JComboOntologyContents extends JListOntologyContents {

	public JComboOntologyContents(String qn, String filterURI, OntologyContentsManager ocm) {
		super(qn, filterURI, ocm);
	}

	public JComponent getOntologyContents() {
		return new JComboBox(classNames());
	}
}
