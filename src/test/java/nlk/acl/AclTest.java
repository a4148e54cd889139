/*
 * Builds an access list with one owner, a group all that holds a group staff of ann and bob, and
 * both granting and denying entries. It checks the decisions twice, once as built and once after a
 * Java serialization round trip through stored. An entry added by a non-owner is refused with
 * NotOwnerException, and the only owner can't be deleted.
 */
package nlk.acl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;

import org.junit.Test;

/**
 * Grants and denials to principals and groups, as an access list decides them, before and after
 * it went through the key-table storage.
 */
public class AclTest
{
	@Test
	public void grantsDeniesAndChecksThroughStorage() throws Exception
	{
		PrincipalImpl owner = new PrincipalImpl("owner");
		PrincipalImpl ann = new PrincipalImpl("ann"), bob = new PrincipalImpl("bob");
		GroupImpl staff = new GroupImpl("staff"), all = new GroupImpl("all");
		staff.addMember(ann);
		staff.addMember(bob);
		all.addMember(staff);
		// The owner given to the constructor is the only owner, so deleteOwner on it below must
		// raise LastOwnerException.
		AclImpl acl = new AclImpl(owner);
		acl.addEntry(owner, entry(all, false, "read"));
		acl.addEntry(owner, entry(staff, true, "read"));
		acl.addEntry(owner, entry(ann, false, "read"));
		acl.addEntry(owner, entry(bob, true, "annotate"));
		try
		{
			acl.addEntry(bob, entry(bob, false, "admin"));
			fail();
		}
		catch (NotOwnerException x)
		{
		}

		// Round 0 checks the list as built; round 1 checks the copy that stored returned, so the
		// same outcomes must survive serialization.
		for (int round = 0; round < 2; round++)
		{
			assertTrue(acl.checkPermission(owner, new PermissionImpl("admin")));
			assertTrue(acl.checkPermission(ann, new PermissionImpl("read")));
			assertFalse(acl.checkPermission(bob, new PermissionImpl("read")));
			assertFalse(acl.checkPermission(bob, new PermissionImpl("annotate")));
			assertFalse(acl.checkPermission(new PrincipalImpl("eve"), new PermissionImpl("read")));
			// A new PrincipalImpl with the owner's name counts as the owner, so ownership is
			// decided by equality, not identity.
			assertTrue(acl.isOwner(new PrincipalImpl("owner")));
			acl = (AclImpl) stored(acl);
		}
		try
		{
			acl.deleteOwner(owner, owner);
			fail();
		}
		catch (LastOwnerException x)
		{
		}
	}

	/**
	 * Builds an entry with one permission; negative makes it a denying entry.
	 */
	private static AclEntryImpl entry(java.security.Principal p, boolean negative, String perm)
	{
		AclEntryImpl e = new AclEntryImpl();
		e.setPrincipal(p);
		e.addPermission(new PermissionImpl(perm));
		if (negative)
			e.setNegativePermissions();
		return e;
	}

	/**
	 * Serializes and deserializes o in memory and returns the resulting copy.
	 */
	private static Object stored(Object o) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}
}
