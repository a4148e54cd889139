/*
 * Stand-in for org.tigris.subversion.svnclientadapter.ISVNLogMessage, of a Subversion client
 * library whose served builds don't run here (GUIDE.md).
 */
package org.tigris.subversion.svnclientadapter;

/** One commit of a log. */
public interface ISVNLogMessage {
	public String getMessage();

	public SVNRevision.Number getRevision();
}
