/*
 * Stand-in for java.security.acl.Group, which left the JDK in version 14.
 */
package java.security.acl;

import java.security.Principal;

public interface Group extends Principal {
	public boolean isMember(Principal member);
}
