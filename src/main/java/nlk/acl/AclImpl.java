/*
 * Keeps an access control list as two tables, one positive and one negative, each mapping a
 * principal or group name to a wrapped entry, on top of the owner list inherited from OwnerImpl.
 * Changes through addEntry, removeEntry and setName, and lookups through getEntry, require the
 * acting principal to pass isOwner; permission queries do not. getPermissions first expands the
 * principal through getAcquiredGroup into every group of this ACL it belongs to, merges those
 * groups' entries, then applies the principal's own entries, and checkPermission searches that
 * result. The three fields are transient: updateHashtable copies them into the inherited table
 * under string keys and updateTransients reads them back, filling defaults when a key is missing.
 */
package nlk.acl;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.interfaces.BSTransformable;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

// Access control list holding positive and negative entries keyed by principal name
public class AclImpl extends OwnerImpl
    implements Acl
{
    /**
     * Starts as the constructing principal's name and changes only through setName or
     * updateTransients.
     */
    private transient String           _name;
    /**
     * Keyed by principal or group name; values are the wrappers built by AclEntryImpl.transform,
     * so every reader casts to BSTransformable and unwraps, and each name holds at most one
     * positive entry.
     */
    private transient ExtHashtable      _positiveEntries;
    /**
     * Same layout as the positive table, at most one negative entry per name.
     */
    private transient ExtHashtable      _negativeEntries;
    private static final int           DEFAULT_HASHTABLE_SIZE = 7;
    /**
     * Added to the caller's extra count before passing up, so AclImpl(principal) passes 3 to
     * OwnerImpl, which adds its own 1 and passes 4 to Transformer.
     */
    private static final int           TRANSIENT_VARIABLE_COUNT = 3;
	/**
	 * These keys must match the strings updateTransients uses when reading the fields back.
	 */
	private static final String        NAME_ACL_KEY = "_name";
	private static final String        POSITIVE_ENTRIES_ACL_KEY = "_positiveEntries";
	private static final String        NEGATIVE_ENTRIES_ACL_KEY = "_negativeEntries";
	
    static final long                  serialVersionUID = -630730660366852003L;
    
    public AclImpl(PrincipalImpl principal)
        throws NullPointerException
    {
    	this(principal, 0);
    }
    
    public AclImpl (ObjectId id, PrincipalImpl principal)
    	throws NullPointerException
    {
    	this(id, principal, 0);
    }
    
    /**
     * The principal becomes the sole owner through OwnerImpl and then receives an initial entry
     * holding the admin permission.
     */
    public AclImpl(PrincipalImpl principal, int extra)
    	throws NullPointerException
    {
        super(principal, TRANSIENT_VARIABLE_COUNT + extra);
        if (principal == null) {
            throw new NullPointerException("principal");
        }
        _name = principal.getName();
        
        // Both tables must exist before setupInitialPermissions runs, because it stores its entry
        // through addEntry.
        _negativeEntries = new ExtHashtable();
        _positiveEntries = new ExtHashtable();
                
        setupInitialPermissions(principal);
    }

    /**
     * Same as the constructor above, but the id also goes to the superclass.
     */
    public AclImpl(ObjectId id, PrincipalImpl principal, int extra)
    	throws NullPointerException
    {
        super(id, principal, TRANSIENT_VARIABLE_COUNT + extra);
        if (principal == null) {
            throw new NullPointerException("principal");
        }
        
        if(id == null) {
        	throw new NullPointerException("id");
        }

        _name = principal.getName();
        
        _negativeEntries = new ExtHashtable();
        _positiveEntries = new ExtHashtable();
        
        setupInitialPermissions(principal);
    }
    
    /**
     * Both arguments are checked for null before ownership, so a null argument throws
     * NullPointerException even when the caller is not an owner.
     */
    public void setName(Principal principal, String s)
        throws NotOwnerException, NullPointerException
    {
        if (principal == null) {
            throw new NullPointerException("arg0");
        }
        if (s == null) {
            throw new NullPointerException("arg1");
        }
        if (!isOwner(principal)) {
            throw new NotOwnerException();
        }
        _name = s;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Stores the entry in the table matching its sign under its principal's name; when that name
     * already has an entry of the same sign it returns false without replacing it, so changing an
     * entry means removing it first.
     */
    public boolean addEntry(Principal principal, AclEntry aclentry)
        throws NotOwnerException, NullPointerException
    {
        if (principal == null) {
            throw new NullPointerException("arg0");
        }
        if (aclentry == null) {
            throw new NullPointerException("arg1");
        }
        if (!isOwner(principal)) {
            throw new NotOwnerException();
        }
        // Converting other AclEntry classes here means the object handed to transform is always an
        // AclEntryImpl.
        if(!(aclentry instanceof AclEntryImpl)) {
        	aclentry = new AclEntryImpl(aclentry);
        }
        
        // The AclEntryImpl class is loaded by name once and cached in the static field; the
        // wrapper built here, not the entry itself, is what the table holds.
        Object theTransformer = AclEntryImpl.transform(aclEntryImplClass == null ? (aclEntryImplClass = loadClass("nlk.acl.AclEntryImpl")) : aclEntryImplClass, aclentry);
        
        Principal thePrincipal = aclentry.getPrincipal();
        
        ExtHashtable theEntries = null;
        
        if(aclentry.isNegative()) {
        	theEntries = _negativeEntries;
        }
        else {
        	theEntries = _positiveEntries;
        }
        
        // The key is the raw name string, so this lookup is case-sensitive even though
        // PrincipalImpl.equals ignores case.
        if(theEntries.containsKey(thePrincipal.getName())) {
        	return false;
        }
        
        theEntries.put(thePrincipal.getName(), theTransformer);
        
        return true;
    }

    /**
     * Matching uses only the sign and the principal name: whatever entry is stored under that name
     * is dropped, even if its permissions differ from the argument's.
     */
    public boolean removeEntry(Principal principal, AclEntry aclentry)
        throws NotOwnerException, NullPointerException
    {
        if (principal == null) {
            throw new NullPointerException("arg0");
        }
        if (aclentry== null) {
            throw new NullPointerException("arg1");
        }
        if (!isOwner(principal)) {
            throw new NotOwnerException();
        }

        Principal thePrincipal = aclentry.getPrincipal();
        ExtHashtable theEntries;
        
        if(aclentry.isNegative()) {
        	theEntries = _negativeEntries;
        }
        else {
        	theEntries = _positiveEntries;
        }
        
        if(!theEntries.containsKey(thePrincipal.getName())) {
        	return false;
        }
        
        theEntries.remove(thePrincipal.getName());
        
        return true;
    }

    /**
     * The result is built in two stages: group positives minus any permission some group also
     * denies, then the principal's own positives added and own negatives removed, so a personal
     * entry overrides group entries both ways. Example: group G allows read and write and denies
     * write; the principal allows write and exec and denies exec; washing leaves read, the own
     * positives add write and exec, the own negatives remove exec, giving read and write.
     */
    public Enumeration getPermissions(Principal principal)
    {
        if (principal == null) {
            throw new NullPointerException("arg0");
        }
        
        Vector permList = new Vector();
        Vector negatives = new Vector();
        Vector tempList = new Vector();
        Vector tempNegativePermList = new Vector();
        
        /** Get all the groups associated with the principal */
        Vector groupsList = getAcquiredGroup(principal);
        
        /** Get all the negative permissions of the groups */
        Group group;
        
        // Negatives from every acquired group are gathered first, each permission kept once.
        Enumeration negGroupEnum = groupsList.elements();
        while(negGroupEnum.hasMoreElements()) {
        	group = (Group)negGroupEnum.nextElement();
        	
        	if(_negativeEntries.containsKey(group.getName())) {
                BSTransformable theTransformer = (BSTransformable)_negativeEntries.get(group.getName());
        		AclEntry theEntry = (AclEntry)theTransformer.getWrappedObject();
        		
        		Enumeration theNegPermissions = theEntry.permissions();
        		
        		while(theNegPermissions.hasMoreElements()) {
        			Object thePermission = theNegPermissions.nextElement();
        			if(!negatives.contains(thePermission)) {
        				negatives.add(thePermission);
        			}
        		}
        	}
        }
        
        /** Get all the positive permissions of the groups */
        Enumeration posGroupEnum = groupsList.elements();
        while(posGroupEnum.hasMoreElements()) {
        	group = (Group)posGroupEnum.nextElement();
        	if(_positiveEntries.containsKey(group.getName())) {
                BSTransformable theTransformer = (BSTransformable)_positiveEntries.get(group.getName());
        		AclEntry theEntry = (AclEntry)theTransformer.getWrappedObject();
        		
        		Enumeration thePosPermissions = theEntry.permissions();
        		while(thePosPermissions.hasMoreElements()) {
        			Object thePermission = thePosPermissions.nextElement();
        			if(!permList.contains(thePermission)) {
        				permList.add(thePermission);
        			}
        		}
        	}
        }
        
        //washPermissions will remove all the permissions which are both in positive and negative lists
        washPermissions(permList, negatives);
        
        Enumeration negGrpPermEnum = null;
        Enumeration posGrpPermEnum = null;
        
        /** The principal's own entries: positives are added, then negatives are removed */
        if(principal instanceof PrincipalImpl) {
        	
        	// Only PrincipalImpl arguments get their own entries applied; any other Principal
        	// receives just the group-derived permissions.
        	BSTransformable theTransformer = (BSTransformable)_negativeEntries.get(principal.getName());
        	
        	AclEntry grpEntry = null;
        	
        	if (theTransformer != null)
        	{
        		grpEntry = (AclEntry) theTransformer.getWrappedObject();
        	}
        	
        	if(grpEntry != null) {
        		negGrpPermEnum = grpEntry.permissions();
        	}
        	else {
        		// A missing entry becomes an empty enumeration so both loops below run without
        		// null checks.
        		Vector emptyVector = new Vector();
        		negGrpPermEnum = emptyVector.elements();
        	}
        	
        	theTransformer = (BSTransformable)_positiveEntries.get(principal.getName());
        	
        	grpEntry = null;
        	
        	if (theTransformer != null)
        	{
        		grpEntry = (AclEntry) theTransformer.getWrappedObject();
        	}
        	
        	
        	if(grpEntry != null) {
        		posGrpPermEnum = grpEntry.permissions();
        	}
        	else {
        		Vector emptyVector = new Vector();
        		posGrpPermEnum = emptyVector.elements();
        	}

        	// Own positives are added before own negatives are removed, so a permission both
        	// granted and denied to the principal itself ends up denied.
        	while(posGrpPermEnum.hasMoreElements()) {
        		Object thePermission = posGrpPermEnum.nextElement();
        		if(!permList.contains(thePermission)) {
        			permList.add(thePermission);
        		}
        	}
        	
        	while(negGrpPermEnum.hasMoreElements()) {
        		permList.remove(negGrpPermEnum.nextElement());
        	}
        	
        }

        // The enumeration runs over a Vector built in this call, so later changes to the tables do
        // not reach it.
        return permList.elements();
    }

    /**
     * Returns the unwrapped entries, every positive one before any negative one, gathered into a
     * new Vector.
     */
    public Enumeration entries()
    {
        Vector vec = new Vector();

    	/** Enumerating positive entries first */
    	Enumeration posEnum = _positiveEntries.elements();
    	while(posEnum.hasMoreElements()) {
            BSTransformable theTransformer = (BSTransformable)posEnum.nextElement();
            AclEntry entry = (AclEntry)theTransformer.getWrappedObject();
    		
    		vec.add(entry);
    	}

    	/** Enumerating negative entries later */
    	Enumeration negEnum = _negativeEntries.elements();
    	while(negEnum.hasMoreElements()) {
            BSTransformable theTransformer = (BSTransformable)negEnum.nextElement();
            AclEntry entry = (AclEntry)theTransformer.getWrappedObject();
    		
    		vec.add(entry);
    	}
        
    	return vec.elements();
    }

    /**
     * Recomputes the whole permission set on each call and matches it with the argument's equals.
     */
    public boolean checkPermission(Principal principal, Permission permission)
    {
        if (principal == null) {
            throw new NullPointerException("arg0");
        }
        if (permission == null) {
            throw new NullPointerException("arg1");
        }

        Enumeration permEnum = getPermissions(principal);

        while(permEnum.hasMoreElements()) {
        	if(permission.equals(permEnum.nextElement())) {
        		return true;
        	}
        }

        return false;
    }

    /**
     * Looks up one entry by the target's name in the table chosen by isPositive and unwraps it,
     * returning null when nothing is stored.
     */
    public AclEntry getEntry(Principal owner, Principal target, boolean isPositive)
    	throws NotOwnerException
    {
        if (owner == null) {
            throw new NullPointerException("owner");
        }
        if (target == null) {
            throw new NullPointerException("target");
        }

        if(!isOwner(owner)) {
        	throw new NotOwnerException();
        }
    	
    	if(isPositive) {
            BSTransformable theTransformer = (BSTransformable)_positiveEntries.get(target.getName());
            return theTransformer == null ? null : (AclEntry)theTransformer.getWrappedObject();
    	}
    	
        BSTransformable theTransformer = (BSTransformable)_negativeEntries.get(target.getName());
    	return theTransformer == null ? null : (AclEntry)theTransformer.getWrappedObject();
    }
    //This function will give all the group of which the principal is the member, directly or indirectly
    public Vector getAcquiredGroup(Principal princ)
    {
    	if(princ == null) {
    		throw new NullPointerException("pr");
    	}

    	// Breadth-first walk from princ: each popped principal is tested against every group named
    	// in this ACL's entries, and a group it belongs to is queued unless already found or
    	// queued, so each group is queued at most once and the loop ends. Only groups that appear
    	// in some entry are considered. Example: entries for groups A and B, alice in A, A in B;
    	// popping alice queues A, popping A records it and queues B, popping B records it, giving
    	// A then B.
    	Vector pendingGrps = new Vector();
    	
    	/** acquiredGroups will contain all the groups of which the principal is the member,
    	 *  directly or indirectly
    	 */
    	Vector acquiredGroups = new Vector();
    	
    	/** allGroups will contain all the unique groups existing in the aclentries of this acl. */
    	Vector allGroups = new Vector();
    	
    	Group theGroup;
    	Principal thePrinc;
    	pendingGrps.add(princ);
    	
    	/** Adding all the groups from negative entries first */
    	Enumeration negEnum = _negativeEntries.elements();
    	while(negEnum.hasMoreElements()) {
            BSTransformable theTransformer = (BSTransformable)negEnum.nextElement();
    		AclEntry entry = (AclEntry)theTransformer.getWrappedObject();
    		
    		thePrinc = entry.getPrincipal();
    		
    		if(thePrinc instanceof Group)  {
    			if(!allGroups.contains(thePrinc)) {
    				allGroups.add(thePrinc);
    			}
    		}
    	}
    	
    	/** Adding the groups from the positive entries */
    	Enumeration posEnum = _positiveEntries.elements();
    	while(posEnum.hasMoreElements()) {
            BSTransformable theTransformer = (BSTransformable)posEnum.nextElement();
    		AclEntry entry = (AclEntry)theTransformer.getWrappedObject();
    		thePrinc = entry.getPrincipal();
    		
    		if(thePrinc instanceof Group)  {
    			if(!allGroups.contains(thePrinc)) {
    				allGroups.add(thePrinc);
    			}
    		}
    	}
    	
    	/** Each pending principal is checked against every group of this ACL; the groups
    	 *  it is a member of are queued in turn, so indirect memberships are found too.
    	 */
    	while(pendingGrps.size() > 0) {
    		// Taking from the front keeps the walk first-in first-out.
    		thePrinc = (Principal)pendingGrps.remove(0);
    		
    		/** The thePrinc is verified to be a group here, as pendingGrps may contain non-group
    		 *  principal.
    		 */
    		if(thePrinc instanceof Group) {
    			// A Group passed in as princ is therefore counted among its own acquired groups.
    			acquiredGroups.add(thePrinc);
    		}
    		
    		Enumeration theAlLGrpsEnum = allGroups.elements();
    		while(theAlLGrpsEnum.hasMoreElements()) {
    			Object theTempPrinc = theAlLGrpsEnum.nextElement();
    			
    			if(theTempPrinc instanceof Group) {
    				theGroup = (Group)theTempPrinc;
    				
    				/** Not adding 'theGroup' if 'theGroup' is matched with 'thePrinc', to prevent
    				 *  infinite looping.
    				 */
    				if(theGroup != thePrinc && theGroup.isMember(thePrinc)) {
    					// Checking both lists keeps a group from being queued a second time after
    					// it was found or while it waits.
    					if(!acquiredGroups.contains(theGroup) && !pendingGrps.contains(theGroup)) {
    						pendingGrps.add(theGroup);
    					}
    				}
    			}    			
    		}
			
    	}
    	return acquiredGroups;
    }
    
    /**
     * Missing values get defaults and mark the object modified. A missing positive table is
     * refilled with an admin entry for a new guest principal; because setupInitialPermissions
     * discards errors, that entry is stored only when addEntry accepts guest as an owner.
     */
    public void updateTransients() 
    	throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
    		// Runs first so the owner table is restored before setupInitialPermissions checks
    		// ownership below.
    		super.updateTransients();
            try
            {
                _name = (String)get("_name");
                
                if(_name == null) {
                	_name = "guest";
                	setModified();
                }
                
                _positiveEntries = (ExtHashtable)get("_positiveEntries");
                
                if(_positiveEntries == null) {
                	_positiveEntries = new ExtHashtable();
                	setupInitialPermissions(new PrincipalImpl("guest"));
                	setModified();
                }

                _negativeEntries = (ExtHashtable)get("_negativeEntries");
                
                if(_negativeEntries == null) {
                	_negativeEntries = new ExtHashtable();
                	setModified();
                }
            }
                        
            catch(ClassCastException classcastexception)
            {
            	// A value of the wrong type under any of the three keys is reported as
            	// IncompatibleVersionXcp.
            	classcastexception.printStackTrace();
                throw new IncompatibleVersionXcp();
            }
    }

    /**
     * Writes the fields under the same keys updateTransients reads, after the superclass has
     * written its own.
     */
    public void updateHashtable()
    {
        super.updateHashtable();
        put(NAME_ACL_KEY, _name);
        put(POSITIVE_ENTRIES_ACL_KEY, _positiveEntries);
        put(NEGATIVE_ENTRIES_ACL_KEY, _negativeEntries);
    }
    
    /** This functions goes through every permission pair and will remove those which
     *  have the positive as well as negative value.
     */
    private void washPermissions(Vector v1, Vector v2) {
    	// Iterating a copy of v2 lets the loop remove from v2 without disturbing the enumeration.
    	// Example: v1 holding read and write with v2 holding write and exec leaves v1 with read
    	// and v2 with exec.
    	Enumeration v2Elems = new Vector(v2).elements();
    	Object theNextElem;
    	while (v2Elems.hasMoreElements()) {
    		theNextElem = v2Elems.nextElement();
    		if (v1.contains(theNextElem)) {
    			v1.remove(theNextElem);
    			v2.remove(theNextElem);
    		}
    	}
    	return;
    }
    
    /**
     * The entry goes through addEntry, so it passes the owner check like any other; any exception
     * is discarded, leaving the ACL without the entry.
     */
    private void setupInitialPermissions(Principal thePrincipal) {
    	AclEntryImpl initialEntry = new AclEntryImpl();
    	initialEntry.setPrincipal(thePrincipal);
    	
    	PermissionImpl initialPermission = new PermissionImpl("admin");
    	initialEntry.addPermission(initialPermission);
    	
    	try {
    		addEntry(thePrincipal, initialEntry);
    	} catch(Exception e) {
    		
    	}
    	
    	return;
    }
    
    /**
     * Resolves a class by name for the lazy cache; a missing class becomes NoClassDefFoundError
     * carrying the ClassNotFoundException as its cause.
     */
    static Class loadClass(String paramString)
    {
  	  
        try
        {
            return Class.forName(paramString);
        }
        catch( ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
        
    }
    
    /**
     * Filled by addEntry on first use.
     */
    static Class aclEntryImplClass;
}
