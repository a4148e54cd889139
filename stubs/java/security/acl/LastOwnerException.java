/*
 * Stand-in for java.security.acl.LastOwnerException, which left the JDK in version 14.
 */
package java.security.acl;

public class LastOwnerException extends Exception {
	public LastOwnerException() {
	}
}
