package nlk.acl;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.interfaces.BSTransformable;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * AclEntryImpl.java Implementation of an AclEntry.
 * Certain things are persisted using Transformer to avoid versioning problems
 * There is also a "Negative" (AclEntry) flag which allows for a "not" operation
 * on a set of permissions for a Principal.
 *
 */
public class AclEntryImpl extends Transformer implements AclEntry {

  // InstanceVars //
  private transient boolean                  _isNegEntry       = false;
  /**
   * Holds the transformed form from PrincipalImpl.transform; getPrincipal unwraps it through
   * BSTransformable.
   */
  private transient Object                   _principal;
  /**
   * Holds transformed permissions, so contains and removeElement compare transformed forms, not
   * the caller's objects.
   */
  private transient ExtVector                _permissions;

  // Statics //
  private static final String PRINCIPAL_ACL_KEY          = "_principal";
  private static final String PERMISSIONS_ACL_KEY        = "_permissions";
  private static final String IS_NEGATIVE_ENTRY_ACL_KEY  = "_isNegEntry";

  private static final int DEFAULT_HASHTABLE_SIZE = 7;
  /**
   * Matches the three transient fields persisted through the hashtable keys above.
   */
  private static final int TRANSIENT_VARIABLE_COUNT = 3; 

  static final long serialVersionUID = -630730660366852004L;

  // cached PermissionImpl class, loaded on first use //
  static Class permissionImplClass;

/////////////////////
// Constructors
/////////////////////

 /**
  * Doesn't Initialize ObjectId since its part of Transformer and
  * will be done via subobject that is BSTransformable
  *
  */
  public AclEntryImpl() {
    // No ObjectId is set here.
    super(TRANSIENT_VARIABLE_COUNT);
    _permissions = new ExtVector();
  }

 /**
  * Copies the principal, permissions and negative flag of the
  * given entry.
  *
  */
  public AclEntryImpl( AclEntry ent ) {
    super(TRANSIENT_VARIABLE_COUNT);
    _permissions = new ExtVector();

    if ( null == ent ) {
      throw new NullPointerException("arg0");
    }

    // Grab principal if its not null //
    Principal principal = ent.getPrincipal();
    // A null principal in the source is left unset rather than rejected.
    if ( null != principal ) {
      setPrincipal( principal );
    }

    Enumeration perms = ent.permissions();
    Permission  nextPerm = null;

    // Hash up all of the permissions //
    while ( perms.hasMoreElements() ) {
      nextPerm = (Permission)perms.nextElement();
      // Each permission is rewrapped as a new PermissionImpl, so this entry does not hold the
      // source's Permission objects.
      addPermission( new PermissionImpl( nextPerm ) );
    }

    // Get the negative info entry //
    if ( ent.isNegative() ) {
      setNegativePermissions();
    }
  }

 /**
  * Part of AclEntryImpl so must instantiate ObjectId
  *
  *
  */
  public AclEntryImpl( ObjectId id ) {
    super( id, TRANSIENT_VARIABLE_COUNT );

    if ( null == id ) {
      throw new NullPointerException("id");
    }

    _permissions = new ExtVector();
  }

  public boolean setPrincipal( Principal p ) {
    if ( null == p ) {
      throw new NullPointerException("arg0");
    }

    Object princ = PrincipalImpl.transform( p );

    // The principal can be set only once: later calls, or a transform yielding null, return false
    // and keep the existing value.
    if ( ( null == _principal ) && ( null != princ ) ) {
      _principal = princ;
      return true;
    }
    
    return false;
  }

  public Principal getPrincipal() {
    if ( null == _principal ) {
      return null;
    }

    return (Principal)((BSTransformable)_principal).getWrappedObject();
  }

  public void setNegativePermissions() {
    _isNegEntry = true;
  }

  public boolean isNegative() {
    return _isNegEntry;
  }

  public boolean addPermission( Permission x ) {
    if ( null == x ) {
      throw new NullPointerException("arg0");
    }

    // Loads the PermissionImpl class on first use. Class.forName returns the same Class object, so
    // a second load in a race only repeats work.
    Object xfm = nlk.acl.PermissionImpl.transform( permissionImplClass == null ? 
          	(permissionImplClass = AclEntryImpl.classForName("nlk.acl.PermissionImpl")):permissionImplClass , x );

    // Duplicates are rejected and return false.
    if ( !( _permissions.contains( xfm ) ) ) {
      _permissions.addElement( xfm );
      return true;
    }

    return false;
  }

  public boolean removePermission( Permission x ) {
    if ( null == x ) {
      throw new NullPointerException("arg0");
    }

    Object xfm = nlk.acl.PermissionImpl.transform( permissionImplClass == null ? 
          	(permissionImplClass = AclEntryImpl.classForName("nlk.acl.PermissionImpl")):permissionImplClass , x );

    if ( _permissions.contains( xfm ) ) {
      _permissions.removeElement( xfm );
      return true;
    }

    return false;
  }

  public boolean checkPermission( Permission x ) {
    if ( null == x ) {
      throw new NullPointerException("arg0");
    }

    Object xfm = nlk.acl.PermissionImpl.transform( permissionImplClass == null ? 
          	(permissionImplClass = AclEntryImpl.classForName("nlk.acl.PermissionImpl")):permissionImplClass , x );
    return _permissions.contains( xfm );
  }

  public Enumeration permissions() {
    // Returns an unwrapped snapshot; later changes to this entry do not show in the enumeration.
    Vector            curPermsVec = new Vector(); 
    Object            nextElem    = null;
    Enumeration       retval      = null;
    Enumeration       e           = _permissions.elements();

    // Unwrap all the elements in vector //
    while ( e.hasMoreElements() ) {
      nextElem = e.nextElement();
      curPermsVec.add( ((BSTransformable)nextElem).getWrappedObject() );
    }

    // Get a legit enumeration for perms //
    retval = curPermsVec.elements();
    return retval;
  }

  // Others //
  public Object clone() {
    // The no-arg constructor gives the copy no ObjectId from this entry.
    AclEntryImpl copy        = new AclEntryImpl();
    Object       tmp         = null;

    // Copy the Perms //
    for(int idx = 0; idx < _permissions.size(); idx++ ) {
      tmp = _permissions.elementAt( idx );

      // Elements that are not BSWrapper are passed as they are and must already be Permissions.
      if ( tmp instanceof BSWrapper ) {
        tmp = ((BSWrapper)tmp).getWrappedObject();
      }

      copy.addPermission( (Permission)tmp );
    }

    // Set the negative permission flag //
    if ( _isNegEntry ) {
      copy.setNegativePermissions();
    }

    // Grab a copy of the principal //
    Principal princ = getPrincipal();
    if ( null != princ ) {
      copy.setPrincipal( princ );
    }

    return copy;
  }

  public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
    // Runs first; an exception from the superclass stops before any field is read.
    super.updateTransients();

    // Call super first using exception to determine version mismatch consequences //
    boolean newStuffAdded = false;
    
    try {
       Boolean b;
      _permissions = (ExtVector)get(PERMISSIONS_ACL_KEY);

      // A missing field gets a default and is marked modified. VersionMismatchXcp is thrown only
      // after all three are filled, so the entry is usable even when that exception is raised.
      if ( null == _permissions ) {
        _permissions = new ExtVector();
        setModified();
        newStuffAdded = true;
        System.out.println("In entry prob with permiss and had a problem");
      }

      _principal = (Object)get(PRINCIPAL_ACL_KEY);

      if ( null == _principal ) {
        // A missing principal defaults to "guest".
        _principal = new PrincipalImpl("guest");
        setModified();
        newStuffAdded = true;
        System.out.println("In entry prob with principal and had a problem");
      }
	
      if ( null == (b = (Boolean)get(IS_NEGATIVE_ENTRY_ACL_KEY)) ) {
	_isNegEntry = false;
        setModified();
        newStuffAdded = true;
	System.out.println("In entry prob with bool and had a problem");
      } else {
	_isNegEntry = b.booleanValue();
      }
    } catch ( ClassCastException cce ) {
      // A stored value of the wrong type means the stored format is incompatible.
      throw new IncompatibleVersionXcp();
    }

    if ( newStuffAdded ) {
      throw new VersionMismatchXcp();
    }
  }

  public void updateHashtable() {
    super.updateHashtable();

    // Keys must match those read back in updateTransients.
    put(IS_NEGATIVE_ENTRY_ACL_KEY,  new Boolean(_isNegEntry));
    put(PERMISSIONS_ACL_KEY,        _permissions);
    put(PRINCIPAL_ACL_KEY,          _principal);
  }

 /** Loads a class by name, reporting a missing class as NoClassDefFoundError
  *
  */
  static Class classForName(String paramString) {
    try {
      return Class.forName(paramString);
    } catch (ClassNotFoundException classNotFoundException) {
      // Turns the checked exception into an Error so callers inside expressions need not catch it.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
    } 
  } 
}
