/*
 * Stand-in for com.pragati.eulerlayout.samp.QueryException, of an Euler diagram viewer that no registry serves; a plain stand-in that lets nlk.code.ClusterSidePanelMod run.
 */
package com.pragati.eulerlayout.samp;

public class QueryException extends Exception {
	public QueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
