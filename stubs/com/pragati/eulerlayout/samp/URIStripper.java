/*
 * Stand-in for com.pragati.eulerlayout.samp.URIStripper, of an Euler diagram viewer that no registry serves; a plain stand-in that lets nlk.code.ClusterSidePanelMod run.
 */
package com.pragati.eulerlayout.samp;

public class URIStripper {
	/**
	 * @return the fragment of the URI, e.g. "Strong" for "http://a.example/food#Strong"
	 * @throws IllegalArgumentException when the URI has no fragment
	 */
	public static String stripURI(String uri) {
		int hash = uri.lastIndexOf('#');
		if (hash < 0 || hash == uri.length() - 1) {
			throw new IllegalArgumentException("No fragment in " + uri);
		}
		return uri.substring(hash + 1);
	}
}
