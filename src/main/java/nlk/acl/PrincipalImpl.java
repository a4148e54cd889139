/*
 * Represents a named principal whose name is a single transient field persisted through the
 * Transformer table under the _principal key. Equality and hashing go by name, ignoring case, with
 * groups kept apart from plain principals. The static transform picks the wrapper class for a
 * Principal, GroupImpl for groups and PrincipalImpl otherwise, and OwnerImpl.addOwner stores
 * owners in that form.
 */
package nlk.acl;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Locale;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class PrincipalImpl
    extends Transformer
    implements Principal
{
    protected transient String     _principal;
    
    private static final String       PRINCIPAL_ACL_KEY = "_principal";
    private static final int          DEFAULT_HASHTABLE_SIZE = 7;
    private static final int          TRANSIENT_VARIABLE_COUNT = 1;
    
    static final long serialVersionUID = -630730660366852005L;

    /**
     * A null argument, or one whose getName returns null, ends in NullPointerException.
     */
    public PrincipalImpl(Principal principal) {
        this(principal.getName(), 0);
    }
    
    public PrincipalImpl(String s)
        throws NullPointerException
    {
        this(s, 0);
    }

    public PrincipalImpl(ObjectId id, String s)
        throws NullPointerException
    {
        this(id, s, 0);
    }
    
    public PrincipalImpl(String s, int extra)
        throws NullPointerException
    {
        super(TRANSIENT_VARIABLE_COUNT + extra);
        if (s == null) {
            throw new NullPointerException("principal");
        }
        _principal = s;
    } 

    public PrincipalImpl(ObjectId id, String s, int extra)
        throws NullPointerException
    {
        super(id, TRANSIENT_VARIABLE_COUNT + extra);
        if (s == null) {
            throw new NullPointerException("principal");
        }
        if(id == null) {
        	throw new NullPointerException("id");
        }
        _principal = s;
    }
    
    /**
     * The constructors without a name leave _principal null until updateTransients reads it from
     * the stored table.
     */
    public PrincipalImpl(ObjectId id) {
    	super(id, TRANSIENT_VARIABLE_COUNT);
    }

    public PrincipalImpl(int extra)
        throws NullPointerException
    {
        super(TRANSIENT_VARIABLE_COUNT + extra);
    } 

    public PrincipalImpl(ObjectId id, int extra)
        throws NullPointerException
    {
        super(id, TRANSIENT_VARIABLE_COUNT + extra);
    }

    public String getName()
    {
        return _principal;
    }

    // Groups only equal groups and plain principals only equal plain principals; names compare case-insensitively
    public boolean equals(Object principal)
    {
        // Example: a plain PrincipalImpl named Alice equals any non-group Principal named alice,
        // but never a Group named Alice.
        if(principal instanceof Principal) {
            if(principal instanceof Group) {
                if(this instanceof Group) {
                    return getName().equalsIgnoreCase(((Group)principal).getName());
                } else {
                    return false;
                }
            } else {
                if(this instanceof Group) {
                    return false;
                } else {
                    return getName().equalsIgnoreCase(((Principal)principal).getName());
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Lowercasing with Locale.ROOT follows the case-insensitive equals without depending on the
     * default locale.
     */
    public int hashCode()
    {
        return _principal.toLowerCase(Locale.ROOT).hashCode();
    }

    public String toString()
    {
        return _principal;
    }

    /**
     * A missing name is replaced by an empty string and the object marked modified before
     * VersionMismatchXcp is thrown, so _principal is not left null; the flag holds the throw until
     * after the try block.
     */
    public void updateTransients()
        throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
    	super.updateTransients();
    	boolean bIsBadVersion = false;
        try
        {
            _principal = (String)get(PRINCIPAL_ACL_KEY);
            
            if(_principal == null) {
            	bIsBadVersion = true;
            	
            	_principal = new String();
            	setModified();
            	System.out.println("In principle and prin is bad and had a problem");
            }
        }
        catch(ClassCastException classcastexception)
        {
            throw new IncompatibleVersionXcp();
        }
        
        if(bIsBadVersion) {
        	throw new VersionMismatchXcp();
        }
    }

    public void updateHashtable()
    {
    	super.updateHashtable();
        put(PRINCIPAL_ACL_KEY, _principal);
    }
    
    /**
     * Group is tested before Principal because every Group is also a Principal; the chosen class
     * goes to the two-argument transform. Null gives null, and a non-Principal argument or a null
     * result raises IllegalArgumentException.
     */
    static Object transform(Object paramObject)
    {
        if (paramObject == null)
        	return null;
        Object theTransformerObject = null;
        if (paramObject instanceof Group)
            theTransformerObject = transform(groupImplClass == null ? (groupImplClass = loadClass("nlk.acl.GroupImpl")) : groupImplClass, paramObject);
        else if (paramObject instanceof Principal)
        	theTransformerObject = transform(principalImplClass == null ? (principalImplClass = loadClass("nlk.acl.PrincipalImpl")) : principalImplClass, paramObject);
        if (theTransformerObject == null)
        	throw new IllegalArgumentException("Object is not instance of Principal");
        return theTransformerObject;
    }
    
    /**
     * A missing class becomes NoClassDefFoundError carrying the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String paramString)
    {
        try
        {
            return Class.forName(paramString);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
    
    /**
     * Both class caches are filled on first use by transform.
     */
    static Class groupImplClass;
    static Class principalImplClass;
}
