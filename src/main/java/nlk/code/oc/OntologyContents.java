package nlk.code.oc;

import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;

/**
 * A Swing form of the contents of the ontologies of an OntologyContentsManager (a menu, a tree, a
 * table, a combo box or a list), and of what they hold on a class, an instance or a property.
 */
public interface OntologyContents {

	public JComponent getOntologyContents();

	public JComponent getExistingOntologyInformationForClass(String label, Set loadedPaths);

	public JComponent getExistingOntologyInformationForInstance(String label, Set loadedPaths,
			HashMap supportedProperties);

	public JComponent getExistingOntologyInformationForProperty(String label, Set loadedPaths,
			String domainConcepterm, String ppnbg, String presentTense);

	public JComponent getPossibleOntologyContentsForClass(String label, Set loadedPaths);

	public JComponent getPossibleOntologyContentsForInstance(String label, Set loadedPaths,
			HashMap supportedProperties);

	public JComponent getPossibleOntologyContentsForProperty(String label, Set loadedPaths,
			String domainConcepterm, String ppnbg, String presentTense);
}
