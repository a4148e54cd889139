/*
 * Stand-in for com.pragati.eulerlayout.core.api.EulerTerm, of an Euler diagram viewer that no registry serves; a plain stand-in that lets nlk.code.ClusterSidePanelMod run.
 */
package com.pragati.eulerlayout.core.api;

/** A term of a diagram: its full text and the short text shown. */
public class EulerTerm {
	private String _fullText, _shortText;

	public EulerTerm(String fullText, String shortText) {
		_fullText = fullText;
		_shortText = shortText;
	}

	public String getFullText() {
		return _fullText;
	}

	public String getShortText() {
		return _shortText;
	}

	public boolean equals(Object o) {
		return o instanceof EulerTerm && ((EulerTerm)o)._fullText.equals(_fullText);
	}

	public int hashCode() {
		return _fullText.hashCode();
	}

	public String toString() {
		return _shortText;
	}
}
