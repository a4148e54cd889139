package nlk.base;

import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * How a resource link of a map looks: it takes no room on the map itself, it
 * is an entry of the resource menu of its node (CMapRLPopupMenuItem), drawn
 * after the styles background.color and text.font.name, size and style.
 */
public class GraphicalResourceLink extends GraphicalEntity
{
   private static final String PREFIX = "nlk.base.graphicalresourcelink.";
   private static final String[] STYLE_KEYS = { PREFIX + "background.color",
      PREFIX + "text.font.name", PREFIX + "text.font.size", PREFIX + "text.font.style" };

   private static final long serialVersionUID = 1L;

   public GraphicalResourceLink( ResourceLink link )
   {
      super( link, 0 );
   }

   public String[] getStyleSheetKeys()
   {
      return STYLE_KEYS;
   }

   public ResourceLink getResourceLinkRef()
   {
      return (ResourceLink) getEntityRef();
   }

   public Hashtable computeGraphicalData( DrawingContext context )
   {
      Hashtable trans = new Hashtable();
      putTrans( context, trans );
      return trans;
   }

   /**
    * Null: the link has no place on the map.
    */
   public Rectangle getBounds( DrawingContext context )
   {
      return null;
   }

   public void drawEntity( DrawingContext context )
   {
   }
}
