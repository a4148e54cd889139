/*
 * Keeps the owner list of an ACL object as a table from owner name to principal, persisted under
 * the _owners key like the other Transformer fields. Every change requires the acting principal to
 * pass isOwner, which looks the name up and then compares the stored principal with equals. The
 * constructing principal is the first owner, and deleteOwner refuses to shrink the table below one
 * entry.
 */
package nlk.acl;

import java.security.Principal;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Owner;

import nlk.acl.interfaces.BSTransformable;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class OwnerImpl
    extends Transformer
    implements Owner
{
    /**
     * Keyed by exact name; isOwner casts the stored values to BSTransformable and unwraps them.
     */
    private transient ExtHashtable      _owners;
    
    private static final String        OWNERS_ACL_KEY = "_owners";
    private static final int           DEFAULT_HASHTABLE_SIZE = 7;
    /**
     * Added to the subclass's count before passing up, so OwnerImpl(principal) passes 1 to
     * Transformer.
     */
    private static final int           TRANSIENT_VARIABLE_COUNT = 1;
    
    static final long                  serialVersionUID = -630730660366852001L;

    public OwnerImpl(PrincipalImpl principal)
        throws NullPointerException
    {
        this(principal, 0);
    }

    public OwnerImpl(ObjectId id, PrincipalImpl principal)
        throws NullPointerException
    {
        this(id, principal, 0);
    }
    
    /**
     * The constructing principal is stored directly as the first and only owner.
     */
    public OwnerImpl(PrincipalImpl principal, int extra)
        throws NullPointerException
    {
        super(TRANSIENT_VARIABLE_COUNT + extra);
    	
        if (principal == null) {
            throw new NullPointerException("principal");
        }
        
        _owners = new ExtHashtable();
        _owners.put(principal.getName(), principal);
    }

    public OwnerImpl(ObjectId id, PrincipalImpl principal, int extra)
        throws NullPointerException
    {
        super(id, TRANSIENT_VARIABLE_COUNT + extra);
    	
        if (principal == null) {
            throw new NullPointerException("principal");
        }
        if (id == null) {
            throw new NullPointerException("id");
        }
        
        _owners = new ExtHashtable();
        _owners.put(principal.getName(), principal);
    }
    
    /**
     * principal1 is wrapped by PrincipalImpl.transform before the owner check; when its name is
     * already present the call returns false without replacing it.
     */
    public boolean addOwner(Principal principal, Principal principal1)
        throws NotOwnerException
    {
        if (principal == null) {
            throw new NullPointerException("principal");
        }
        if (principal1 == null) {
            throw new NullPointerException("principal1");
        }
        
        Object theTransformer = PrincipalImpl.transform(principal1);
        
        if (isOwner(principal)) {
            if (_owners.containsKey(principal1.getName()))
                return false;
            _owners.put(principal1.getName(), theTransformer);
            return true;
        } else {
            throw new NotOwnerException();
        }
    }

    /**
     * The last-owner check comes before the membership check, so with one owner any call by that
     * owner throws LastOwnerException, even for a name that is not an owner. While others remain,
     * an owner may remove itself.
     */
    public boolean deleteOwner(Principal principal, Principal principal1)
        throws NotOwnerException, LastOwnerException
    {
        if (principal == null) {
            throw new NullPointerException("principal");
        }
        if (principal1 == null) {
            throw new NullPointerException("principal1");
        }
        if (isOwner(principal)) {
            if (_owners.size() > 1) {
                if (!_owners.containsKey(principal1.getName()))
                    return false;
                _owners.remove(principal1.getName());
                return true;
            } else {
                throw new LastOwnerException();
            }
        } else {
            throw new NotOwnerException();
        }
    }

    /**
     * Two steps: the table lookup matches the name exactly, then the stored principal's equals
     * must also agree, so with PrincipalImpl a plain principal and a group of the same name are
     * not interchangeable.
     */
    public boolean isOwner(Principal principal)
    {
        if (principal == null) {
            throw new NullPointerException("principal");
        }
        
        if (_owners.containsKey(principal.getName())) {
        	BSTransformable theTransformer = (BSTransformable)_owners.get(principal.getName());
            Principal thePrincipal = (Principal)theTransformer.getWrappedObject();
            
            return thePrincipal.equals(principal);
        }
        
        return false;
    }

    /**
     * A missing owner table is replaced by one holding a new guest principal, so the object has an
     * owner after loading.
     */
    public void updateTransients()
        throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
    	super.updateTransients();
        try
        {
            _owners = (ExtHashtable)get(OWNERS_ACL_KEY);
            
            if(_owners == null) {
            	_owners = new ExtHashtable();
            	
            	PrincipalImpl thePrincipal = new PrincipalImpl("guest");
            	_owners.put(thePrincipal.getName(), thePrincipal);
            	
            	setModified();
            }
        }
        catch(ClassCastException classcastexception)
        {
            throw new IncompatibleVersionXcp();
        }
    }

    /**
     * Stores the table under the key updateTransients reads.
     */
    public void updateHashtable()
    {
    	super.updateHashtable();
        put(OWNERS_ACL_KEY, _owners);
    }
}
