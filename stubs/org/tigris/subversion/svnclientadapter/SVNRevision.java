/*
 * Stand-in for org.tigris.subversion.svnclientadapter.SVNRevision, of a Subversion client library
 * whose served builds don't run here (GUIDE.md). Holds SVNKit's revision.
 */
package org.tigris.subversion.svnclientadapter;

public class SVNRevision {
	public static final SVNRevision HEAD = new SVNRevision(org.tmatesoft.svn.core.wc.SVNRevision.HEAD);
	/** The revision of the working copy's own copy. */
	public static final SVNRevision WORKING = new SVNRevision(org.tmatesoft.svn.core.wc.SVNRevision.WORKING);
	/** The first revision of a repository. */
	public static final SVNRevision START = new Number(0);

	final org.tmatesoft.svn.core.wc.SVNRevision _revision;

	SVNRevision(org.tmatesoft.svn.core.wc.SVNRevision revision) {
		_revision = revision;
	}

	public String toString() {
		return _revision.toString();
	}

	/** A revision given by its number. */
	public static class Number extends SVNRevision {
		public Number(long number) {
			super(org.tmatesoft.svn.core.wc.SVNRevision.create(number));
		}

		public long getNumber() {
			return _revision.getNumber();
		}
	}
}
