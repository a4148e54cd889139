package nlk.acl;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.interfaces.BSTransformable;
import nlk.base.ExtVector;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A named group of principals; a member may be a group, whose members then belong to this one.
 */
public class GroupImpl extends PrincipalImpl implements Group
{
	/** The stored forms (PrincipalImpl.transform) of the members. */
	private transient ExtVector _members;

	private static final String MEMBERS_ACL_KEY = "_members";

	private static final int TRANSIENT_VARIABLE_COUNT = 1;

	static final long serialVersionUID = -630730660366852007L;

	public GroupImpl(String name)
	{
		super(name, TRANSIENT_VARIABLE_COUNT);
		_members = new ExtVector();
	}

	/**
	 * @return false if the principal already is a direct member
	 */
	public boolean addMember(Principal member)
	{
		Object stored = PrincipalImpl.transform(member);
		if (_members.contains(stored))
			return false;
		_members.addElement(stored);
		return true;
	}

	public boolean removeMember(Principal member)
	{
		return _members.removeElement(PrincipalImpl.transform(member));
	}

	/**
	 * Whether the principal is a member of this group or of a group that is one, however deep.
	 */
	public boolean isMember(Principal member)
	{
		return isMember(member, new Vector());
	}

	private boolean isMember(Principal member, Vector groupsSeen)
	{
		groupsSeen.addElement(this);
		for (Enumeration e = members(); e.hasMoreElements(); )
		{
			Principal p = (Principal) e.nextElement();
			if (p.equals(member) || member.equals(p))
				return true;
			if (p instanceof Group && !groupsSeen.contains(p) && (p instanceof GroupImpl
				? ((GroupImpl) p).isMember(member, groupsSeen) : ((Group) p).isMember(member)))
				return true;
		}
		return false;
	}

	public Enumeration members()
	{
		Vector members = new Vector();
		for (Enumeration e = _members.elements(); e.hasMoreElements(); )
			members.addElement(((BSTransformable) e.nextElement()).getWrappedObject());
		return members.elements();
	}

	public void updateTransients()
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		super.updateTransients();
		try
		{
			_members = (ExtVector) get(MEMBERS_ACL_KEY);
		}
		catch (ClassCastException e)
		{
			throw new IncompatibleVersionXcp();
		}
		if (_members == null)
		{
			_members = new ExtVector();
			setModified();
			throw new VersionMismatchXcp();
		}
	}

	public void updateHashtable()
	{
		super.updateHashtable();
		put(MEMBERS_ACL_KEY, _members);
	}
}
