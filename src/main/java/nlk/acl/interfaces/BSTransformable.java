package nlk.acl.interfaces;

/**
 * What an access list stores in place of a principal, permission or entry: the object itself when
 * it is one of the storable nlk.acl classes, else a wrapper of it.
 */
public interface BSTransformable
{
	/**
	 * @return the principal, permission or entry that is stored
	 */
	public Object getWrappedObject();
}
