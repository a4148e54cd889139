package nlk.base;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

/**
 * How an entity of a map looks in one graphical container: the entity it
 * stands for, the container that holds it and its own style sheet. What it
 * computes for drawing (its bounds ...) is kept for each DrawingContext in the
 * transient table, under the context; clearComputedData drops it.
 */
public abstract class GraphicalEntity extends BaseStorableObject
{
   private static final String ENTITY_KEY = "_entity";
   private static final String CONTAINER_KEY = "_graphicalContainer";
   private static final String STYLE_SHEET_KEY = "_styleSheet";
   /** The trans of a hidden entity. */
   private static final String HIDDEN_KEY = "_hidden";

   private static final int KEY_COUNT = 3;

   private static final long serialVersionUID = 1L;

   /**
    * The graphical representation of entity, with a new id.
    */
   protected GraphicalEntity( Entity entity, int bindingCount )
   {
      super( KEY_COUNT + bindingCount );
      if( null == entity )
         throw new NullPointerException( "entity" );
      setEntityRef( entity );
   }

   protected GraphicalEntity( ObjectId id, int bindingCount )
   {
      super( id, KEY_COUNT + bindingCount );
   }

   public Vector getDefaultKeys()
   {
      Vector keys = super.getDefaultKeys();
      keys.add( ENTITY_KEY );
      keys.add( CONTAINER_KEY );
      keys.add( STYLE_SHEET_KEY );
      return keys;
   }

   public Entity getEntityRef()
   {
      return (Entity) get( ENTITY_KEY );
   }

   public void setEntityRef( Entity entity )
   {
      put( ENTITY_KEY, entity );
      setModified();
   }

   public GraphicalContainer getGraphicalContainerRef()
   {
      return (GraphicalContainer) get( CONTAINER_KEY );
   }

   public ObjectId getGraphicalContainerId()
   {
      GraphicalContainer gc = getGraphicalContainerRef();
      return null == gc ? null : gc.getId();
   }

   /**
    * Puts this entity into gc (out of the container it was in).
    */
   public void setGraphicalContainerRef( GraphicalContainer gc )
   {
      GraphicalContainer old = getGraphicalContainerRef();
      if(( null != old ) && ( old != gc ))
         old.removeGraphicalEntityRef( this );
      put( CONTAINER_KEY, gc );
      if( null != gc )
         gc.addGraphicalEntityRef( this );
      setModified();
   }

   public StyleSheet getStyleSheet()
   {
      return (StyleSheet) get( STYLE_SHEET_KEY );
   }

   public void setStyleSheet( StyleSheet ss )
   {
      put( STYLE_SHEET_KEY, ss );
      setModified();
   }

   /**
    * The style keys this entity reads; its class name in lower case and "."
    * begin each of them.
    */
   public String[] getStyleSheetKeys()
   {
      return new String[0];
   }

   /**
    * The style key of this entity's class with that suffix, as
    * "nlk.base.graphicalconcept." + "text.color".
    */
   protected String styleKey( String suffix )
   {
      return getClass().getName().toLowerCase() + "." + suffix;
   }

   /**
    * Computes what drawing needs, keeps it for context and returns it.
    */
   public abstract Hashtable computeGraphicalData( DrawingContext context );

   /**
    * The data computed for context, computed now where it is missing.
    */
   protected Hashtable getGraphicalData( DrawingContext context )
   {
      Hashtable trans = (Hashtable) getTrans( context );
      return null == trans ? computeGraphicalData( context ) : trans;
   }

   public void clearComputedData( DrawingContext context )
   {
      removeTrans( context );
   }

   public abstract void drawEntity( DrawingContext context );

   /**
    * Where the entity is, in map coordinates.
    */
   public abstract Rectangle getBounds( DrawingContext context );

   /**
    * All that drawing the entity may paint, or null where it paints nothing.
    */
   public Rectangle2D.Float getRepaintBounds( DrawingContext context )
   {
      Rectangle r = getBounds( context );
      return null == r ? null : new Rectangle2D.Float( r.x - 2, r.y - 2, r.width + 4, r.height + 4 );
   }

   public Rectangle2D getAllPossibleBounds2D( DrawingContext context )
   {
      return getRepaintBounds( context );
   }

   public Rectangle2D getPrintBounds2D( DrawingContext context )
   {
      return getRepaintBounds( context );
   }

   public void moveBy( DrawingContext context, int dx, int dy )
   {
   }

   /**
    * Lists in context the images the entity draws that are not loaded yet.
    */
   public void prepareImagesForRendering( DrawingContext context )
   {
   }

   /**
    * Whether the entity is drawn: a presentation hides what its slides have not shown yet.
    */
   public boolean isVisible()
   {
      return null == getTrans( HIDDEN_KEY );
   }

   public void setVisible( boolean visible )
   {
      if( visible )
         removeTrans( HIDDEN_KEY );
      else
         putTrans( HIDDEN_KEY, Boolean.TRUE );
   }
}
