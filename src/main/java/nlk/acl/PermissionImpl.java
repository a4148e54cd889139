/*
 * Permission named by one string, kept in the key table of the base class: updateHashtable puts
 * the name under PERMISSION_ACL_KEY, and updateTransients reads it back into the transient field.
 * Equality and hash code depend on the name alone, so this permission matches any Permission with
 * the same toString.
 */
package nlk.acl;

import java.security.acl.Permission;

import nlk.acl.interfaces.BSTransformable;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A permission named by a string ("read", "annotate", "admin", ...). Permissions of the same name
 * are equal, whatever their implementation or stored form.
 */
public class PermissionImpl extends Transformer implements Permission
{
	/**
	 * Rebuilt by updateTransients from the key table rather than by default serialization.
	 */
	private transient String _permission;

	private static final String PERMISSION_ACL_KEY = "_permission";

	private static final int TRANSIENT_VARIABLE_COUNT = 1;

	static final long serialVersionUID = -630730660366852002L;

	public PermissionImpl(String permission)
	{
		super(TRANSIENT_VARIABLE_COUNT);
		if (permission == null)
			throw new NullPointerException("permission");
		_permission = permission;
	}

	/**
	 * A copy of another permission, named by its toString.
	 */
	public PermissionImpl(Permission permission)
	{
		this(permission.toString());
	}

	public boolean equals(Object o)
	{
		// A wrapper is compared by what it wraps; a Transformer, this class included, returns
		// itself.
		if (o instanceof BSTransformable)
			o = ((BSTransformable) o).getWrappedObject();
		return (o instanceof Permission) && _permission.equals(o.toString());
	}

	public int hashCode()
	{
		return _permission.hashCode();
	}

	public String toString()
	{
		return _permission;
	}

	public void updateTransients()
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		super.updateTransients();
		try
		{
			_permission = (String) get(PERMISSION_ACL_KEY);
		}
		catch (ClassCastException e)
		{
			// A non-string under the key is treated as an incompatible stored version.
			throw new IncompatibleVersionXcp();
		}
		if (_permission == null)
			throw new EssentialFieldMissingXcp();
	}

	public void updateHashtable()
	{
		super.updateHashtable();
		put(PERMISSION_ACL_KEY, _permission);
	}
}
