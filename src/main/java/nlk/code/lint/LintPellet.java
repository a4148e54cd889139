package nlk.code.lint;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;

import java.util.Set;

import org.mindswap.pellet.jena.OWLReasoner;

/**
 * Reasoning over an ontology for the ontology add-on: the classes a class belongs to and the
 * individuals of a class, stated or inferred (OWLReasoner).
 */
public class LintPellet {
	private OWLReasoner _reasoner = new OWLReasoner();

	/** Reasons over the model from now on. */
	public void loadModel(OntModel model) {
		_reasoner.load(model);
	}

	/** @return the named superclasses of the class (Resources) */
	public Set getSuperClasses(OntClass c) {
		return _reasoner.getSuperClasses(c);
	}

	/** @return the individuals of the class (Resources) */
	public Set getInstances(OntClass c) {
		return _reasoner.getInstances(c);
	}
}
