package nlk.acl.directory.ldap;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A user of an LDAP directory: the name is the user id (uid), the full name its cn. A group of
 * the directory is a Group.
 */
public class LDAPPrincipal implements Principal, Serializable
{
    private static final long serialVersionUID = 1L;

    private String _dn, _userId, _fullName;

    public LDAPPrincipal(String dn, String userId, String fullName)
    {
        _dn = dn;
        _userId = userId;
        _fullName = fullName;
    }

    public String getDN()
    {
        return _dn;
    }

    public String getUserId()
    {
        return _userId;
    }

    /** The full name, or null. */
    public String getFullName()
    {
        return _fullName;
    }

    public String getName()
    {
        return _userId;
    }

    public boolean equals(Object o)
    {
        return o instanceof Principal && getName().equals(((Principal)o).getName())
            && (o instanceof Group) == (this instanceof Group);
    }

    public int hashCode()
    {
        return getName().hashCode();
    }

    public String toString()
    {
        return _dn;
    }

    /**
     * A group of the directory (groupOfNames): its name is its cn, its members the principals
     * of the DNs it lists, each known by the value of the first part of its DN (as "ann" for
     * "uid=ann,ou=people,...").
     */
    public static class LDAPGroup extends LDAPPrincipal implements Group
    {
        private static final long serialVersionUID = 1L;

        private Vector _members = new Vector();

        public LDAPGroup(String dn, String name, Vector memberDNs)
        {
            super(dn, name, null);
            for (int i = 0; i < memberDNs.size(); i++)
            {
                String member = (String)memberDNs.elementAt(i);
                int comma = member.indexOf(',');
                _members.add(new LDAPPrincipal(member, member.substring(member.indexOf('=') + 1,
                    comma < 0 ? member.length() : comma), null));
            }
        }

        public boolean addMember(Principal user)
        {
            throw new UnsupportedOperationException("the directory keeps the members");
        }

        public boolean removeMember(Principal user)
        {
            throw new UnsupportedOperationException("the directory keeps the members");
        }

        public boolean isMember(Principal member)
        {
            for (int i = 0; i < _members.size(); i++)
            {
                if (((Principal)_members.elementAt(i)).getName().equals(member.getName()))
                    return true;
            }
            return false;
        }

        public Enumeration members()
        {
            return _members.elements();
        }
    }
}
