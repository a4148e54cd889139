package nlk.base;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Vector;

/**
 * Where and how a map is drawn: the graphics to draw on (null to only measure),
 * the images not yet loaded and who waits for them, and the drawing options.
 * The graphical entities keep the data they compute for a context in their
 * transient tables, keyed by the context, so each view of a map has its own.
 */
public class DrawingContext
{
   public Graphics2D graphics;
   public ImageObserver imgObserver;
   /** The images that were drawn before they were loaded. */
   public Vector vUnfinishedImages = new Vector();
   /** True while the graphical data of all entities but connections is computed. */
   public boolean bFirstPass;
   /** Draws no background images, as a quick or a printed view wants. */
   public boolean bDrawSimple;

   private static StyleSheet _defaultStyles;

   /**
    * The value of a style: from ss or the nearest of its parents that holds
    * it, else the default of the entity class that the key names.
    */
   public Object get( String key, StyleSheet ss )
   {
      StyleSheet holder = ( null == ss ) ? null : ss.getStyleSheetContainingKey( key );
      if( null != holder )
         return holder.get( key );
      return getDefaultStyles().get( key );
   }

   private static synchronized StyleSheet getDefaultStyles()
   {
      if( null == _defaultStyles )
      {
         _defaultStyles = new StyleSheet();
         GraphicalConceptMap.addDefaultStyles( _defaultStyles );
         GraphicalConcept.addDefaultStyles( _defaultStyles );
         GraphicalLinkingPhrase.addDefaultStyles( _defaultStyles );
         GraphicalConnection.addDefaultStyles( _defaultStyles );
      }
      return _defaultStyles;
   }
}
