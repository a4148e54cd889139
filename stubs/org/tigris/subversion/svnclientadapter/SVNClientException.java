/*
 * Stand-in for org.tigris.subversion.svnclientadapter.SVNClientException, of a Subversion client
 * library whose served builds don't run here (GUIDE.md). Wraps SVNKit's errors.
 */
package org.tigris.subversion.svnclientadapter;

public class SVNClientException extends Exception {
	public SVNClientException(String message) {
		super(message);
	}

	public SVNClientException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
