/*
 * Keeps a name and a list of style sheets as two entries of the storable object; the constructor
 * fills both, addStyleSheet adds to the list and getAllStyleSheets enumerates it.
 */
package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A named set of style sheets that a map offers to its users.
 */
public class StyleSheetGroup extends BaseStorableObject
{
   private static final String NAME_KEY = "_name";
   private static final String STYLE_SHEETS_KEY = "_styleSheets";

   private static final long serialVersionUID = 1L;

   public StyleSheetGroup( String name )
   {
      super( 2 );
      put( NAME_KEY, name );
      // The list is made here so the other methods can cast the stored entry without a null check.
      put( STYLE_SHEETS_KEY, new ExtVector());
   }

   public Vector getDefaultKeys()
   {
      // Extends the superclass's default keys with both entries of this group.
      Vector keys = super.getDefaultKeys();
      keys.add( NAME_KEY );
      keys.add( STYLE_SHEETS_KEY );
      return keys;
   }

   public String getName()
   {
      return (String) get( NAME_KEY );
   }

   public void addStyleSheet( StyleSheet ss )
   {
      ((ExtVector) get( STYLE_SHEETS_KEY )).addElement( ss );
   }

   public Enumeration getAllStyleSheets()
   {
      return ((ExtVector) get( STYLE_SHEETS_KEY )).elements();
   }
}
