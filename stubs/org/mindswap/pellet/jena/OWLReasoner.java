/*
 * Stand-in for org.mindswap.pellet.jena.OWLReasoner, of an OWL reasoner whose 1.x line no registry
 * serves. Only the members that nlk.code.inst.ManageInstances and nlk.code.lint.LintPellet call; the reasoning is handed on to
 * Jena's own OWL rule reasoner.
 */
package org.mindswap.pellet.jena;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.reasoner.ReasonerRegistry;
import com.hp.hpl.jena.reasoner.ValidityReport;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

public class OWLReasoner {
	private static final Set BUILT_IN = new HashSet(Arrays.asList(new String[] { RDF.getURI(), RDFS.getURI(), OWL.getURI(), XSD.getURI() }));

	private Model _model;
	private InfModel _inf;
	private KB _kb = new KB();

	/** Reasons over the model from now on; what it infers is worked out as it is asked. */
	public void load(Model model) {
		_model = model;
		_inf = ModelFactory.createInfModel(ReasonerRegistry.getOWLReasoner(), model);
		_kb._report = null;
	}

	public KB getKB() {
		return _kb;
	}

	/**
	 * @return the named classes, declared or inferred (a type of an individual is a class), as
	 *         resources of the loaded model; of the built-in vocabularies (RDF, RDFS, OWL, XML
	 *         Schema) only owl:Thing
	 */
	public Set getClasses() {
		Set classes = new HashSet();
		Resource[] kinds = { OWL.Class, RDFS.Class };
		for (int k = 0; k < kinds.length; k++) {
			for (ResIterator it = _inf.listSubjectsWithProperty(RDF.type, kinds[k]); it.hasNext();) {
				Resource c = it.nextResource();
				if (c.isURIResource() && (c.equals(OWL.Thing) || !BUILT_IN.contains(c.getNameSpace()))) {
					classes.add(c.inModel(_model));
				}
			}
		}
		return classes;
	}

	/** @return the individuals that are, stated or inferred, of the class, as resources of the loaded model */
	public Set getInstances(Resource c) {
		Set instances = new HashSet();
		for (ResIterator it = _inf.listSubjectsWithProperty(RDF.type, c); it.hasNext();) {
			instances.add(it.nextResource().inModel(_model));
		}
		return instances;
	}

	/**
	 * @return the named classes, other than itself, that the class is a subclass of, stated or
	 *         inferred, as resources of the loaded model; of the built-in vocabularies only owl:Thing
	 */
	public Set getSuperClasses(Resource c) {
		Set classes = new HashSet();
		for (NodeIterator it = _inf.listObjectsOfProperty((Resource)c.inModel(_inf), RDFS.subClassOf); it.hasNext();) {
			RDFNode n = it.nextNode();
			if (n.isURIResource() && !n.equals(c) && (n.equals(OWL.Thing) || !BUILT_IN.contains(((Resource)n).getNameSpace()))) {
				classes.add(((Resource)n).inModel(_model));
			}
		}
		return classes;
	}

	/** The consistency of the loaded model, from Jena's validation. */
	public class KB {
		private ValidityReport _report;

		private ValidityReport report() {
			if (_report == null && _inf != null) {
				_report = _inf.validate();
			}
			return _report;
		}

		public boolean isConsistent() {
			return report() == null || report().isValid();
		}

		/** @throws IllegalStateException telling the first conflict, when the model is not consistent */
		public void ensureConsistency() {
			if (!isConsistent()) {
				throw new IllegalStateException("Inconsistent ontology: " + getExplanation());
			}
		}

		/** @return the first conflict found, null when there is none */
		public String getExplanation() {
			Iterator it = getExplanationSet().iterator();
			return it.hasNext() ? (String)it.next() : null;
		}

		/** @return the descriptions of the conflicts (errors, not warnings) */
		public Set getExplanationSet() {
			Set explanations = new LinkedHashSet();
			if (report() != null) {
				for (Iterator it = report().getReports(); it.hasNext();) {
					ValidityReport.Report r = (ValidityReport.Report)it.next();
					if (r.isError()) {
						explanations.add(r.getType() + ": " + r.getDescription());
					}
				}
			}
			return explanations;
		}
	}
}
