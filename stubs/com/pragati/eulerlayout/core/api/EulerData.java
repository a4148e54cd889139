/*
 * Stand-in for com.pragati.eulerlayout.core.api.EulerData, of an Euler diagram viewer that no registry serves; a plain stand-in that lets nlk.code.ClusterSidePanelMod run.
 */
package com.pragati.eulerlayout.core.api;

import java.util.Set;

/** One diagram: a labelled data set whose inner terms lie in a circle inside its outer terms' circle. */
public class EulerData {
	private String _label, _id;
	private Set _innerTerms, _outerTerms;

	/** @param innerTerms, outerTerms sets of EulerTerm */
	public EulerData(String label, String id, Set innerTerms, Set outerTerms) {
		_label = label;
		_id = id;
		_innerTerms = innerTerms;
		_outerTerms = outerTerms;
	}

	public String getLabel() {
		return _label;
	}

	public String getID() {
		return _id;
	}

	public Set getInnerTerms() {
		return _innerTerms;
	}

	public Set getOuterTerms() {
		return _outerTerms;
	}
}
