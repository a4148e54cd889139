/*
 * Stand-in for org.tigris.subversion.svnclientadapter.ISVNClientAdapter, of a Subversion client
 * library whose served builds don't run here (GUIDE.md). Only the members that nlk.audit calls.
 */
package org.tigris.subversion.svnclientadapter;

import java.io.File;
import java.io.InputStream;

import org.tmatesoft.svn.core.SVNURL;

/** A Subversion client working on the working copies of this machine. */
public interface ISVNClientAdapter {
	public void setUsername(String username);

	public void setPassword(String password);

	/** Schedules a file for addition. */
	public void addFile(File file) throws SVNClientException;

	/** Schedules a folder, and with recurse its contents, for addition. */
	public void addDirectory(File dir, boolean recurse) throws SVNClientException;

	/** @return the new revision's number */
	public long commit(File[] paths, String message, boolean recurse) throws SVNClientException;

	/** @return the info that the repository holds for the working copy's item */
	public ISVNInfo getInfo(File path) throws SVNClientException;

	/** @return the info that the working copy holds, an SVNInfoUnversioned where it holds none */
	public ISVNInfo getInfoFromWorkingCopy(File path) throws SVNClientException;

	/** @return the commits that changed the item, from start to end */
	public ISVNLogMessage[] getLogMessages(File path, SVNRevision start, SVNRevision end) throws SVNClientException;

	public ISVNLogMessage[] getLogMessages(SVNURL url, SVNRevision start, SVNRevision end) throws SVNClientException;

	/** @return the content of the file at the revision */
	public InputStream getContent(File path, SVNRevision revision) throws SVNClientException;
}
