/*
 * Stand-in for java.security.acl.Owner, which left the JDK in version 14.
 */
package java.security.acl;

import java.security.Principal;

public interface Owner {
	public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException;

	public boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException;

	public boolean isOwner(Principal owner);
}
