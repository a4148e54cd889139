package nlk.base;

import java.util.Vector;

/**
 * A graphical entity that holds others, as a GraphicalConceptMap holds the
 * graphical entities of its map. An entity comes in when it is given this
 * container (GraphicalEntity.setGraphicalContainerRef) and goes out with
 * remove.
 */
public abstract class GraphicalContainer extends GraphicalEntity
{
   private static final String GRAPHICAL_ENTITIES_KEY = "_graphicalEntities";

   private static final long serialVersionUID = 1L;

   protected GraphicalContainer( ObjectId id, int bindingCount )
   {
      super( id, 1 + bindingCount );
      put( GRAPHICAL_ENTITIES_KEY, new ExtHashtable());
   }

   public Vector getDefaultKeys()
   {
      Vector keys = super.getDefaultKeys();
      keys.add( GRAPHICAL_ENTITIES_KEY );
      return keys;
   }

   private ExtHashtable entities()
   {
      return (ExtHashtable) get( GRAPHICAL_ENTITIES_KEY );
   }

   void addGraphicalEntityRef( GraphicalEntity ge )
   {
      if( ge != this )
         entities().put( ge.getId(), ge );
   }

   void removeGraphicalEntityRef( GraphicalEntity ge )
   {
      entities().remove( ge.getId() );
   }

   /**
    * Takes the graphical entity with that id out of this container and returns
    * it, or null where it isn't here; the draw order is made again.
    */
   public Object remove( ObjectId geId )
   {
      Object ge = entities().remove( geId );
      if( null != ge )
      {
         setModified();
         computeDrawOrder();
      }
      return ge;
   }

   /**
    * Makes again the order in which the contained entities are drawn.
    */
   protected void computeDrawOrder()
   {
   }
}
