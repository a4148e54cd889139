package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A set of styles (key - value, as "nlk.base.graphicalconcept.text.font.size"
 * - 12) with a name and a parent sheet whose styles it inherits: get gives a
 * sheet's own values only, DrawingContext.get looks through the parents and
 * finally into the defaults.
 */
public class StyleSheet extends BaseStorableObject
{
   private static final String NAME_KEY = "_name";
   private static final String PARENT_KEY = "_parent";

   private static final long serialVersionUID = 1L;

   public StyleSheet()
   {
      super( 2 );
   }

   public Vector getDefaultKeys()
   {
      Vector keys = super.getDefaultKeys();
      keys.add( NAME_KEY );
      keys.add( PARENT_KEY );
      return keys;
   }

   public String getName()
   {
      return (String) get( NAME_KEY );
   }

   public void setName( String name )
   {
      put( NAME_KEY, name );
   }

   public StyleSheet getParent()
   {
      return (StyleSheet) get( PARENT_KEY );
   }

   /**
    * Sets the sheet this one inherits from; null for none.
    */
   public void setParent( StyleSheet parent )
   {
      for( StyleSheet ss = parent; null != ss; ss = ss.getParent() )
         if( ss == this )
            throw new IllegalArgumentException( "a style sheet can't inherit from itself" );
      put( PARENT_KEY, parent );
   }

   /**
    * This sheet if it holds the key itself, else the nearest parent that does,
    * else null.
    */
   public StyleSheet getStyleSheetContainingKey( String key )
   {
      for( StyleSheet ss = this; null != ss; ss = ss.getParent() )
         if( null != ss.get( key ))
            return ss;
      return null;
   }

   /**
    * The style keys of this sheet and of its parents, each once.
    */
   public Enumeration getAllKeys()
   {
      return getAllKeysStartingWith( "" );
   }

   /**
    * The style keys of this sheet and of its parents that begin with prefix,
    * ignoring case, each once.
    */
   public Enumeration getAllKeysStartingWith( String prefix )
   {
      String lowerPrefix = prefix.toLowerCase();
      Vector keys = new Vector();
      for( StyleSheet ss = this; null != ss; ss = ss.getParent() )
         for( Enumeration e = ss.getKeys(); e.hasMoreElements(); )
         {
            String key = (String) e.nextElement();
            if( key.toLowerCase().startsWith( lowerPrefix ) && !keys.contains( key ))
               keys.addElement( key );
         }
      return keys.elements();
   }
}
