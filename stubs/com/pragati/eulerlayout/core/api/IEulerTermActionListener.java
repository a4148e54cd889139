/*
 * Stand-in for com.pragati.eulerlayout.core.api.IEulerTermActionListener, of an Euler diagram viewer that no registry serves; a plain stand-in that lets nlk.code.ClusterSidePanelMod run.
 */
package com.pragati.eulerlayout.core.api;

public interface IEulerTermActionListener {
	public void onEulerTermAction(EulerTermActionEvent event);
}
