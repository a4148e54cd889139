package nlk.base;

import java.util.Hashtable;

/**
 * The Hashtable that stored objects keep in their key tables.
 */
public class ExtHashtable extends Hashtable
{
   private static final long serialVersionUID = 1L;

   public ExtHashtable()
   {
      super();
   }

   public ExtHashtable( int initialCapacity )
   {
      super( initialCapacity );
   }
}
