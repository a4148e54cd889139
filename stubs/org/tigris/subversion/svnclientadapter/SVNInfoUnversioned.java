/*
 * Stand-in for org.tigris.subversion.svnclientadapter.SVNInfoUnversioned, of a Subversion client
 * library whose served builds don't run here (GUIDE.md).
 */
package org.tigris.subversion.svnclientadapter;

import org.tmatesoft.svn.core.SVNURL;

/** The info of a file or folder that is not under version control: no revision and no URL. */
public class SVNInfoUnversioned implements ISVNInfo {
	public SVNRevision.Number getRevision() {
		return null;
	}

	public SVNURL getUrl() {
		return null;
	}
}
