/*
 * Draws a map connection as a line clipped to the boxes of its two graphical nodes, which are kept
 * in the key table and must both be set before bounds or drawing are asked for.
 * computeGraphicalData takes each node's bounds for the context, cuts the center-to-center line at
 * both box edges and stores it in the transient table under that context. getBounds and drawEntity
 * both call it afresh. Styles come through DrawingContext.get, so the stylesheet chain wins over
 * the defaults added here.
 */
package nlk.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

/**
 * How a connection looks in a map: a straight line between the boxes of its
 * two graphical nodes, drawn after the styles line.color, line.thickness,
 * line.style (1 solid, 2 dashed, 3 dotted) and direction (2 an arrow at the
 * first node, 3 at both, 5 at the second node; any other value none).
 */
public class GraphicalConnection extends GraphicalEntity
{
   private static final String FIRST_NODE_KEY = "_firstGraphicalNode";
   private static final String SECOND_NODE_KEY = "_secondGraphicalNode";

   private static final String PREFIX = "nlk.base.graphicalconnection.";
   /**
    * The order is fixed, since intStyle and drawEntity pick styles by index: 0 color, 1 thickness,
    * 2 line style, 3 direction.
    */
   private static final String[] STYLE_KEYS = { PREFIX + "line.color", PREFIX + "line.thickness",
      PREFIX + "line.style", PREFIX + "direction" };

   /**
    * The length of each arrow-head side, and also the margin getBounds adds all round so the heads
    * fit.
    */
   private static final int ARROW_LENGTH = 10;

   private static final long serialVersionUID = 1L;

   public GraphicalConnection( Connection connection )
   {
      super( connection, 2 );
   }

   public static void addDefaultStyles( StyleSheet ss )
   {
      ss.put( STYLE_KEYS[0], new ExtColor( Color.black ));
      ss.put( STYLE_KEYS[1], new Integer( 1 ));
      ss.put( STYLE_KEYS[2], new Integer( 1 ));
      // Direction 1 draws no arrow head, since drawEntity only draws heads for 2, 3 and 5.
      ss.put( STYLE_KEYS[3], new Integer( 1 ));
   }

   public Vector getDefaultKeys()
   {
      Vector keys = super.getDefaultKeys();
      keys.add( FIRST_NODE_KEY );
      keys.add( SECOND_NODE_KEY );
      return keys;
   }

   public String[] getStyleSheetKeys()
   {
      return STYLE_KEYS;
   }

   public Connection getConnectionRef()
   {
      return (Connection) getEntityRef();
   }

   public GraphicalNode getFirstGraphicalNodeRef()
   {
      return (GraphicalNode) get( FIRST_NODE_KEY );
   }

   public void setFirstGraphicalNodeRef( GraphicalNode gn )
   {
      put( FIRST_NODE_KEY, gn );
      setModified();
   }

   public GraphicalNode getSecondGraphicalNodeRef()
   {
      return (GraphicalNode) get( SECOND_NODE_KEY );
   }

   public void setSecondGraphicalNodeRef( GraphicalNode gn )
   {
      put( SECOND_NODE_KEY, gn );
      setModified();
   }

   /**
    * A missing style, or one that is not an Integer, yields dflt.
    */
   private int intStyle( DrawingContext context, int key, int dflt )
   {
      Object o = context.get( STYLE_KEYS[key], getStyleSheet() );
      return o instanceof Integer ? ((Integer) o).intValue() : dflt;
   }

   /**
    * The line from the edge of the first node's box to the edge of the
    * second's, along the line between their centers.
    */
   public Hashtable computeGraphicalData( DrawingContext context )
   {
      Rectangle r1 = getFirstGraphicalNodeRef().getBounds( context );
      Rectangle r2 = getSecondGraphicalNodeRef().getBounds( context );
      Point2D c1 = new Point2D.Double( r1.getCenterX(), r1.getCenterY() );
      Point2D c2 = new Point2D.Double( r2.getCenterX(), r2.getCenterY() );
      Hashtable trans = new Hashtable();
      trans.put( "LINE", new Line2D.Double( edgePoint( r1, c1, c2 ), edgePoint( r2, c2, c1 )));
      putTrans( context, trans );
      return trans;
   }

   /**
    * Where the line from the center of r toward p leaves r.
    */
   private static Point2D edgePoint( Rectangle r, Point2D center, Point2D p )
   {
      double dx = p.getX() - center.getX();
      double dy = p.getY() - center.getY();
      // With both centers the same there is nothing to clip, so the center itself is returned.
      if(( 0 == dx ) && ( 0 == dy ))
         return center;
      // The scale that brings the step to a vertical or horizontal edge; an axis with no movement
      // can't limit it. For example, a 100x40 box centered at (50,20) with p at (150,20) gives sx
      // 0.5 and the point (100,20) on the right edge.
      double sx = ( 0 == dx ) ? Double.MAX_VALUE : ( r.width / 2.0 ) / Math.abs( dx );
      double sy = ( 0 == dy ) ? Double.MAX_VALUE : ( r.height / 2.0 ) / Math.abs( dy );
      // Capped at 1, so a p already inside the box is returned as it is; on that box, dx 10 gives
      // sx 5 and s 1.
      double s = Math.min( 1.0, Math.min( sx, sy ));
      return new Point2D.Double( center.getX() + s * dx, center.getY() + s * dy );
   }

   /**
    * The nodes may have moved, so the line is made again each time.
    */
   private Line2D line( DrawingContext context )
   {
      return (Line2D) computeGraphicalData( context ).get( "LINE" );
   }

   public Rectangle getBounds( DrawingContext context )
   {
      Rectangle r = line( context ).getBounds();
      // Grown by the arrow length on every side so arrow heads at the line's ends lie inside.
      r.grow( ARROW_LENGTH, ARROW_LENGTH );
      return r;
   }

   public void drawEntity( DrawingContext context )
   {
      Graphics2D g = context.graphics;
      if(( null == g ) || !isVisible() )
         return;
      Object color = context.get( STYLE_KEYS[0], getStyleSheet() );
      // A transparent color draws nothing at all, arrow heads included.
      if(( color instanceof ExtColor ) && ((ExtColor) color).isTransparent() )
         return;
      g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
      // A color style that isn't a Color falls back to black.
      g.setColor( color instanceof Color ? (Color) color : Color.black );
      float thickness = intStyle( context, 1, 1 );
      float[] dashes = null;
      // Dash lengths scale with thickness: at thickness 2, style 2 gives 12 on and 8 off, and
      // style 3 gives 2 on and 6 off. Any other value leaves dashes null, which is a solid line.
      switch( intStyle( context, 2, 1 ))
      {
         case 2:
            dashes = new float[] { 6 * thickness, 4 * thickness };
            break;
         case 3:
            dashes = new float[] { thickness, 3 * thickness };
            break;
      }
      g.setStroke( new BasicStroke( thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dashes, 0 ));
      Line2D line = line( context );
      g.draw( line );
      int direction = intStyle( context, 3, 1 );
      // A plain solid stroke for the heads, so a dashed or dotted line still gets whole, filled
      // arrow heads.
      g.setStroke( new BasicStroke( thickness ));
      // The ends are swapped to put the tip at P1, the first node's edge.
      if(( 2 == direction ) || ( 3 == direction ))
         drawArrow( g, line.getP2(), line.getP1() );
      if(( 5 == direction ) || ( 3 == direction ))
         drawArrow( g, line.getP1(), line.getP2() );
   }

   /**
    * An arrow head at tip, pointing away from from.
    */
   private static void drawArrow( Graphics2D g, Point2D from, Point2D tip )
   {
      double angle = Math.atan2( tip.getY() - from.getY(), tip.getX() - from.getX() );
      GeneralPath head = new GeneralPath();
      head.moveTo( (float) tip.getX(), (float) tip.getY() );
      // Each wing goes back ARROW_LENGTH from the tip at 0.4 radians either side of the line's
      // direction; closing the path makes a filled triangle.
      head.lineTo( (float) ( tip.getX() - ARROW_LENGTH * Math.cos( angle - 0.4 )),
                   (float) ( tip.getY() - ARROW_LENGTH * Math.sin( angle - 0.4 )));
      head.lineTo( (float) ( tip.getX() - ARROW_LENGTH * Math.cos( angle + 0.4 )),
                   (float) ( tip.getY() - ARROW_LENGTH * Math.sin( angle + 0.4 )));
      head.closePath();
      g.fill( head );
   }
}
