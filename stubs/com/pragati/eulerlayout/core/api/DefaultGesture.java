/*
 * Stand-in for com.pragati.eulerlayout.core.api.DefaultGesture, of an Euler diagram viewer that no registry serves; a plain stand-in that lets nlk.code.ClusterSidePanelMod run.
 */
package com.pragati.eulerlayout.core.api;

/** A gesture that does nothing until a subclass says what. */
public class DefaultGesture implements IGesture {
	private String _displayText;

	public DefaultGesture(String displayText) {
		_displayText = displayText;
	}

	public String getDisplayText() {
		return _displayText;
	}

	public void onEulerTermAction(EulerTermActionEvent event) {
	}

	public String toString() {
		return _displayText;
	}
}
