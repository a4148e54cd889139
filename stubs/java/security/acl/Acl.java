/*
 * Stand-in for java.security.acl.Acl, which left the JDK in version 14.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Acl extends Owner {
	public void setName(Principal caller, String name) throws NotOwnerException;

	public String getName();

	public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException;

	public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException;

	/**
	 * Returns a raw Enumeration in this stub, where the JDK declares Enumeration<Permission>.
	 */
	public Enumeration getPermissions(Principal user);

	public Enumeration entries();

	public boolean checkPermission(Principal principal, Permission permission);

}
