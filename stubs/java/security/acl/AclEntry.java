/*
 * Stand-in for java.security.acl.AclEntry, which left the JDK in version 14.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface AclEntry extends Cloneable {
	public boolean setPrincipal(Principal user);

	public Principal getPrincipal();

	public void setNegativePermissions();

	public boolean isNegative();

	public boolean addPermission(Permission permission);

	public boolean removePermission(Permission permission);

	public boolean checkPermission(Permission permission);

	/**
	 * Returns a raw Enumeration in this stub, where the JDK declares Enumeration<Permission>.
	 */
	public Enumeration permissions();


	public Object clone();
}
