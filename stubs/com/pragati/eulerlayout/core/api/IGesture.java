/*
 * Stand-in for com.pragati.eulerlayout.core.api.IGesture, of an Euler diagram viewer that no registry serves; a plain stand-in that lets nlk.code.ClusterSidePanelMod run.
 */
package com.pragati.eulerlayout.core.api;

/** An action that a term of a diagram offers. */
public interface IGesture {
	public String getDisplayText();

	public void onEulerTermAction(EulerTermActionEvent event);
}
