/*
 * Part of the stand-in for a Subversion client library whose served builds don't run here
 * (GUIDE.md): the client that JhlClientAdapterFactory creates, handing each call on to SVNKit.
 */
package org.tigris.subversion.svnclientadapter.javahl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.ISVNInfo;
import org.tigris.subversion.svnclientadapter.ISVNLogMessage;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tigris.subversion.svnclientadapter.SVNInfoUnversioned;
import org.tigris.subversion.svnclientadapter.SVNRevision;
import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

class SVNKitClientAdapter implements ISVNClientAdapter {

	private SVNClientManager _manager = SVNClientManager.newInstance();
	private String _username;

	/**
	 * In this stub a user name set here reaches SVNKit only through a later setPassword, so
	 * setting it afterwards, or setting it alone, has no effect; the library's own adapter hands
	 * the user name and the password to its client each on its own.
	 */
	public void setUsername(String username) {
		_username = username;
	}

	/** Takes effect with the user name set before it. */
	public void setPassword(String password) {
		_manager.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(_username, password == null ? new char[0] : password.toCharArray()));
	}

	public void addFile(File file) throws SVNClientException {
		add(file, SVNDepth.EMPTY);
	}

	public void addDirectory(File dir, boolean recurse) throws SVNClientException {
		add(dir, recurse ? SVNDepth.INFINITY : SVNDepth.EMPTY);
	}

	private void add(File path, SVNDepth depth) throws SVNClientException {
		try {
			_manager.getWCClient().doAdd(path, false, false, false, depth, false, false);
		} catch (SVNException e) {
			throw new SVNClientException(e);
		}
	}

	public long commit(File[] paths, String message, boolean recurse) throws SVNClientException {
		try {
			return _manager.getCommitClient().doCommit(paths, false, message, null, null, false, false, recurse ? SVNDepth.INFINITY : SVNDepth.EMPTY).getNewRevision();
		} catch (SVNException e) {
			throw new SVNClientException(e);
		}
	}

	public ISVNInfo getInfo(File path) throws SVNClientException {
		return info(path, org.tmatesoft.svn.core.wc.SVNRevision.HEAD);
	}

	public ISVNInfo getInfoFromWorkingCopy(File path) throws SVNClientException {
		try {
			return info(path, org.tmatesoft.svn.core.wc.SVNRevision.UNDEFINED);
		} catch (SVNClientException e) {
			SVNErrorCode code = ((SVNException)e.getCause()).getErrorMessage().getErrorCode();
			if (code == SVNErrorCode.WC_NOT_WORKING_COPY || code == SVNErrorCode.WC_PATH_NOT_FOUND) {
				return new SVNInfoUnversioned();
			}
			throw e;
		}
	}

	private ISVNInfo info(File path, org.tmatesoft.svn.core.wc.SVNRevision revision) throws SVNClientException {
		try {
			final SVNInfo info = _manager.getWCClient().doInfo(path, revision);
			return new ISVNInfo() {
				public SVNRevision.Number getRevision() {
					return new SVNRevision.Number(info.getRevision().getNumber());
				}

				public SVNURL getUrl() {
					return info.getURL();
				}
			};
		} catch (SVNException e) {
			throw new SVNClientException(e);
		}
	}

	public ISVNLogMessage[] getLogMessages(File path, SVNRevision start, SVNRevision end) throws SVNClientException {
		LogCollector log = new LogCollector();
		try {
			_manager.getLogClient().doLog(new File[] { path }, toSVNKit(start), toSVNKit(end), false, false, 0, log);
		} catch (SVNException e) {
			throw new SVNClientException(e);
		}
		return log.messages();
	}

	/**
	 * This stub takes SVNKit's SVNURL here, and its infos return one from getUrl, where the
	 * library's own interface uses the library's SVNUrl type for both.
	 */
	public ISVNLogMessage[] getLogMessages(SVNURL url, SVNRevision start, SVNRevision end) throws SVNClientException {
		LogCollector log = new LogCollector();
		try {
			_manager.getLogClient().doLog(url, new String[] { "" }, org.tmatesoft.svn.core.wc.SVNRevision.UNDEFINED, toSVNKit(start), toSVNKit(end), false, false, 0, log);
		} catch (SVNException e) {
			throw new SVNClientException(e);
		}
		return log.messages();
	}

	public InputStream getContent(File path, SVNRevision revision) throws SVNClientException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			_manager.getWCClient().doGetFileContents(path, toSVNKit(revision), toSVNKit(revision), false, out);
		} catch (SVNException e) {
			throw new SVNClientException(e);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static org.tmatesoft.svn.core.wc.SVNRevision toSVNKit(SVNRevision revision) {
		return org.tmatesoft.svn.core.wc.SVNRevision.parse(revision.toString());
	}

	/** Keeps the log entries in the order SVNKit reports them. */
	private static class LogCollector implements ISVNLogEntryHandler {
		private Vector _messages = new Vector();

		public void handleLogEntry(final SVNLogEntry entry) {
			_messages.add(new ISVNLogMessage() {
				public String getMessage() {
					return entry.getMessage();
				}

				public SVNRevision.Number getRevision() {
					return new SVNRevision.Number(entry.getRevision());
				}
			});
		}

		ISVNLogMessage[] messages() {
			return (ISVNLogMessage[])_messages.toArray(new ISVNLogMessage[_messages.size()]);
		}
	}
}
