/*
 * Stand-in for java.security.acl.Permission, which left the JDK in version 14.
 */
package java.security.acl;

public interface Permission {
	public boolean equals(Object another);

	public String toString();
}
