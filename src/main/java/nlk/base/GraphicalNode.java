/*
 * Lays out and paints a node as its label inside a bordered shape centred on the stored (x, y),
 * with every look taken from styles whose keys are this class's name plus a suffix.
 * computeGraphicalData measures the label, as text lines or as a MathML layout, derives the box
 * size and caches it per DrawingContext; getGraphicalData reuses that cache until the label text
 * changes. getBounds centres the cached size on (x, y), except for an expanded big node, whose box
 * is built from the boxes of the nodes within it in the same container. drawEntity paints the
 * shadow, background and border, then the label, all inside those bounds.
 */
package nlk.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.InvalidParameterXcp;
import nlk.util.nodeTextHandlers.MathML.AbstractMLItem;
import nlk.util.nodeTextHandlers.MathML.MathMLUtils;

/**
 * How a node (a concept or a linking phrase) looks: its label in a box whose
 * center is at (x, y), drawn after the styles of its class (text font and
 * color, insets, background, border color, thickness and shape, shadow, a
 * fixed width or height). An expanded big node is drawn around the nodes
 * within it, its label above them.
 */
public abstract class GraphicalNode extends GraphicalEntity
{
   /**
    * X and Y hold Integer centre coordinates that the constructor sets to 0, so getX and getY
    * never unbox null; EXPANDED_KEY stays unset until setExpandedStatus, and getExpandedStatus
    * reads unset as false.
    */
   private static final String X_KEY = "_x";
   private static final String Y_KEY = "_y";
   private static final String EXPANDED_KEY = "_expanded";

   /** The suffixes of the style keys of a node class. */
   private static final String FONT_NAME = "text.font.name";
   private static final String FONT_SIZE = "text.font.size";
   private static final String FONT_STYLE = "text.font.style";
   private static final String TEXT_COLOR = "text.color";
   private static final String HORIZONTAL_ALIGNMENT = "text.horizontal_alignment";
   private static final String VERTICAL_ALIGNMENT = "text.vertical_alignment";
   private static final String INSETS = "insets";
   private static final String BACKGROUND_COLOR = "background.color";
   private static final String LINE_COLOR = "line.color";
   private static final String LINE_THICKNESS = "line.thickness";
   /** 1 a rectangle, 2 a rectangle with round corners, 3 an oval. */
   private static final String BORDER_SHAPE = "border.shape";
   private static final String HAS_SHADOW = "border.has.shadow";
   /** A fixed size, or -1 for the size of the label. */
   private static final String WIDTH = "width";
   private static final String HEIGHT = "height";

   /**
    * getStyleSheetKeys turns each suffix here into a full key, so a new suffix should also get a
    * default in addNodeStyles.
    */
   private static final String[] STYLE_SUFFIXES = { FONT_NAME, FONT_SIZE, FONT_STYLE, TEXT_COLOR,
      HORIZONTAL_ALIGNMENT, VERTICAL_ALIGNMENT, INSETS, BACKGROUND_COLOR, LINE_COLOR,
      LINE_THICKNESS, BORDER_SHAPE, HAS_SHADOW, WIDTH, HEIGHT };

   /**
    * The shadow is the box shifted this many pixels right and down; getRepaintBounds adds the same
    * amount so a repaint covers it.
    */
   private static final int SHADOW_OFFSET = 3;
   /** The room around the nodes within an expanded big node. */
   private static final int BIG_NODE_MARGIN = 10;

   private static final long serialVersionUID = 1L;

   protected GraphicalNode( Node node, int bindingCount )
   {
      // The three extra bindings are for the X, Y and expanded keys.
      super( node, 3 + bindingCount );
      put( X_KEY, new Integer( 0 ));
      put( Y_KEY, new Integer( 0 ));
   }

   public Vector getDefaultKeys()
   {
      Vector keys = super.getDefaultKeys();
      keys.add( X_KEY );
      keys.add( Y_KEY );
      keys.add( EXPANDED_KEY );
      return keys;
   }

   /**
    * Puts the styles of a node class, whose keys begin with prefix, into ss.
    */
   protected static void addNodeStyles( StyleSheet ss, String prefix, ExtColor background,
                                        ExtColor line, int thickness, int shape, ExtInsets insets )
   {
      // The defaults are 12-point plain Verdana in black, centred both ways (1), no shadow, and
      // width and height of -1, meaning sized to the label.
      ss.put( prefix + FONT_NAME, "Verdana" );
      ss.put( prefix + FONT_SIZE, new Integer( 12 ));
      ss.put( prefix + FONT_STYLE, new Integer( Font.PLAIN ));
      ss.put( prefix + TEXT_COLOR, new ExtColor( Color.black ));
      ss.put( prefix + HORIZONTAL_ALIGNMENT, new Integer( 1 ));
      ss.put( prefix + VERTICAL_ALIGNMENT, new Integer( 1 ));
      ss.put( prefix + INSETS, insets );
      ss.put( prefix + BACKGROUND_COLOR, background );
      ss.put( prefix + LINE_COLOR, line );
      ss.put( prefix + LINE_THICKNESS, new Integer( thickness ));
      ss.put( prefix + BORDER_SHAPE, new Integer( shape ));
      ss.put( prefix + HAS_SHADOW, Boolean.FALSE );
      ss.put( prefix + WIDTH, new Integer( -1 ));
      ss.put( prefix + HEIGHT, new Integer( -1 ));
   }

   public String[] getStyleSheetKeys()
   {
      String[] keys = new String[STYLE_SUFFIXES.length];
      for( int i = 0; i < keys.length; i++ )
         keys[i] = styleKey( STYLE_SUFFIXES[i] );
      return keys;
   }

   private Object style( DrawingContext context, String suffix )
   {
      // The lookup goes through the context and is also given this node's own style sheet.
      return context.get( styleKey( suffix ), getStyleSheet() );
   }

   private int intStyle( DrawingContext context, String suffix, int dflt )
   {
      Object o = style( context, suffix );
      // A missing or non-Integer style yields dflt; for example, with no font size set, the font
      // is 12 points.
      return o instanceof Integer ? ((Integer) o).intValue() : dflt;
   }

   public Node getNodeRef()
   {
      return (Node) getEntityRef();
   }

   public String getNodeLabel()
   {
      return getNodeRef().getLabel();
   }

   public void setGraphicalConceptMapRef( GraphicalConceptMap gcm )
   {
      setGraphicalContainerRef( gcm );
   }

   /**
    * The x of the node's center.
    */
   public int getX()
   {
      return ((Integer) get( X_KEY )).intValue();
   }

   /**
    * @throws InvalidParameterXcp x is negative
    */
   public void setX( int x ) throws InvalidParameterXcp
   {
      if( x < 0 )
         throw new InvalidParameterXcp( "x value " + x );
      put( X_KEY, new Integer( x ));
      setModified();
   }

   /**
    * The y of the node's center.
    */
   public int getY()
   {
      return ((Integer) get( Y_KEY )).intValue();
   }

   /**
    * @throws InvalidParameterXcp y is negative
    */
   public void setY( int y ) throws InvalidParameterXcp
   {
      if( y < 0 )
         throw new InvalidParameterXcp( "y value " + y );
      put( Y_KEY, new Integer( y ));
      setModified();
   }

   /**
    * Whether a big node shows the nodes within it.
    */
   public boolean getExpandedStatus()
   {
      return Boolean.TRUE.equals( get( EXPANDED_KEY ));
   }

   public void setExpandedStatus( boolean expanded )
   {
      put( EXPANDED_KEY, Boolean.valueOf( expanded ));
      setModified();
   }

   public void moveBy( DrawingContext context, int dx, int dy )
   {
      // Unlike setX and setY, a move past the edge is clamped rather than refused: x = 5 and dx =
      // -8 give 0. Cached data is left alone because the cached size does not depend on position.
      put( X_KEY, new Integer( Math.max( 0, getX() + dx )));
      put( Y_KEY, new Integer( Math.max( 0, getY() + dy )));
      setModified();
   }

   /**
    * A graphics to measure text on when the context draws nowhere.
    */
   static Graphics2D measuringGraphics( DrawingContext context )
   {
      // When the context has no graphics, a 1 by 1 image supplies font metrics so a label can
      // still be measured.
      if( null != context.graphics )
         return context.graphics;
      return new BufferedImage( 1, 1, BufferedImage.TYPE_INT_ARGB ).createGraphics();
   }

   /**
    * Lays out the label: its font, its lines and the size of the box, which
    * are kept for context until the label changes or clearComputedData.
    */
   public Hashtable computeGraphicalData( DrawingContext context )
   {
      Hashtable trans = new Hashtable();
      String label = getNodeLabel();
      Object name = style( context, FONT_NAME );
      Font font = new Font( null == name ? "Verdana" : name.toString(),
                            intStyle( context, FONT_STYLE, Font.PLAIN ),
                            intStyle( context, FONT_SIZE, 12 ));
      FontMetrics fm = measuringGraphics( context ).getFontMetrics( font );
      // The limit -1 keeps trailing empty strings, so "a\n" gives two lines and its box is two
      // lines high.
      String[] lines = label.split( "\n", -1 );
      int textWidth = 0;
      for( int i = 0; i < lines.length; i++ )
         textWidth = Math.max( textWidth, fm.stringWidth( lines[i] ));
      // Each line takes the full font height; for example, three lines at 15 pixels give 45.
      int textHeight = lines.length * fm.getHeight();
      // a label in MathML is drawn as its items lay out
      AbstractMLItem math = label.startsWith( MathMLUtils.MathMLStart )
         ? MathMLUtils.parseMathML( label, new Vector( Collections.singleton( font ))) : null;
      // A MathML label replaces the measured text size with its item bounds, rounded up.
      if( null != math )
      {
         textWidth = (int) Math.ceil( math.getBounds().width );
         textHeight = (int) Math.ceil( math.getBounds().height );
         trans.put( "MATHML", math );
      }
      Insets insets = (Insets) style( context, INSETS );
      if( null == insets )
         insets = new Insets( 0, 0, 0, 0 );
      int thickness = intStyle( context, LINE_THICKNESS, 1 );
      int width = intStyle( context, WIDTH, -1 );
      int height = intStyle( context, HEIGHT, -1 );
      // A width of 0 or less sizes the box to the text: text 80 wide, insets 2 and 2, thickness 1
      // give 80 + 4 + 2 = 86.
      if( width <= 0 )
         width = textWidth + insets.left + insets.right + 2 * thickness;
      if( height <= 0 )
         height = textHeight + insets.top + insets.bottom + 2 * thickness;
      trans.put( "LABEL", label );
      trans.put( "FONT", font );
      trans.put( "LINES", lines );
      // Only the width and height of SIZE are used; getBounds places the box.
      trans.put( "SIZE", new Rectangle( 0, 0, width, height ));
      trans.put( "TEXT_HEIGHT", new Integer( textHeight ));
      // The data is cached under the context. Only a change of label is checked later, so a style
      // change shows only after clearComputedData.
      putTrans( context, trans );
      return trans;
   }

   protected Hashtable getGraphicalData( DrawingContext context )
   {
      Hashtable trans = (Hashtable) getTrans( context );
      // A cache from before a label change has an old LABEL, and then the layout is made again.
      if(( null == trans ) || !getNodeLabel().equals( trans.get( "LABEL" )))
         trans = computeGraphicalData( context );
      return trans;
   }

   /**
    * The box of the node around its center; for an expanded big node, the box
    * around the nodes within it with the label above them.
    */
   public Rectangle getBounds( DrawingContext context )
   {
      Hashtable trans = getGraphicalData( context );
      Rectangle size = (Rectangle) trans.get( "SIZE" );
      // A non-null inner box means an expanded big node whose box wraps the nodes within it.
      Rectangle inner = getContentBounds( context );
      if( null != inner )
      {
         int textHeight = ((Integer) trans.get( "TEXT_HEIGHT" )).intValue();
         // For example, an inner union (100, 100, 200, 80) grows to (90, 90, 220, 100); with a
         // 15-pixel text height it becomes (90, 75, 220, 115). The union then widens it where the
         // label strip is wider than 220.
         inner.grow( BIG_NODE_MARGIN, BIG_NODE_MARGIN );
         inner.y -= textHeight;
         inner.height += textHeight;
         return inner.union( new Rectangle( inner.x, inner.y, size.width, textHeight ));
      }
      // With integer halving, a box 86 wide centred at x = 100 starts at 57.
      return new Rectangle( getX() - size.width / 2, getY() - size.height / 2,
                            size.width, size.height );
   }

   /**
    * The union of the boxes of the nodes within an expanded big node, else null.
    */
   private Rectangle getContentBounds( DrawingContext context )
   {
      // Only an expanded node that has nodes within it and sits in a container has content bounds;
      // every other node gets null.
      if( !getExpandedStatus() || !getNodeRef().isBigNode() || ( null == getGraphicalContainerRef() ))
         return null;
      Rectangle union = null;
      for( Enumeration e = getNodeRef().getNodeWithinBigNodeRefs(); e.hasMoreElements(); )
      {
         try
         {
            // Each inner node is looked up by its graphical rep in this node's own container; any
            // exception from the lookup or its bounds leaves that node out of the union.
            GraphicalEntity ge = ((Node) e.nextElement()).getGraphicalRepRef( getGraphicalContainerId() );
            Rectangle r = ge.getBounds( context );
            union = ( null == union ) ? r : union.union( r );
         }
         catch( Exception noRepInThisContainer )
         {
         }
      }
      return union;
   }

   public Rectangle2D.Float getRepaintBounds( DrawingContext context )
   {
      Rectangle r = getBounds( context );
      // The margin is the border thickness plus the shadow offset; a thickness of 1 widens each
      // side by 4.
      int grow = intStyle( context, LINE_THICKNESS, 1 ) + SHADOW_OFFSET;
      return new Rectangle2D.Float( r.x - grow, r.y - grow, r.width + 2 * grow, r.height + 2 * grow );
   }

   private Shape shape( DrawingContext context, Rectangle r )
   {
      // 1 gives a plain rectangle and 3 an oval; 2 and any other value give a rectangle with round
      // corners of arc 14.
      switch( intStyle( context, BORDER_SHAPE, 2 ))
      {
         case 1:
            return r;
         case 3:
            return new Ellipse2D.Float( r.x, r.y, r.width, r.height );
         default:
            return new RoundRectangle2D.Float( r.x, r.y, r.width, r.height, 14, 14 );
      }
   }

   private static boolean visible( Object color )
   {
      // A colour counts only when it is a Color and not a transparent ExtColor, so null or any
      // other object is not painted.
      return ( color instanceof Color )
             && !(( color instanceof ExtColor ) && ((ExtColor) color).isTransparent() );
   }

   public void drawEntity( DrawingContext context )
   {
      Graphics2D g = context.graphics;
      // Nothing is drawn without graphics or while the entity is hidden.
      if(( null == g ) || !isVisible() )
         return;
      Hashtable trans = getGraphicalData( context );
      Rectangle r = getBounds( context );
      g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
      g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
      Shape box = shape( context, r );
      Object background = style( context, BACKGROUND_COLOR );
      // The shadow shows only under a visible background and is filled first, so the box covers
      // all but its offset edge.
      if( Boolean.TRUE.equals( style( context, HAS_SHADOW )) && visible( background ))
      {
         g.setColor( Color.gray );
         g.fill( shape( context, new Rectangle( r.x + SHADOW_OFFSET, r.y + SHADOW_OFFSET, r.width, r.height )));
      }
      if( visible( background ))
      {
         g.setColor( (Color) background );
         g.fill( box );
      }
      Object line = style( context, LINE_COLOR );
      int thickness = intStyle( context, LINE_THICKNESS, 1 );
      // A thickness of 0 draws no border at all.
      if(( thickness > 0 ) && visible( line ))
      {
         g.setColor( (Color) line );
         g.setStroke( new BasicStroke( thickness ));
         g.draw( box );
      }
      drawLabel( context, g, trans, r );
   }

   private void drawLabel( DrawingContext context, Graphics2D g, Hashtable trans, Rectangle r )
   {
      Object color = style( context, TEXT_COLOR );
      // An unset or transparent text colour falls back to black.
      g.setColor( visible( color ) ? (Color) color : Color.black );
      Font font = (Font) trans.get( "FONT" );
      g.setFont( font );
      FontMetrics fm = g.getFontMetrics( font );
      String[] lines = (String[]) trans.get( "LINES" );
      int textHeight = ((Integer) trans.get( "TEXT_HEIGHT" )).intValue();
      Insets insets = (Insets) style( context, INSETS );
      // Missing insets count as 0 on every side.
      int top = r.y + ( null == insets ? 0 : insets.top );
      int left = r.x + ( null == insets ? 0 : insets.left );
      int right = r.x + r.width - ( null == insets ? 0 : insets.right );
      // Vertical alignment applies only to an ordinary box; an expanded big node keeps its label
      // at the top, in the strip that getBounds adds.
      if( null == getContentBounds( context ))
      {
         int vertical = intStyle( context, VERTICAL_ALIGNMENT, 1 );
         int room = r.height - textHeight - ( null == insets ? 0 : insets.top + insets.bottom );
         // 1 centres, 2 aligns to the bottom and anything else to the top; a 40-high box with 15
         // of text and insets of 1 and 1 leaves 23, and centring adds 11.
         top += ( 1 == vertical ) ? room / 2 : ( 2 == vertical ) ? room : 0;
      }
      int horizontal = intStyle( context, HORIZONTAL_ALIGNMENT, 1 );
      AbstractMLItem math = (AbstractMLItem) trans.get( "MATHML" );
      if( null != math )
      {
         double w = math.getBounds().width;
         // 0 aligns left, 2 aligns right and any other value centres between the insets.
         double x = ( 0 == horizontal ) ? left : ( 2 == horizontal ) ? right - w : ( left + right - w ) / 2;
         // The translation is undone after drawing, so later drawing on the same graphics is not
         // shifted.
         g.translate( x, top );
         math.draw( g );
         g.translate( -x, -top );
         return;
      }
      for( int i = 0; i < lines.length; i++ )
      {
         int w = fm.stringWidth( lines[i] );
         int x = ( 0 == horizontal ) ? left : ( 2 == horizontal ) ? right - w : ( left + right - w ) / 2;
         // Each line's baseline is one font height below the last, plus the ascent, so the first
         // line's top sits at top.
         g.drawString( lines[i], x, top + i * fm.getHeight() + fm.getAscent() );
      }
   }
}
