package nlk.base;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * <p>
 * The base of every stored object: an id and a key table. Subclasses keep
 * their state in transient fields and mirror it into the key table under
 * their own keys (getDefaultKeys): updateHashtable writes the fields into the
 * table before the object is stored, updateTransients reads them back after
 * it is loaded. Only the id and the table are serialized, so a version that
 * adds or drops a field still reads the others.
 * </p>
 * <p>
 * Keys that are not default keys are the object's own attributes, which
 * callers set freely (getKeys). A second, transient table holds data that
 * is never stored, such as the graphical data computed for a drawing context.
 * </p>
 */
public class BaseStorableObject
   implements Serializable, Cloneable, ObjectInputValidation
{
   private ObjectId _id;
   private Hashtable _hashtable;
   private transient Hashtable _trans;
   private transient boolean _modified;

   private static final long serialVersionUID = -3271906373493476281L;

   /**
    * A new object with a new id; bindingCount is the number of fields the
    * subclasses keep in the key table.
    */
   public BaseStorableObject( int bindingCount )
   {
      this( new ObjectId(), bindingCount );
   }

   public BaseStorableObject( ObjectId id, int bindingCount )
   {
      if( null == id )
         throw new NullPointerException( "id" );
      _id = id;
      _hashtable = new Hashtable( 2 * bindingCount + 1 );
   }

   public ObjectId getId()
   {
      return _id;
   }

   /**
    * Gives the object another id, as a copy needs.
    */
   public void setIdToNewId( ObjectId id )
   {
      if( null == id )
         throw new NullPointerException( "id" );
      _id = id;
      setModified();
   }

   public Object get( String key )
   {
      return _hashtable.get( key );
   }

   /**
    * Stores value under key; a null value removes the key. Returns the old value.
    */
   public Object put( String key, Object value )
   {
      if( null == value )
         return _hashtable.remove( key );
      return _hashtable.put( key, value );
   }

   public Object remove( String key )
   {
      return _hashtable.remove( key );
   }

   /**
    * The keys of the object's own attributes: those of the key table that are
    * not default keys.
    */
   public Enumeration getKeys()
   {
      Vector keys = new Vector( _hashtable.keySet() );
      keys.removeAll( getDefaultKeys() );
      return keys.elements();
   }

   /**
    * The keys under which the classes of this object keep their fields; a
    * subclass adds its own to those of its superclass.
    */
   public Vector getDefaultKeys()
   {
      return new Vector();
   }

   /**
    * The ExtVector of stored objects kept under key.
    */
   protected ExtVector list( String key )
   {
      return (ExtVector) get( key );
   }

   /**
    * Adds o to the list under key, where no object with its id is yet.
    */
   protected void addTo( String key, BaseStorableObject o ) throws DuplicateElementXcp
   {
      if( null == o )
         throw new NullPointerException( key );
      if( list( key ).containsElementWithId( o.getId() ))
         throw new DuplicateElementXcp( o.getId().toString() );
      list( key ).addElement( o );
      setModified();
   }

   protected void removeFrom( String key, ObjectId id ) throws ItemNotFoundXcp
   {
      if( !list( key ).removeElementWithId( id ))
         throw new ItemNotFoundXcp( id.toString() );
      setModified();
   }

   /**
    * The elements of the list under key as they are now: the caller may change
    * the list while it walks through them.
    */
   protected Enumeration elements( String key )
   {
      return list( key ).getVector().elements();
   }

   public void setModified()
   {
      _modified = true;
   }

   /**
    * Writes the transient fields into the key table. Subclasses that keep
    * fields override it and call super first.
    */
   public void updateHashtable()
   {
   }

   /**
    * Reads the transient fields back from the key table. Subclasses that keep
    * fields override it and call super first.
    * @throws IncompatibleVersionXcp a value has a type that this version can't read
    * @throws EssentialFieldMissingXcp a field that can't be defaulted is missing
    * @throws VersionMismatchXcp a missing field got its default
    */
   public void updateTransients()
   throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
   {
   }

   /**
    * Drops every entry of the key table.
    */
   public void removeAllData()
   {
      _hashtable.clear();
   }

   public Object getTrans( Object key )
   {
      return null == _trans ? null : _trans.get( key );
   }

   public void putTrans( Object key, Object value )
   {
      if( null == _trans )
         _trans = new Hashtable( 5 );
      _trans.put( key, value );
   }

   public Object removeTrans( Object key )
   {
      return null == _trans ? null : _trans.remove( key );
   }

   public Enumeration getTransKeys()
   {
      return null == _trans ? new Hashtable().keys() : _trans.keys();
   }

   /**
    * A shallow copy with a new id for the clipboard: it has its own key table,
    * whose values it shares with this object. A copy already made in
    * objectsAlreadyCopied (keyed by the original) is returned again.
    */
   public Object copyForGUICutCopyPaste( Hashtable objectsAlreadyCopied )
   throws CloneXcp
   {
      if(( null != objectsAlreadyCopied ) && objectsAlreadyCopied.containsKey( this ))
         return objectsAlreadyCopied.get( this );
      BaseStorableObject copy = registeredCopy( objectsAlreadyCopied );
      copy._id = new ObjectId();
      return copy;
   }

   /**
    * A shallow copy with the same id and its own key table, registered in
    * objectsAlreadyCopied under this object, which returns it again on a
    * second call.
    */
   public Object CloneConvertRefsToIDsAndAddToHT( Hashtable objectsAlreadyCopied )
   throws CloneXcp
   {
      if(( null != objectsAlreadyCopied ) && objectsAlreadyCopied.containsKey( this ))
         return objectsAlreadyCopied.get( this );
      return registeredCopy( objectsAlreadyCopied );
   }

   private BaseStorableObject registeredCopy( Hashtable objectsAlreadyCopied )
   {
      updateHashtable();
      BaseStorableObject copy = (BaseStorableObject) clone();
      if( null != objectsAlreadyCopied )
         objectsAlreadyCopied.put( this, copy );
      return copy;
   }

   /**
    * A shallow copy with the same id and its own key table, whose values it
    * shares with this object; transient fields are copied as they are.
    */
   public Object clone()
   {
      try
      {
         BaseStorableObject copy = (BaseStorableObject) super.clone();
         copy._hashtable = (Hashtable) _hashtable.clone();
         copy._trans = null;
         return copy;
      }
      catch( CloneNotSupportedException cannotHappen )
      {
         throw new InternalError( cannotHappen.toString() );
      }
   }

   /**
    * Rebuilds the transient fields of a copy from its key table, once:
    * objectsToRemoveAtEndKeys lists the objects already done.
    */
   public void ConvertIDsToRefs( Hashtable convertedObjects,
                                 Vector objectsToRemoveAtEndKeys )
   throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
   {
      if( null == objectsToRemoveAtEndKeys )
         objectsToRemoveAtEndKeys = new Vector( 11 );
      if( objectsToRemoveAtEndKeys.contains( this ))
         return;
      objectsToRemoveAtEndKeys.addElement( this );
      updateTransients();
   }

   private void writeObject( ObjectOutputStream out ) throws IOException
   {
      updateHashtable();
      out.defaultWriteObject();
   }

   /**
    * The transient fields are rebuilt once the whole graph of objects has been
    * read (validateObject), so that the values they refer to are complete;
    * graphical containers come last, as they order what they hold from it.
    */
   private void readObject( ObjectInputStream in )
   throws IOException, ClassNotFoundException
   {
      in.defaultReadObject();
      in.registerValidation( this, ( this instanceof GraphicalContainer ) ? 0 : 1 );
   }

   public void validateObject() throws InvalidObjectException
   {
      try
      {
         updateTransients();
      }
      catch( VersionMismatchXcp broughtUpToDate )
      {
      }
      catch( Exception e )
      {
         InvalidObjectException ioe = new InvalidObjectException( getClass().getName() + " " + _id );
         ioe.initCause( e );
         throw ioe;
      }
   }
}
