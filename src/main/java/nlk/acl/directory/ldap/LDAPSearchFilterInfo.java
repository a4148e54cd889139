package nlk.acl.directory.ldap;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.acl.directory.TooManyResultsXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;

/**
 * What a search of an LDAP directory asks for: a name (free text) and the kind of principals
 * (users and groups, users, groups). search runs it on the directory of a server's settings:
 * directory.ldap.url (as ldap://127.0.0.1:389), directory.ldap.base (the DN below which to
 * search), directory.ldap.user and directory.ldap.password (to bind with, if set) and
 * directory.maxResults (100).
 */
public class LDAPSearchFilterInfo extends SearchFilterInfo
{
    public static final String NAME = "name", TYPE = "type";

    /** The values of TYPE. */
    public static final String ALL = "usersAndGroups", USERS = "users", GROUPS = "groups";

    /** ResioXcp codes: the server has no directory; more results than it may give. */
    public static final int NO_DIRECTORY = 49, TOO_MANY_RESULTS = 56;

    private static final long serialVersionUID = 1L;

    public LDAPSearchFilterInfo()
    {
        put(NAME, "string");
        Vector types = new Vector();
        types.add(ALL);
        types.add(USERS);
        types.add(GROUPS);
        put(TYPE, types);
    }

    /**
     * The SearchFilterInfo of the server's directory.
     *
     * @throws ResioXcp NO_DIRECTORY where the server has none
     */
    public static SearchFilterInfo getSearchFilterInfo(PrivServer ps) throws ResioXcp
    {
        if (ps.getSetting("directory.ldap.url") == null)
            throw new ResioXcp(NO_DIRECTORY, "no directory");
        return new LDAPSearchFilterInfo();
    }

    /**
     * Finds in the server's directory the users (inetOrgPerson) whose uid or cn, and the groups
     * (groupOfNames) whose cn, hold the name of the filter: LDAPPrincipals and LDAPGroups.
     *
     * @throws ResioXcp NO_DIRECTORY; TOO_MANY_RESULTS, caused by a TooManyResultsXcp with the
     *                  first directory.maxResults found; the failure of the directory
     */
    public static Vector search(PrivServer ps, SearchFilter sf) throws ResioXcp
    {
        String url = ps.getSetting("directory.ldap.url");
        if (url == null)
            throw new ResioXcp(NO_DIRECTORY, "no directory");
        String name = sf.get(NAME) == null ? "" : (String)sf.get(NAME);
        String part = name.length() == 0 ? "*" : "*{0}*";
        String users = "(&(objectClass=inetOrgPerson)(|(uid=" + part + ")(cn=" + part + ")))";
        String groups = "(&(objectClass=groupOfNames)(cn=" + part + "))";
        Object type = sf.get(TYPE);
        String filter = USERS.equals(type) ? users : GROUPS.equals(type) ? groups : "(|" + users + groups + ")";
        String max = ps.getSetting("directory.maxResults");
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        if (ps.getSetting("directory.ldap.user") != null)
        {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, ps.getSetting("directory.ldap.user"));
            if (ps.getSetting("directory.ldap.password") != null)
                env.put(Context.SECURITY_CREDENTIALS, ps.getSetting("directory.ldap.password"));
        }
        Vector found = new Vector();
        DirContext ctx = null;
        try
        {
            ctx = new InitialDirContext(env);
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            sc.setCountLimit(max == null ? 100 : Integer.parseInt(max));
            String base = ps.getSetting("directory.ldap.base");
            NamingEnumeration results = ctx.search(base == null ? "" : base, filter, new Object[] {name}, sc);
            try
            {
                while (results.hasMore())
                {
                    SearchResult r = (SearchResult)results.next();
                    Attributes a = r.getAttributes();
                    Attribute member = a.get("member");
                    Vector members = new Vector();
                    for (int i = 0; member != null && i < member.size(); i++)
                        members.add(member.get(i).toString());
                    if (a.get("objectClass").contains("groupOfNames"))
                        found.add(new LDAPPrincipal.LDAPGroup(r.getNameInNamespace(), value(a, "cn"), members));
                    else
                        found.add(new LDAPPrincipal(r.getNameInNamespace(),
                            a.get("uid") != null ? value(a, "uid") : value(a, "cn"), value(a, "cn")));
                }
            }
            catch (SizeLimitExceededException tooMany)
            {
                throw new ResioXcp(TOO_MANY_RESULTS, new TooManyResultsXcp(found));
            }
        }
        catch (NamingException xcp)
        {
            throw new ResioXcp(xcp);
        }
        finally
        {
            try
            {
                if (ctx != null)
                    ctx.close();
            }
            catch (NamingException ignored)
            {
            }
        }
        return found;
    }

    private static String value(Attributes a, String id) throws NamingException
    {
        return a.get(id) == null ? null : a.get(id).get().toString();
    }
}
