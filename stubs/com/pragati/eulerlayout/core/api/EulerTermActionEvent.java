/*
 * Stand-in for com.pragati.eulerlayout.core.api.EulerTermActionEvent, of an Euler diagram viewer that no registry serves; a plain stand-in that lets nlk.code.ClusterSidePanelMod run.
 */
package com.pragati.eulerlayout.core.api;

/** A gesture chosen on a term of a diagram. */
public class EulerTermActionEvent {
	private IGesture _gesture;
	private EulerTerm _term;
	private EulerData _data;

	public EulerTermActionEvent(IGesture gesture, EulerTerm term, EulerData data) {
		_gesture = gesture;
		_term = term;
		_data = data;
	}

	public IGesture getGesture() {
		return _gesture;
	}

	public EulerTerm getEulerTerm() {
		return _term;
	}

	public EulerData getEulerData() {
		return _data;
	}

	public String toString() {
		return _gesture + " on " + _term + " of " + _data.getID();
	}
}
