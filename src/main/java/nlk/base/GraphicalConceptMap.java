package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
 * The GraphicalConceptMap entity represents a map graphically with included elements
 * linked to it. It delegates most of its drawing to the GraphicalEntities on it.
 */
public class GraphicalConceptMap extends GraphicalContainer
{
  public GraphicalConceptMap (final ConceptMap map)
  {
    super (map.getId(), TRANSIENT_VARIABLE_COUNT);
    if (null == map)
    {
      throw new java.lang.NullPointerException ("cmap");
    }
    this.setConceptMapRef (map);
    try
    {
      // Registers this as the map's graphical representation. An exception here does not stop
      // construction.
      map.addGraphicalRepRef (this, this);
    } catch(final Exception ignore)
      {
      }
  }

  public GraphicalConceptMap (final ObjectId id)
  {
    // This form sets no concept map, so drawEntity draws nothing until one is set.
    super (id, TRANSIENT_VARIABLE_COUNT);
  }

  public Vector getDefaultKeys ()
  {
    // These names must match the _KEY constants below.
    Vector vKeys = super.getDefaultKeys ();
    vKeys.add ("_viewportXPos");
    vKeys.add ("_viewportYPos");
    vKeys.add ("_viewportWidth");
    vKeys.add ("_viewportHeight");
    vKeys.add ("_zoomFactor");
    vKeys.add ("_canvasWidth");
    vKeys.add ("_canvasHeight");
    vKeys.add ("_StyleSheetGroups");
    vKeys.add ("_DefaultNamedStyleSheet");
    vKeys.add ("_LatestChanges_");
    vKeys.add ("_DrawOrder");
    return vKeys;
  }

  public static void addDefaultStyles (final StyleSheet sst)
  {
    // Transparent white, so drawEntity leaves the background unpainted.
    final ExtColor transparentWhite = new ExtColor (Color.white);
    transparentWhite.setTransparent (true);
    sst.put (CONCEPTMAP_BACKGROUND_COLOR, transparentWhite);
    // Mode 5 is neither 1 (no image) nor 2 (tile), so drawEntity draws the image once, scaled to
    // its bounds.
    sst.put (CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE, new Integer (5));
    sst.put (CONCEPTMAP_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT, new Integer (1));
    sst.put (CONCEPTMAP_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT, new Integer (1));
    // Places the image at the canvas origin.
    sst.put (CONCEPTMAP_BACKGROUND_BITMAP_X1, new Integer (0));
    sst.put (CONCEPTMAP_BACKGROUND_BITMAP_Y1, new Integer (0));
  }

  public static String getEntityStyleType ()
  {
    // Matches the prefix of the CONCEPTMAP_ style keys below, and the lowercase class name that
    // prepareImages tests key prefixes against.
    return "nlk.base.graphicalconceptmap";
  }

  /**
   * Registers the background image as unfinished until it has been drawn, then lets
   * every entity in draw order do the same for its images.
   */
  public void prepareImagesForRendering (final DrawingContext context)
  {
    // Without a target Graphics, a scratch 1024 x 1024 ARGB image supplies one. It stays in the
    // context for the entities below and for later calls.
    if (context.graphics == null)
    {
      //if no graphics object already exists create one that will hold images
      context.graphics = (Graphics2D)new BufferedImage (1024, 1024, BufferedImage.TYPE_INT_ARGB).getGraphics();
    }
    // The background is read as an ExtIcon, the form prepareImages leaves style sheet images in.
    final ExtIcon bgImg = (ExtIcon)context.get (CONCEPTMAP_BACKGROUND_BITMAP, this.getStyleSheet());
    if (bgImg != null)
    {
      final Image bkgrdImg = bgImg.getImage();
      // The image is registered as pending before drawing. It is taken out again when drawImage
      // reports it complete, or when there is no observer to report completion later.
      context.vUnfinishedImages.add (bkgrdImg);
      boolean done = context.graphics.drawImage (bkgrdImg, 0, 0, context.imgObserver);
      if (done || (context.imgObserver == null))
      {
        context.vUnfinishedImages.remove (bkgrdImg);
      }
    }
    // Uses the stored order without recomputing it.
    final Vector geList = this.getDrawOrderListOfGEs(context,false);
    final Enumeration e = geList.elements();
    while (e.hasMoreElements())
    {
      final GraphicalEntity ge = (GraphicalEntity)e.nextElement();
      ge.prepareImagesForRendering (context);
    }
  }

  /**
   * Computes the graphical data of every entity on the map (connections after all
   * other entities), then the source and destination bounds of the background image.
   */
  public Hashtable computeGraphicalData (final DrawingContext context)
  {
    StyleSheet ss = this.getStyleSheet();
    // Forces a fresh draw order, so entities added since the last computation are included.
    final Vector geList = this.getDrawOrderListOfGEs(context,true);
    final Vector connList = new Vector ((geList.size() / 3));
    // bFirstPass stays true while non-connection entities are computed and is cleared before the
    // connections run.
    context.bFirstPass = true;

    {
      GraphicalEntity ge = null;
      // Walks the order from the end, so connections are collected, and later computed, in reverse
      // draw order.
      for (int i = (geList.size() - 1); i >= 0; i--)
      {
        ge = (GraphicalEntity)geList.elementAt(i);
        // An entity that reads styles but has no sheet gets an empty child of the map's sheet, so
        // its lookups fall through to the map's styles.
        if ((ge.getStyleSheetKeys().length > 0) && (ge.getStyleSheet() == null))
        {
          final StyleSheet childSS = new StyleSheet();
          childSS.setParent (ss);
          ge.setStyleSheet (childSS);
        }
        if (ge instanceof GraphicalConnection) //connections need their nodes computed first
        {
          connList.add (ge);
        }
        else
        {
          ge.computeGraphicalData (context);
        }
      }
      context.bFirstPass = false;
      //do another pass for the connections, which expect everything else to be computed
      for (int i = 0; i < connList.size(); i++)
      {
        ((GraphicalEntity)connList.elementAt (i)).computeGraphicalData (context);
      }
      // The transient table is created on demand and returned, which lets drawEntity and
      // getBackgroundImageBounds2D use it right after calling this method.
      Hashtable trans = (Hashtable)this.getTrans (context);
      if (null == trans)
      {
        trans = new Hashtable();
        this.putTrans (context, trans);
      }
      // Old bounds are dropped first. With no image, or draw mode 1, the table then holds no
      // bounds and drawEntity draws no image.
      trans.remove ("BACKGROUND_IMAGE_SRC_BOUNDS");
      trans.remove ("BACKGROUND_IMAGE_DST_BOUNDS");

      //background image bounds are only computed when the draw mode is not 1
      int drawMode = 2;
      // An unset draw mode counts as 2, tiling.
      Object object = context.get (CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE, ss);
      if (object != null)
      {
        drawMode = ((Integer)object).intValue();
      }

      final Icon bgImg = (Icon)context.get (CONCEPTMAP_BACKGROUND_BITMAP, ss);
      if ((bgImg != null) && (drawMode != 1))
      {
        final Rectangle srcBounds = new Rectangle (0, 0, bgImg.getIconWidth(), bgImg.getIconHeight());
        Rectangle dstBounds = null;
        // Unset corners default to the origin and to the image's own size. A 200 x 100 image with
        // x1 = 30, y1 = 40 and no x2 or y2 gets destination (30, 40, 200, 100).
        int x1 = 0, y1 = 0, x2, y2;
        final int width = srcBounds.width;//image size
        final int height = srcBounds.height;//image size
        {
          object = context.get (CONCEPTMAP_BACKGROUND_BITMAP_X1, ss);
          if (object != null)
          {
            x1 = ((Integer)object).intValue();
          }
        }
        {
          object = context.get (CONCEPTMAP_BACKGROUND_BITMAP_Y1, ss);
          if (object != null)
          {
            y1 = ((Integer)object).intValue();
          }
        }
        object = context.get (CONCEPTMAP_BACKGROUND_BITMAP_X2, ss);
        if (object != null)
        {
          x2 = ((Integer)object).intValue();
        }
        else
        {
          x2 = width + x1;
        }
        object = context.get (CONCEPTMAP_BACKGROUND_BITMAP_Y2, ss);
        if (object != null)
        {
          y2 = ((Integer)object).intValue();
        }
        else
        {
          y2 = height + y1;
        }
        // x2 below x1 gives a negative width, which makes the tiling branch of drawEntity draw
        // nothing.
        dstBounds = new Rectangle (x1, y1, (x2 - x1), (y2 - y1));
        trans.put ("BACKGROUND_IMAGE_SRC_BOUNDS", srcBounds);
        trans.put ("BACKGROUND_IMAGE_DST_BOUNDS", dstBounds);
        //grow the canvas so the image fits, with a margin
        if ((dstBounds.x + dstBounds.width) > this._canvasWidth)
        {
          // The canvas only grows, to the image's far edge plus 500; the cast drops the .5. A
          // right edge of 1200 on a 1000 wide canvas gives 1700. An unset canvas (-1) always
          // grows. The field is written directly, so setModified is not called.
          this._canvasWidth = (int)(dstBounds.x + dstBounds.width + 500.5);
        }
        // Same rule for the height.
        if ((dstBounds.y + dstBounds.height) > this._canvasHeight)
        {
          this._canvasHeight = (int)(dstBounds.y + dstBounds.height + 500.5);
        }
      }
      return trans;
    }
  }

  /**
   * Clears all of the computed data for each Entity in this ConceptMap's Hierarchy (using
   * the given DrawingContext's Hashtable to lookup the transient data).
   */
  public void clearComputedData (final DrawingContext context)
  {
    // A null context only prints a warning; nothing is cleared.
    if (context == null)
    {
      System.out.println ("|||||||||||||||||||| ");
      System.out.println ("|||||||||||||||||||| null drawing context in GraphicalConceptMap.clearComputedData");
      System.out.println ("|||||||||||||||||||| ");
      return;
    }
    final Vector geList = this.getDrawOrderListOfGEs(context);
    for (int i = 0; i < geList.size(); i++)
    {
      ((GraphicalEntity)geList.elementAt (i)).clearComputedData (context);
    }
    // Removing the table makes the next drawEntity or getBackgroundImageBounds2D recompute it.
    if (this.getTrans (context) != null)
    {
      this.removeTrans (context);
    }
  }

  public void removeAllData()
  {
    super.removeAllData();
  }

  /**
   * Moves the nodes and connections on this Concept Map.
   */
  public void moveBy (final DrawingContext context, final int dx, final int dy)
  {
    final Vector geList = this.getDrawOrderListOfGEs(context);
    for (int i = 0; i < geList.size(); i++)
    {
      final GraphicalEntity child = (GraphicalEntity)geList.elementAt (i);
      // Only nodes and connections move; generic and transient entities keep their places.
      if ((child instanceof GraphicalNode) || (child instanceof GraphicalConnection))
      {
        child.moveBy (context, dx, dy);
      }
    }
  }

  /**
   * Draws the background color and image, then every entity in draw order whose
   * repaint bounds intersect the clip bounds.
   * @param context the drawing context
   */
  public void drawEntity (final DrawingContext context)
  {
    // A map built from an id alone has no concept map and draws nothing.
    if (this.getConceptMapRef() == null)
    {
      return;
    }
    // Graphical data is computed lazily; clearComputedData removes the table to force this.
    Hashtable trans = (Hashtable)this.getTrans (context);
    if (null == trans)
    {
      System.out.println ("***>>> GCM.drawEntity::Recomputing Graphical Data.");
      trans = this.computeGraphicalData (context);
      System.out.println ("***>>> GCM.drawEntity::Done Recomputing Graphical Data.");
    }

    //setup drawing area and default background color/graphic
    Rectangle clip = context.graphics.getClipBounds();
    final int canvasWidth = this.getCanvasWidth();
    final int canvasHeight = this.getCanvasHeight();
    // Without a clip the whole canvas is painted.
    if (clip == null)
    {
      clip = new Rectangle (0, 0, this.getCanvasWidth(), this.getCanvasHeight());
    }
    final StyleSheet ss = this.getStyleSheet();
    ExtColor bgColor = (ExtColor)context.get (CONCEPTMAP_BACKGROUND_COLOR, ss);
    final Icon bgImg = (Icon)context.get (CONCEPTMAP_BACKGROUND_BITMAP, ss);
    // An unset background color paints opaque white, unlike the transparent white set by
    // addDefaultStyles.
    if (bgColor == null)
    {
      final Color c = Color.white;
      bgColor = new ExtColor (c);
    }
    final Rectangle srcBounds = (Rectangle)trans.get ("BACKGROUND_IMAGE_SRC_BOUNDS");
    final Rectangle dstBounds = (Rectangle)trans.get ("BACKGROUND_IMAGE_DST_BOUNDS");
    //if NOT transparent paint the bg area of the cmap.
    if (!bgColor.isTransparent())
    {
      context.graphics.setColor (bgColor);
      context.graphics.fill (clip);
    }
    //now paint the image if drawn
    //get draw mode
    int drawMode = 2;
    Object bgImgDrawMode = context.get (CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE, ss);
    if (bgImgDrawMode != null)
    {
      drawMode = ((Integer)bgImgDrawMode).intValue();
    }
    //if we are doing simple drawing just make as if there is no background image
    if (context.bDrawSimple)
    {
      // Simple drawing suppresses the background image.
      drawMode = 1;
    }
    Image bkgrdImg = null;
    // Icons other than ExtImageIcon and ExtIcon yield no image and are treated like mode 1.
    if (bgImg != null)
    {
      if (bgImg instanceof ExtImageIcon)
      {
        bkgrdImg = ((ExtImageIcon)bgImg).getImage();
      }
      else if (bgImg instanceof ExtIcon)
      {
        bkgrdImg = ((ExtIcon)bgImg).getImage();
      }
    }
    if ((bkgrdImg != null) && (drawMode != 1))
    {
      // The image is listed as pending only once, however often the map is redrawn before it
      // loads.
      if (!context.vUnfinishedImages.contains (bkgrdImg))
      {
        context.vUnfinishedImages.add (bkgrdImg);
      }
    }
    else
    {
      drawMode = 1;
    }
    boolean done = false;
    // dstBounds is null whenever computeGraphicalData saw no image or mode 1. In that case nothing
    // is drawn and done stays false.
    if (dstBounds != null)
    {
      switch (drawMode)
      {
        case 1: //no background image
        {
          break;
        }
        case 2: //tile the image
        {
          // A zero or negative tile size draws nothing, since the loops below step by it and would
          // otherwise never reach the canvas edge.
          if ((dstBounds.width > 0) && (dstBounds.height > 0))
          {
            int x, y, stampWidth, stampHeight;
            // The first tile is stepped back by whole tile sizes until it starts at or before the
            // origin, keeping the grid aligned with the configured position. With x = 150 and
            // width 100, x becomes 50 and then -50, so tiles cover -50..50, 50..150 and so on.
            x = dstBounds.x;
            y = dstBounds.y;
            //move the first tile back to or before the origin
            while (x > 0)
            {
              x -= dstBounds.width;
            }
            while (y > 0)
            {
              y -= dstBounds.height;
            }
            stampWidth = dstBounds.width;
            stampHeight = dstBounds.height;
            // Tiles stop at the canvas size, not at the clip. done ends up holding only the last
            // tile's drawImage result.
            for (; x < canvasWidth; x += stampWidth) //draw the image repeatedly across and down the map
            {
              for (int ty = y; ty < canvasHeight; ty += stampHeight) //draw the image repeatedly DOWN the map
              {
                done = context.graphics.drawImage (bkgrdImg, x, ty, x + stampWidth, ty + stampHeight,
                                                   srcBounds.x, srcBounds.y,
                                                   srcBounds.x + srcBounds.width, srcBounds.y + srcBounds.height,
                                                   context.imgObserver);
              }
            }
          }
          break;
        }
        // Every mode other than 1 and 2, including the 5 set by addDefaultStyles, draws the image
        // once, scaled from its source bounds to its destination bounds.
        default:
        {
          done = context.graphics.drawImage (bkgrdImg,
                                             dstBounds.x, dstBounds.y,
                                             dstBounds.x + dstBounds.width, dstBounds.y + dstBounds.height,
                                             srcBounds.x, srcBounds.y,
                                             srcBounds.x + srcBounds.width, srcBounds.y + srcBounds.height,
                                             context.imgObserver);
          break;
        }
      }
    }
    // The image stays pending unless the last drawImage call reported it complete.
    if (done)
    {
      context.vUnfinishedImages.remove (bkgrdImg);
    }
    //ok, now we can draw the items on the map
    final Vector geList = this.getDrawOrderListOfGEs(context,false);
    long startTime = 0;
    long endTime = 0;
    int badGCnt = 0;
    GraphicalEntity tt;
    Rectangle2D.Float tr;
    final int mode = 1;
    switch (mode)
    {
      case 0:
        GraphicalEntity tGe = null;
        startTime = System.currentTimeMillis();
        if (context.graphics != null)
        {
          for (int i = (geList.size() - 1); i >= 0; i--)
          {
            tGe = (GraphicalEntity)geList.elementAt (i);
            tr = tGe.getRepaintBounds (context);
            if ((tr == null) || (!tr.intersects (clip)))
            {
              geList.removeElementAt (i);
              badGCnt++;
              continue;
            }
          }
        }
        startTime = System.currentTimeMillis();
        for (int i = 0; i < geList.size(); i++)
        {
          ((GraphicalEntity)geList.elementAt (i)).drawEntity (context);
        }
        endTime = System.currentTimeMillis();
        break;
      case 1: //iterate over a copy of the list
        startTime = System.currentTimeMillis();
        // Draws from an array copy, so changes to the order vector during drawing do not disturb
        // this loop. Entities without repaint bounds, or outside the clip, are skipped.
        final Object[] tArray = geList.toArray();
        for (int i = 0; i < tArray.length; i++)
        {
          tt = (GraphicalEntity)tArray[i];
          tr = tt.getRepaintBounds (context);
          if ((tr != null) && (tr.intersects (clip)))
          {
            tt.drawEntity (context);
          }
        }
        endTime = System.currentTimeMillis();
        break;
      case 2:
        startTime = System.currentTimeMillis();
        if (context.graphics != null)
        {
          final Object[] tArray2 = geList.toArray();
          for (int i = 0; i < tArray2.length; i++)
          {
            tt = (GraphicalEntity)tArray2[i];
            tr = tt.getRepaintBounds (context);
            if ((tr != null) && (tr.intersects (clip)))
            {
              tt.drawEntity (context);
            }
          }
        }
        endTime = System.currentTimeMillis();
        break;
      default:
        break;
    }
  }

  /**
   * Get the list of GraphicalEntity objects in the proper order to be drawn on top of
   * each other, recomputing the order first.
   *
   * @return Vector containing the all of the GraphicalConcepts, GraphicalConnections and
   * LinkingPhrases in the correct  drawing order.
   */
  public Vector getDrawOrderListOfGEs()
  {
    // The context plays no part; only the recompute flag matters.
    return getDrawOrderListOfGEs(null,true); // force recompute
  }

  /**
   * Get the list of GraphicalEntity objects in the proper order to be drawn on top of
   * each other, without recomputing the order.
   *
   * @return Vector containing the all of the GraphicalConcepts, GraphicalConnections and
   * LinkingPhrases in the correct  drawing order.
   */
  public Vector getDrawOrderListOfGEs (final DrawingContext context)
  {
    return getDrawOrderListOfGEs(context,false);
  }

  /**
   * Get the list of GraphicalEntity objects in the proper order to be drawn on top of
   * each other.
   * @param recompute if true the draw order is computed again first
   * @return Vector containing the all of the GraphicalConcepts, GraphicalConnections and
   * LinkingPhrases in the correct  drawing order.
   */
  public Vector getDrawOrderListOfGEs (final DrawingContext context, final boolean recompute)
  {
    // Without recompute, the order last built or loaded by updateTransients is returned.
    if (recompute) this.computeDrawOrder();
    return this._drawOrder.getVector();
  }

  /**
   * Builds the draw order: connections, linking phrases, concepts, big nodes with their
   * children, generic entities and finally transient entities.
   */
  protected void computeDrawOrder()
  {
    // Entries are painted from index 0 upwards, so later entries cover earlier ones. Top-level
    // connections lie beneath linking phrases, and those lie beneath concepts. Big nodes with
    // their contents, generic entities and transient entities follow. Nodes inside a big node are
    // left out here and added by appendBigNodeChildren right after their container.
    final ConceptMap cMap = this.getConceptMapRef();
    final ObjectId gId = this.getId();

    final ExtVector drawOrIndex = new ExtVector (cMap.getNumConcepts() * 3);

    final Vector bigNodes = new Vector (5);
    Connection conn;
    final Enumeration connections = cMap.getConnectionRefs();
    while (connections.hasMoreElements())
    {
      // A failing element is printed and skipped, so the rest of the map still gets an order. The
      // same pattern repeats for every group below.
      try
      {
        conn = (Connection)connections.nextElement();
        drawOrIndex.addElement (conn.getGraphicalRepRef (gId));
      }
      catch (final Exception e)
      {
        e.printStackTrace();
      }
    }

    Node node;
    final Enumeration links = cMap.getLinkingPhraseRefs();
    while (links.hasMoreElements())
    {
      try
      {
        node = (Node)links.nextElement();
        final GraphicalNode link = (GraphicalNode)node.getGraphicalRepRef (gId);
        // Only top-level nodes are placed here. Big ones are held back so their nested content can
        // follow them.
        if (node.getParentBigNodeRef() == null)
        {
          if (node.isBigNode())
          {
            bigNodes.addElement (link);
          }
          else
          {
            drawOrIndex.addElement (link);
          }
        }
      }
      catch (final Exception e)
      {
        e.printStackTrace();
      }
    }

    final Enumeration concepts = cMap.getConceptRefs();
    while (concepts.hasMoreElements())
    {
      try
      {
        node = (Node)concepts.nextElement();
        final GraphicalNode gc = (GraphicalNode)node.getGraphicalRepRef (gId);
        if (node.getParentBigNodeRef() == null)
        {
          if (node.isBigNode())
          {
            bigNodes.addElement (gc);
          }
          else
          {
            drawOrIndex.addElement (gc);
          }
        }
      }
      catch (final Exception e)
      {
        e.printStackTrace();
      }
    }

    if (bigNodes.isEmpty() == false)
    {
      this.appendBigNodeChildren (bigNodes, drawOrIndex);
    }
    Entity entity;
    final Enumeration genericEntities = cMap.getGenericEntityRefs();
    while (genericEntities.hasMoreElements())
    {
      try
      {
        entity = (Entity)genericEntities.nextElement();
        drawOrIndex.addElement (entity.getGraphicalRepRef (gId));
      }
      catch (final Exception e)
      {
        e.printStackTrace();
      }
    }

    final Enumeration quickSearchNodes = cMap.getTransientEntityRefs();
    while (quickSearchNodes.hasMoreElements())
    {
      try
      {
        entity = (Entity)quickSearchNodes.nextElement();
        drawOrIndex.addElement (entity.getGraphicalRepRef (gId));
      }
      catch (final Exception e)
      {
        e.printStackTrace();
      }
    }

    this._drawOrder = drawOrIndex;
    // The order is also put into the hashtable, which is where updateTransients finds it again
    // instead of recomputing it.
    this.put (DRAW_ORDER_KEY, this._drawOrder);
  }

  /**
   * Appends each big node to the draw order, followed by the connections of its child
   * nodes and its non-big child nodes, then recurses into the big child nodes.
   */
  public void appendBigNodeChildren (final Vector bigNodes, final ExtVector drawOrder)
  {
    // Each big node is followed by the connections of its direct children, then its non-big
    // children, then (through recursion) its big children with their own contents. Each nesting
    // level is therefore painted over its container. A connection is taken out before being
    // appended, so it appears in the list once and ends up after the big node. A connection
    // between two children of the same big node is moved twice and still appears once, at the end.
    int size = bigNodes.size();
    for (int i = 0; i < size; i++)
    {
      GraphicalNode bigGraphNode = (GraphicalNode)bigNodes.elementAt (i);
      Node bigNode = bigGraphNode.getNodeRef();
      drawOrder.addElement (bigGraphNode);
      Enumeration enumChildren = bigNode.getNodeWithinBigNodeRefs();
      Vector vChildren = new Vector (5);
      while (enumChildren.hasMoreElements())
      {
        Node child = (Node)enumChildren.nextElement();
        try
        {
          vChildren.addElement ((GraphicalNode)child.getGraphicalRepRef (this.getId()));
        }
        catch (final Exception e)
        {
          System.out.println ("Stacktrace from: CMapComponent::addBigNodeChildren()");
          e.printStackTrace();
        }
      }

      // A big node without children adds only itself.
      if (vChildren.size() > 0)
      {
        for (int j = 0; j < vChildren.size(); j++) // move the children's connections to the end of the list
        {
          Node tNode = ((GraphicalNode)vChildren.elementAt (j)).getNodeRef();
          Enumeration enumConnections;
          enumConnections = tNode.getIncomingConnectionRefs();
          while (enumConnections.hasMoreElements())
          {
            try
            {
              GraphicalConnection gConn = (GraphicalConnection)((Connection)enumConnections.nextElement()).getGraphicalRepRef (this.getId());
              if (drawOrder.contains (gConn))
              {
                drawOrder.removeElement (gConn);
              }
              drawOrder.addElement (gConn);
            }
            catch(final Exception e)
            {
              System.out.println ("Stacktrace from: CMapComponent::addBigNodeChildren()");
              e.printStackTrace();
            }
          }
          enumConnections = tNode.getOutgoingConnectionRefs();
          while (enumConnections.hasMoreElements())
          {
            try
            {
              GraphicalConnection gConn = (GraphicalConnection)((Connection)enumConnections.nextElement()).getGraphicalRepRef (this.getId());
              // removeElement does nothing when the connection is absent, so this has the same
              // effect as the contains check used for incoming connections.
              drawOrder.removeElement (gConn);
              drawOrder.addElement (gConn);
            }
            catch (final Exception e)
            {
              System.out.println ("Stacktrace from: CMapComponent::addBigNodeChildren()");
              e.printStackTrace();
            }
          }
        }
        //big node children are handled after the others by the recursive call
        Vector vBigChildren = new Vector (3);
        GraphicalNode tGNode;
        for (int j = 0; j < vChildren.size(); j++)
        {
          tGNode = (GraphicalNode)vChildren.elementAt (j);
          // Big children are deferred so that the recursive call appends each of them together
          // with its own children.
          if (tGNode.getNodeRef().isBigNode())
          {
            vBigChildren.addElement (tGNode);
            continue;
          }
          drawOrder.addElement (tGNode);
        }
        // Called even with an empty list, in which case it returns at once.
        this.appendBigNodeChildren (vBigChildren, drawOrder); //recurse for the big nodes
      }
    }
  }

  /**
   * Return the bounds for the ConceptMap.  This will be it's width and height.
   */
  public Rectangle getBounds (final DrawingContext context)
  {
    // Width and height are -1 while the canvas size is unset.
    return new Rectangle(0, 0, this.getCanvasWidth(), this.getCanvasHeight());
  }

  /**
   * Use the DrawingContext's Transient Hashtable to calculate the Bounds2D
   * of each Entity in this ConceptMap's Hierarchy
   */
  public Rectangle2D getAllPossibleBounds2D (final DrawingContext context)
  {
    return this.getAllPossibleBounds2D (context, this.getDrawOrderListOfGEs (context));
  }
  
  /**
   * Use the passed List of GEs to calculate the combined Bounds2D
   * of each Entity in this ConceptMap's Hierarchy
   */
  public Rectangle2D getAllPossibleBounds2D (final DrawingContext context, final Vector geList)
  {
    Rectangle2D.Double returnVal = null;
    for (int i = 0; i < geList.size(); i++)
    {
      GraphicalEntity ge = (GraphicalEntity)geList.elementAt (i);
      if (ge != null)
      {
        Rectangle2D geRect2D = ge.getAllPossibleBounds2D (context);
        if (geRect2D != null)
        {
          if (returnVal == null)
          {
            // The first rectangle is copied into a new one, so the unions below never write into
            // an entity's own bounds.
            returnVal = new Rectangle2D.Double();
            returnVal.setFrame (geRect2D);
          }
          else
          {
            Rectangle2D.union (returnVal, geRect2D, returnVal);
          }
        }
      }
    }

    //adjust canvas for background image;
    Rectangle2D.Double bgImgBounds = this.getBackgroundImageBounds2D (context);
    // A tiled background (mode 2) does not widen the bounds; any other mode adds the image bounds.
    // When the image holds all content, or there is no content, the result is exactly the image
    // bounds and is not padded.
    StyleSheet ss = this.getStyleSheet();
    Integer drawMode = (Integer)context.get (CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE, ss);
    boolean fullBg = false;
    if ((bgImgBounds != null) && (drawMode.intValue() != 2))
    {
      if (returnVal != null)
      {
        if (bgImgBounds.contains (returnVal))
        {
          fullBg = true;
        }
        Rectangle2D.union (returnVal, bgImgBounds, returnVal);
      }
      else
      {
        fullBg = true;
        returnVal = bgImgBounds;
      }
    }
    if (returnVal == null)
    {
      // With no content and no image the canvas rectangle is returned, which is (0, 0, -1, -1)
      // while the canvas size is unset.
      returnVal = new Rectangle2D.Double (0.0, 0.0, this._canvasWidth,
                                          this._canvasHeight);
    }
    else
    {
      if (!fullBg) //ok, expand so it does not "bite"
      {
        // Padding adds 1 on each side plus 1 more: (10, 20, 100, 50) becomes (9, 19, 103, 53).
        double padding = 1.0;
        returnVal.x -= padding;
        returnVal.y -= padding;
        returnVal.width += (2.0 * padding) + 1.0;
        returnVal.height += (2.0 * padding) + 1.0;
      }
    }
    return returnVal;
  }

  /**
   * Returns the union of the print bounds of all visible entities on the map, or null
   * if there are none.
   */
  public Rectangle2D.Double getMapContentBounds2D (final DrawingContext context)
  {
    Rectangle2D.Double returnVal = null;
    //go through all GEs with visible == true
    final Vector geList = this.getDrawOrderListOfGEs(context);
    for (int i = 0; i < geList.size(); i++)
    {
      GraphicalEntity ge = (GraphicalEntity)geList.elementAt (i);
      // Hidden entities do not count, so a map with only hidden entities yields null.
      if (ge.isVisible())
      {
        Rectangle2D geRect2D = ge.getPrintBounds2D (context);
        if (geRect2D != null)
        {
          if (returnVal == null)
          {
            returnVal = new Rectangle2D.Double();
            returnVal.setFrame (geRect2D);
          }
          else
          {
            Rectangle2D.union (returnVal, geRect2D, returnVal);
          }
        }
      }
    }
    return returnVal;
  }

  /**
   * Returns the destination bounds of the background image, moved to a non-negative
   * origin.  Returns null if no bounds available
   */
  public Rectangle2D.Double getBackgroundImageBounds2D (final DrawingContext context)
  {
    Hashtable trans = (Hashtable)this.getTrans (context);
    // May compute graphical data, which recomputes the draw order and can grow the canvas.
    if (null == trans)
    {
      trans = this.computeGraphicalData (context);
    }
    final Rectangle bgImgBounds = (Rectangle)trans.get ("BACKGROUND_IMAGE_DST_BOUNDS");
    if (bgImgBounds == null)
    {
      return null;
    }
    final Rectangle2D.Double bgImage2D = new Rectangle2D.Double (0.0, 0.0, this._canvasWidth,
        this._canvasHeight);
    bgImage2D.setFrame (bgImgBounds);
    // Only the origin is clamped, not the size. (-50, 10, 200, 100) becomes (0, 10, 200, 100), so
    // the right edge moves from 150 to 200.
    if (bgImage2D.x < 0.0)
    {
      bgImage2D.x = 0.0;
    }
    if (bgImage2D.y < 0.0)
    {
      bgImage2D.y = 0.0;
    }
    return bgImage2D;
  }

  /**
   * Returns the area to print or export: the map content bounds combined with the
   * background image bounds unless the image is tiled, or the canvas if both are absent.
   */
  public Rectangle2D getPrintBounds2D (final DrawingContext context)
  {
    // Same rules as getAllPossibleBounds2D, but built from the print bounds of visible entities
    // only.
    Rectangle2D.Double returnVal = this.getMapContentBounds2D (context);
    //adjust canvas for background image;
    Rectangle2D.Double bgImgBounds = this.getBackgroundImageBounds2D (context);
    StyleSheet ss = this.getStyleSheet();
    Integer drawMode = (Integer)context.get (CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE, ss);
    boolean fullBg = false;
    if ((bgImgBounds != null) && (drawMode.intValue() != 2))
    {
      if (returnVal != null)
      {
        if (bgImgBounds.contains (returnVal))
        {
          fullBg = true;
        }
        Rectangle2D.union (returnVal, bgImgBounds, returnVal);
      }
      else
      {
        fullBg = true;
        returnVal = bgImgBounds;
      }
    }
    if (returnVal == null)
    {
      returnVal = new Rectangle2D.Double (0.0, 0.0, this._canvasWidth,
                                          this._canvasHeight);
    }
    else
    {
      if (!fullBg) //ok, expand so it does not "bite"
      {
        double padding = 1.0;
        returnVal.x -= padding;
        returnVal.y -= padding;
        returnVal.width += (2.0 * padding) + 1.0;
        returnVal.height += (2.0 * padding) + 1.0;
      }
    }
    return returnVal;
  }

  /**
   * Starts from getAllPossibleBounds2D, which is already widened by a non-tiled image and usually
   * padded. It always pads once more, even when the image covers everything.
   */
  public Rectangle2D getEditBounds2D (final DrawingContext context)
  {
    Rectangle2D.Double returnVal = null;
    Rectangle2D allBounds2D = this.getAllPossibleBounds2D (context);
    if (allBounds2D != null)
    {
      returnVal = new Rectangle2D.Double();
      returnVal.setFrame (allBounds2D);
    }
    //adjust canvas for background image;
    Rectangle2D.Double bgImgBounds = this.getBackgroundImageBounds2D (context);
    StyleSheet ss = this.getStyleSheet();
    Integer drawMode = (Integer)context.get (CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE, ss);
    if ((bgImgBounds != null) && (drawMode.intValue() != 2))
    {
      if (returnVal != null)
      {
        Rectangle2D.union (returnVal, bgImgBounds, returnVal);
      }
      else
      {
        returnVal = bgImgBounds;
      }
    }
    if (returnVal == null)
    {
      returnVal = new Rectangle2D.Double (0.0, 0.0, this._canvasWidth,
                                          this._canvasHeight);
    }
    else
    {
      double padding = 1.0;
      returnVal.x -= padding;
      returnVal.y -= padding;
      returnVal.width += (2.0 * padding) + 1.0;
      returnVal.height += (2.0 * padding) + 1.0;
    }
    return returnVal;
  }

//////////////////////////////////////////
// GraphicalConceptMap specific methods //
//////////////////////////////////////////
  public int getViewportXPos ()
  {
    return this._viewportXPos;
  }

  public void setViewportXPos (final int xPos) throws InvalidParameterXcp
  {
    // Negative positions are rejected. -1 is reserved for unset and comes only from
    // clearViewportXPos or a missing key on load.
    if (xPos < 0)
    {
      throw new InvalidParameterXcp("xPos value " + xPos);
    }
    this._viewportXPos = xPos;
    this.setModified();
  }

  public void clearViewportXPos ()
  {
    this._viewportXPos = -1;
    this.setModified();
  }

  public int getViewportYPos ()
  {
    return (this._viewportYPos);
  }

  public void setViewportYPos (final int yPos) throws InvalidParameterXcp
  {
    if (yPos < 0)
    {
      throw new InvalidParameterXcp("yPos value " + yPos);
    }
    this._viewportYPos = yPos;
    this.setModified();
  }

  public void clearViewportYPos ()
  {
    this._viewportYPos = -1;
    this.setModified();
  }

  public int getViewportWidth ()
  {
    return (this._viewportWidth);
  }

  public void setViewportWidth (final int width) throws InvalidParameterXcp
  {
    if (width < 0)
    {
      throw new InvalidParameterXcp("width value " + width);
    }
    this._viewportWidth = width;
    this.setModified();
  }

  public void clearViewportWidth ()
  {
    this._viewportWidth = -1;
    this.setModified();
  }

  public int getViewportHeight ()
  {
    return (this._viewportHeight);
  }

  public void setViewportHeight (final int height) throws InvalidParameterXcp
  {
    if (height < 0)
    {
      throw new InvalidParameterXcp("height value " + height);
    }
    this._viewportHeight = height;
    this.setModified();
  }

  public void clearViewportHeight ()
  {
    this._viewportHeight = -1;
    this.setModified();
  }

  public float getZoomFactor ()
  {
    return (this._zoomFactor);
  }

  public void setZoomFactor (final float zoomFactor) throws InvalidParameterXcp
  {
    // Zero is accepted.
    if (zoomFactor < 0.0)
    {
      throw new InvalidParameterXcp("factor value " + zoomFactor);
    }
    this._zoomFactor = zoomFactor;
    this.setModified();
  }

  public void clearZoomFactor ()
  {
    // Clearing sets 1, not -1, so a cleared zoom is still written by updateHashtable. Only a
    // missing key on load gives -1.
    this._zoomFactor = 1;
    this.setModified();
  }

  public int getCanvasWidth ()
  {
    return (this._canvasWidth);
  }

  public void setCanvasWidth (final int width) throws InvalidParameterXcp
  {
    if (width < 0)
    {
      throw new InvalidParameterXcp("width value " + width);
    }
    this._canvasWidth = width;
    this.setModified();
  }

  public void clearCanvasWidth ()
  {
    this._canvasWidth = -1;
    this.setModified();
  }

  public int getCanvasHeight ()
  {
    return (this._canvasHeight);
  }

  public void setCanvasHeight (final int height) throws InvalidParameterXcp
  {
    if (height < 0)
    {
      throw new InvalidParameterXcp("height value " + height);
    }
    this._canvasHeight = height;
    this.setModified();
  }

  public void clearCanvasHeight ()
  {
    this._canvasHeight = -1;
    this.setModified();
  }

  public ConceptMap getConceptMapRef ()
  {
    return (ConceptMap)super.getEntityRef();
  }

  public void setConceptMapRef (final ConceptMap cm)
  {
    if (null == cm)
    {
      throw new java.lang.NullPointerException ("cm");
    }
    super.setEntityRef (cm);
  }

  /**
   * Add a StyleSheetGroup to the list of StyleSheetGroups we use to locate styles.
   * @throws NullPointerException if ssg is null.
   * @param ssg A StyleSheetGroup
   * @throws DuplicateElementXcp if ssg is already in this GE's
   * list.
   */
  public void addStyleSheetGroup (final StyleSheetGroup ssg) throws DuplicateElementXcp
  {
    if (null == ssg)
    {
      throw new java.lang.NullPointerException ("ssg");
    }
    // updateHashtable does not write this list, so it is put into the hashtable when first created
    // here. Duplicates are found with contains. Adding does not call setModified.
    if (null == this._StyleSheetGroups)
    {
      this._StyleSheetGroups = new ExtVector(3);
      this.put (STYLESHEET_GROUPS_KEY, this._StyleSheetGroups);
    }
    else if (this._StyleSheetGroups.contains (ssg))
    {
      throw new DuplicateElementXcp("StyleSheetGroup : " + ssg.hashCode());
    }

    this._StyleSheetGroups.addElement (ssg);
  }

  /**
   * Remove a StyleSheetGroup from the list of StyleSheetGroups we use to locate styles.
   * @throws NullPointerException if ssg is null.
   * @param ssg A StyleSheetGroup
   * @throws ItemNotFoundXcp if ssg is not in this
   * GE's list.
   */
  public void removeStyleSheetGroup (final StyleSheetGroup ssg) throws ItemNotFoundXcp
  {
    if (null == ssg)
    {
      throw new java.lang.NullPointerException ("ssg");
    }
    // removeElement returns false when the group is absent, which raises ItemNotFoundXcp.
    if ((null == this._StyleSheetGroups)
        || (!this._StyleSheetGroups.removeElement (ssg)))
    {
      throw new ItemNotFoundXcp("StyleSheetGroup : " + ssg.hashCode());
    }
  }

  /**
   * Get a StyleSheetGroup with that name, ignoring case.
   * @param name The name of a StyleSheetGroup we are interested in.
   * @return StyleSheetGroup with the given name, or null if one was not
   * found.
   * @throws NullPointerException if name is null.
   */
  public StyleSheetGroup getStyleSheetGroupByName (final String name)
  {
    if (null == name)
    {
      throw new java.lang.NullPointerException ("name");
    }
    if (null == this._StyleSheetGroups)
    {
      return null;
    }
    final Enumeration e = this._StyleSheetGroups.elements();
    while (e.hasMoreElements())
    {
      final StyleSheetGroup ssg = (StyleSheetGroup)e.nextElement();
      // Groups without a name never match; the first case-insensitive match wins.
      if ((ssg.getName() != null)
          && (ssg.getName().equalsIgnoreCase (name)))
      {
        return ssg;
      }
    }
    return null;
  }

  /**
   * Get all StyleSheetGroups.
   * @return Enumeration of StyleSheetGroup's.
   */
  public Enumeration getAllStyleSheetGroups()
  {
    if (null == this._StyleSheetGroups)
    {
      return EmptyEnumeration.ENUMERATION;
    }
    return this._StyleSheetGroups.elements();
  }

  /**
   * Set the default named StyleSheet.
   * @throws NullPointerException if ss is null.
   */
  public void setDefaultNamedStyleSheet (final StyleSheet ss)
  {
    // Use clearDefaultNamedStyleSheet to remove it.
    if (null == ss)
    {
      throw new java.lang.NullPointerException ("defaultNamedSS");
    }
    this._defaultNamedSS = ss;
    this.setModified();
  }

  /**
   * Clear default named StyleSheet (such that none are present.)
   */
  public void clearDefaultNamedStyleSheet()
  {
    this._defaultNamedSS = null;
    this.setModified();
  }

  public StyleSheet getDefaultNamedStyleSheet()
  {
    return this._defaultNamedSS;
  }

  /**
   * Return Latest Changes style sheet, creating and storing it if it
   * does not exist yet.
   */
  public StyleSheet getLatestChangesStyleSheet()
  {
    // Looks in the hashtable first. A new sheet becomes a child of the map's sheet and is stored
    // at once.
    if (_latestChangesSS == null)
    {
      _latestChangesSS = (StyleSheet)get (GraphicalConceptMap.LATEST_CHANGES_STYLESHEET_KEY);
      if (_latestChangesSS == null)
      {
        _latestChangesSS = new StyleSheet();
        _latestChangesSS.setParent (this.getStyleSheet());
        _latestChangesSS.setName (GraphicalConceptMap.LATEST_CHANGES_STYLESHEET_KEY);
        put (GraphicalConceptMap.LATEST_CHANGES_STYLESHEET_KEY, _latestChangesSS);
      }
    }
    return _latestChangesSS;
  }

  /**
   * Set the lastest changes StyleSheet. Does nothing if ss is null.
   */
  public void setLastestChangesStyleSheet (final StyleSheet ss)
  {
    // The given sheet is reparented to the map's sheet and renamed, then stored.
    if (ss == null) return;
    _latestChangesSS = ss;
    _latestChangesSS.setParent (this.getStyleSheet());
    _latestChangesSS.setName (GraphicalConceptMap.LATEST_CHANGES_STYLESHEET_KEY);
    put (GraphicalConceptMap.LATEST_CHANGES_STYLESHEET_KEY, _latestChangesSS);
  }

///////////////////////////////////////
// Overridden GraphicalData methods //
///////////////////////////////////////
  public void updateTransients()
      throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
  {
    super.updateTransients();
    try
    {
      // Fields missing from the hashtable become -1, the unset value, and that includes the zoom
      // factor.
      Integer iXPos;
      if (null == (iXPos = (Integer)this.get (VIEWPORT_X_POS_KEY) ))
      {
        this._viewportXPos = -1;
      }
      else
      {
        this._viewportXPos = iXPos.intValue();
      }

      Integer iYPos;
      if (null == (iYPos = (Integer)this.get (VIEWPORT_Y_POS_KEY) ))
      {
        this._viewportYPos = -1;
      }
      else
      {
        this._viewportYPos = iYPos.intValue();
      }

      Integer iWidth;
      if (null == (iWidth = (Integer)this.get (VIEWPORT_WIDTH_KEY) ))
      {
        this._viewportWidth = -1;
      }
      else
      {
        this._viewportWidth = iWidth.intValue();
      }

      Integer iHeight;
      if (null == (iHeight = (Integer)this.get (VIEWPORT_HEIGHT_KEY) ))
      {
        this._viewportHeight = -1;
      }
      else
      {
        this._viewportHeight = iHeight.intValue();
      }

      Float fZoom;
      if (null == (fZoom = (Float)this.get (ZOOM_FACTOR_KEY) ))
      {
        this._zoomFactor = -1;
      }
      else
      {
        this._zoomFactor = fZoom.floatValue();
      }

      Integer iCanvasWidth;
      if (null == (iCanvasWidth = (Integer)this.get (CANVAS_WIDTH_KEY) ))
      {
        this._canvasWidth = -1;
      }
      else
      {
        this._canvasWidth = iCanvasWidth.intValue();
      }

      Integer iCanvasHeight;
      if (null == (iCanvasHeight = (Integer)this.get (CANVAS_HEIGHT_KEY) ))
      {
        this._canvasHeight = -1;
      }
      else
      {
        this._canvasHeight = iCanvasHeight.intValue();
      }
      this._StyleSheetGroups = (ExtVector)this.get (STYLESHEET_GROUPS_KEY);
      this._defaultNamedSS = (StyleSheet)this.get (DEFAULT_NAMED_STYLESHEET_KEY);
      // A missing latest-changes sheet is created but not stored here; updateHashtable writes it.
      this._latestChangesSS = (StyleSheet)this.get (LATEST_CHANGES_STYLESHEET_KEY);
      if (_latestChangesSS == null)
      {
        _latestChangesSS = new StyleSheet();
        _latestChangesSS.setName (GraphicalConceptMap.LATEST_CHANGES_STYLESHEET_KEY);
        _latestChangesSS.setParent (this.getStyleSheet());
      }
      this._drawOrder = (ExtVector)this.get (DRAW_ORDER_KEY);
      // A missing draw order is rebuilt, which needs the concept map reference to be set.
      if (this._drawOrder == null) this.computeDrawOrder();
      return;
    } catch (final ClassCastException shouldNotHappen)
      {
        // A stored value of the wrong type, such as a Float where an Integer is expected, is
        // reported as an incompatible version.
        throw new IncompatibleVersionXcp();
      }
  }

  /**
   * Writes the transient fields back into the hashtable, removing the keys of
   * fields that are unset.
   */
  public void updateHashtable()
  {
    super.updateHashtable();
    // Negative values mean unset and remove the key, so a later updateTransients reads them back
    // as -1. Style sheet groups and the draw order are not written here; addStyleSheetGroup and
    // computeDrawOrder put them.
    if (this._viewportXPos >= 0)
    {
      this.put (VIEWPORT_X_POS_KEY, new Integer (this._viewportXPos));
    }
    else
    {
      this.remove (VIEWPORT_X_POS_KEY);
    }

    if (this._viewportYPos >= 0)
    {
      this.put (VIEWPORT_Y_POS_KEY, new Integer (this._viewportYPos));
    }
    else
    {
      this.remove (VIEWPORT_Y_POS_KEY);
    }

    if (this._viewportWidth >= 0)
    {
      this.put (VIEWPORT_WIDTH_KEY, new Integer (this._viewportWidth));
    }
    else
    {
      this.remove (VIEWPORT_WIDTH_KEY);
    }

    if (this._viewportHeight >= 0)
    {
      this.put (VIEWPORT_HEIGHT_KEY, new Integer (this._viewportHeight));
    }
    else
    {
      this.remove (VIEWPORT_HEIGHT_KEY);
    }

    if (this._zoomFactor >= 0)
    {
      this.put (ZOOM_FACTOR_KEY, new Float (this._zoomFactor));
    }
    else
    {
      this.remove (ZOOM_FACTOR_KEY);
    }

    if (this._canvasWidth >= 0)
    {
      this.put (CANVAS_WIDTH_KEY, new Integer (this._canvasWidth));
    }
    else
    {
      this.remove (CANVAS_WIDTH_KEY);
    }

    if (this._canvasHeight >= 0)
    {
      this.put (CANVAS_HEIGHT_KEY, new Integer (this._canvasHeight));
    }
    else
    {
      this.remove (CANVAS_HEIGHT_KEY);
    }

    if (this._defaultNamedSS != null)
    {
      this.put (DEFAULT_NAMED_STYLESHEET_KEY, this._defaultNamedSS);
    }
    else
    {
      this.remove (DEFAULT_NAMED_STYLESHEET_KEY);
    }

    if (this._latestChangesSS != null)
    {
      this.put (LATEST_CHANGES_STYLESHEET_KEY, this._latestChangesSS);
    }
    else
    {
      this.remove (LATEST_CHANGES_STYLESHEET_KEY);
    }

    return;
  }

  /**
   * Replaces ExtImageIcon values by ExtIcon ones in the map's style sheets, its style
   * sheet groups and the style sheets of its entities; entity style sheets also lose
   * their own keys that are neither internal nor belong to the entity's class.
   */
  public void prepareImages()
  {
    try
    {
      // Each key is looked up in the sheet that actually holds it, possibly an ancestor, and
      // converted there. Inherited images are thus replaced in their owning sheet.
      StyleSheet ss = this.getStyleSheet();
      StyleSheet tSS = null;
      String key;
      Object obj;
      if (ss != null)
      {
        for (Enumeration e = ss.getAllKeys(); e.hasMoreElements(); )
        {
          key = (String)e.nextElement();
          tSS = ss.getStyleSheetContainingKey (key);
          obj = tSS.get (key);
          if (obj instanceof ExtImageIcon)
          {
            ((ExtImageIcon)obj).getImage().flush();
            // The old image is flushed and replaced by an ExtIcon built from the same bytes.
            obj = new ExtIcon(((ExtImageIcon)obj).getBytes());
            tSS.put (key, obj); //insert icon to proper ss
          }
          //perform operations to encourage icon computation
          if (obj instanceof ExtIcon)
          {
            ((ExtIcon)obj).getIconHeight();
          }
        }
      }
      tSS = (StyleSheet)this._defaultNamedSS;
      if (tSS != null)
      {
        for (Enumeration e = tSS.getAllKeys(); e.hasMoreElements(); )
        {
          key = (String)e.nextElement();
          StyleSheet ss1 = tSS.getStyleSheetContainingKey (key);
          obj = ss1.get (key);
          if (obj instanceof ExtImageIcon)
          {
            ((ExtImageIcon)obj).getImage().flush();
            obj = new ExtIcon(((ExtImageIcon)obj).getBytes());
            ss1.put (key, obj); //insert icon to proper ss
          }
          //perform operations to encourage icon computation
          if (obj instanceof ExtIcon)
          {
            ((ExtIcon)obj).getIconHeight();
          }
        }
      }
      if (this._StyleSheetGroups != null)
      {
        StyleSheetGroup ssg;
        Enumeration enum1;
        Enumeration enum2;
        for (Enumeration e = this._StyleSheetGroups.elements(); e.hasMoreElements(); )
        {
          ssg = (StyleSheetGroup)e.nextElement();
          enum1 = ssg.getAllStyleSheets();
          while (enum1.hasMoreElements())
          {
            ss = (StyleSheet)enum1.nextElement();
            enum2 = ss.getAllKeys();
            while (enum2.hasMoreElements())
            {
              key = (String)enum2.nextElement();
              tSS = ss.getStyleSheetContainingKey (key);
              obj = tSS.get (key);
              if (obj instanceof ExtImageIcon)
              {
                ((ExtImageIcon)obj).getImage().flush();
                obj = new ExtIcon(((ExtImageIcon)obj).getBytes());
                tSS.put (key, obj); //insert icon to proper ss
              }
              //perform operations to encourage icon computation
              if (obj instanceof ExtIcon)
              {
                ((ExtIcon)obj).getIconHeight();
              }
            }
          }
        }
      }
      // Recomputes the draw order first.
      final Vector v = this.getDrawOrderListOfGEs();
      Enumeration e1 = v.elements();
      while (e1.hasMoreElements())
      {
        GraphicalEntity ge = (GraphicalEntity)e1.nextElement();
        StyleSheet ts = ge.getStyleSheet();
        if (ts != null)
        {
          for (Enumeration e = ts.getAllKeys(); e.hasMoreElements(); )
          {
            key = (String)e.nextElement();
            tSS = ts.getStyleSheetContainingKey (key);
            // Keys from a parent sheet, internal "_" keys, and keys prefixed by the entity's
            // lowercase class name plus "." are kept. Anything else held in the entity's own sheet
            // is removed. A GraphicalConnection keeps nlk.base.graphicalconnection. keys but loses
            // nlk.base.graphicalconceptmap.background.color.
            if ((tSS != ts) || (key.startsWith ("_")) || (key.toLowerCase().startsWith (ge.getClass().getName().toLowerCase() + ".")))
            {
              obj = tSS.get (key);
              if (obj instanceof ExtImageIcon)
              {
                System.out.println ("\n***>>>Converting ExtImageIcon to ExtIcon. 4\n");
                ((ExtImageIcon)obj).getImage().flush();
                obj = new ExtIcon(((ExtImageIcon)obj).getBytes());
                tSS.put (key, obj); //insert icon to proper ss
              }
              //perform operations to encourage icon computation
              if (obj instanceof ExtIcon)
              {
                ((ExtIcon)obj).getIconHeight();
              }
            }
            else
            {
              ts.remove (key);
            }
          }
        }
      }
    }
    catch (final Exception e)
    {
      // Any failure stops the remaining conversions; what was converted so far stays.
      e.printStackTrace();
    }
  }

  public String[] getStyleSheetKeys()
  {
    return _styleSheetKeys;
  }

  /**
   * -1 marks a value as unset; updateHashtable then drops its key.
   */
  private transient int _viewportXPos = -1;
  private transient int _viewportYPos = -1;
  private transient int _viewportWidth = -1;
  private transient int _viewportHeight = -1;
  private transient float _zoomFactor = -1;
  private transient int _canvasWidth = -1;
  private transient int _canvasHeight = -1;
  private transient ExtVector _StyleSheetGroups = null;
  private transient StyleSheet _defaultNamedSS = null;
  private transient StyleSheet _latestChangesSS = null;
  private transient ExtVector _drawOrder = null;

  // Hashtable keys of the persisted fields.
  private final static String VIEWPORT_X_POS_KEY = "_viewportXPos";
  private final static String VIEWPORT_Y_POS_KEY = "_viewportYPos";
  private final static String VIEWPORT_WIDTH_KEY = "_viewportWidth";
  private final static String VIEWPORT_HEIGHT_KEY = "_viewportHeight";
  private final static String ZOOM_FACTOR_KEY = "_zoomFactor";
  private final static String CANVAS_WIDTH_KEY = "_canvasWidth";
  private final static String CANVAS_HEIGHT_KEY = "_canvasHeight";
  private final static String STYLESHEET_GROUPS_KEY = "_StyleSheetGroups";
  private final static String DEFAULT_NAMED_STYLESHEET_KEY = "_DefaultNamedStyleSheet";
  private final static String LATEST_CHANGES_STYLESHEET_KEY = "_LatestChanges_";
  private final static String DRAW_ORDER_KEY = "_DrawOrder";

  private final static int TRANSIENT_VARIABLE_COUNT = 8;

  //////// Stylesheet fields ///////////////
  /**
   * Points to a color.
   */
  public static final String CONCEPTMAP_BACKGROUND_COLOR = "nlk.base.graphicalconceptmap.background.color";
  public static final String CONCEPTMAP_BACKGROUND_BITMAP = "nlk.base.graphicalconceptmap.background.bitmap";
  public static final String CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE = "nlk.base.graphicalconceptmap.background.bitmap.draw_mode";
  public static final String CONCEPTMAP_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT = "nlk.base.graphicalconceptmap.background.bitmap.horizontal_alignment";
  public static final String CONCEPTMAP_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT = "nlk.base.graphicalconceptmap.background.bitmap.vertical_alignment";
  public static final String CONCEPTMAP_BACKGROUND_BITMAP_X1 = "nlk.base.graphicalconceptmap.background.bitmap.x1";
  public static final String CONCEPTMAP_BACKGROUND_BITMAP_Y1 = "nlk.base.graphicalconceptmap.background.bitmap.y1";
  public static final String CONCEPTMAP_BACKGROUND_BITMAP_X2 = "nlk.base.graphicalconceptmap.background.bitmap.x2";
  public static final String CONCEPTMAP_BACKGROUND_BITMAP_Y2 = "nlk.base.graphicalconceptmap.background.bitmap.y2";
  public static final String CONCEPTMAP_RESOURCEICON_PREFACE = "nlk.base.graphicalconceptmap.resourceicon.";
  public static final String CONCEPTMAP_MIMETYPE_RESOURCEICON_PREFACE = "nlk.base.graphicalconceptmap.mimetype_resourceicon.";
  //The style sheet keys that this object uses.
  protected static String _styleSheetKeys[] = {CONCEPTMAP_BACKGROUND_COLOR,
                                              CONCEPTMAP_BACKGROUND_BITMAP,
                                              CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE,
                                              CONCEPTMAP_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT,
                                              CONCEPTMAP_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT,
                                              CONCEPTMAP_BACKGROUND_BITMAP_X1,
                                              CONCEPTMAP_BACKGROUND_BITMAP_Y1,
                                              CONCEPTMAP_BACKGROUND_BITMAP_X2,
                                              CONCEPTMAP_BACKGROUND_BITMAP_Y2
                                              };

  public static final Font _defaultHeaderFont = new Font ("Verdana", Font.PLAIN, 12);

private static final long serialVersionUID = 5654062626315730421L;
}
