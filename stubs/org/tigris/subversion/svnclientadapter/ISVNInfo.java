/*
 * Stand-in for org.tigris.subversion.svnclientadapter.ISVNInfo, of a Subversion client library
 * whose served builds don't run here (GUIDE.md).
 */
package org.tigris.subversion.svnclientadapter;

import org.tmatesoft.svn.core.SVNURL;

/** What Subversion knows of a file or folder. */
public interface ISVNInfo {
	/** @return the revision of the working copy's item, null when it has none */
	public SVNRevision.Number getRevision();

	/** @return the item's location in the repository, null when it has none */
	public SVNURL getUrl();
}
