/*
 * Stand-in for java.security.acl.NotOwnerException, which left the JDK in version 14.
 */
package java.security.acl;

public class NotOwnerException extends Exception {
	public NotOwnerException() {
	}
}
