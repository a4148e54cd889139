package nlk.acl;

import java.io.Serializable;

import nlk.acl.interfaces.BSTransformable;

/**
 * The stored form of a principal, permission or entry of another implementation than nlk.acl's.
 * It equals what it wraps, and any other form of that.
 */
public class BSWrapper implements BSTransformable, Serializable
{
	static final long serialVersionUID = -630730660366852006L;

	private Object _wrapped;

	public BSWrapper(Object wrapped)
	{
		if (wrapped == null)
			throw new NullPointerException("wrapped");
		_wrapped = wrapped;
	}

	public Object getWrappedObject()
	{
		return _wrapped;
	}

	public boolean equals(Object o)
	{
		if (o instanceof BSTransformable)
			o = ((BSTransformable) o).getWrappedObject();
		return _wrapped.equals(o);
	}

	public int hashCode()
	{
		return _wrapped.hashCode();
	}

	public String toString()
	{
		return _wrapped.toString();
	}
}
