package nlk.acl;

import nlk.acl.interfaces.BSTransformable;
import nlk.base.BaseStorableObject;
import nlk.base.ObjectId;

/**
 * The base of the storable access list classes: they keep their fields in the key table of a
 * BaseStorableObject, and stand for themselves where a BSTransformable is stored.
 */
public class Transformer extends BaseStorableObject implements BSTransformable
{
	static final long serialVersionUID = -630730660366852000L;

	public Transformer(int bindingCount)
	{
		super(bindingCount);
	}

	public Transformer(ObjectId id, int bindingCount)
	{
		super(id, bindingCount);
	}

	public Object getWrappedObject()
	{
		return this;
	}

	/**
	 * The stored form of o: o itself when it is an instance of storableClass, else a BSWrapper of
	 * it; null for null.
	 */
	static Object transform(Class storableClass, Object o)
	{
		if (o == null)
			return null;
		if (storableClass.isInstance(o))
			return o;
		return new BSWrapper(o);
	}
}
