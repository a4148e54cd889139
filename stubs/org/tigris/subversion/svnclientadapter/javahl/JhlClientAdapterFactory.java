/*
 * Stand-in for org.tigris.subversion.svnclientadapter.javahl.JhlClientAdapterFactory, of a
 * Subversion client library whose served builds don't run here (GUIDE.md). Its clients hand on to
 * SVNKit, which needs no native library.
 */
package org.tigris.subversion.svnclientadapter.javahl;

import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;

public class JhlClientAdapterFactory {

	public static final String JAVAHL_CLIENT = "javahl";

	/** Makes file://, svn:// and http:// repositories reachable. */
	public static void setup() throws SVNClientException {
		FSRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		DAVRepositoryFactory.setup();
	}

	/** @return a client of the given type; "javahl" is the only one */
	public static ISVNClientAdapter createSVNClient(String clientType) throws SVNClientException {
		if (!JAVAHL_CLIENT.equals(clientType)) {
			throw new SVNClientException("No Subversion client of type " + clientType);
		}
		return new SVNKitClientAdapter();
	}
}
