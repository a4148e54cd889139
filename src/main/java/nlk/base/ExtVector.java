package nlk.base;

import java.util.Vector;

/**
 * The Vector that stored objects keep in their key tables, with lookups by
 * the ids of the stored objects it holds.
 */
public class ExtVector extends Vector
{
   private static final long serialVersionUID = 1L;

   public ExtVector()
   {
      super();
   }

   public ExtVector( int initialCapacity )
   {
      super( initialCapacity );
   }

   /**
    * A plain Vector with the same elements, which the caller may change.
    */
   public Vector getVector()
   {
      return new Vector( this );
   }

   private int indexOfId( ObjectId id )
   {
      for( int i = 0; i < size(); i++ )
      {
         Object o = elementAt( i );
         if(( o instanceof BaseStorableObject ) && id.equals( ((BaseStorableObject) o).getId() ))
            return i;
      }
      return -1;
   }

   public boolean containsElementWithId( ObjectId id )
   {
      return indexOfId( id ) >= 0;
   }

   /**
    * Removes the first element with that id; false if there is none.
    */
   public boolean removeElementWithId( ObjectId id )
   {
      int i = indexOfId( id );
      if( i < 0 )
         return false;
      removeElementAt( i );
      return true;
   }
}
