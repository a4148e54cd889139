package nlk.util;

import core.base.Core;
import core.base.CoreCnt;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapKeyTypedEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;

/**
 * Draws the GraphicalConceptMap of a concept map, holds its selection and edits it. The methods
 * that change the map are called by the handlers of nlk.cmap.CMapViewerMod for the events of
 * nlk.event.cmap; once setCore has given it a Core, the component turns the user's gestures into
 * those events, so that every module sees them:
 * <ul>
 * <li>a click selects an entity (shift adds to the selection), a right click opens the popup of
 * what is selected, a drag moves the selected nodes;</li>
 * <li>a double click on a node edits its label in place, on the background adds a concept there;</li>
 * <li>a press on the mini bar above a selected node starts a connection, which ends on another
 * node, or on the background with a new concept; concepts are joined through a linking phrase;</li>
 * <li>the Delete key deletes the selection; every key posts CMapKeyPressedEvt and
 * CMapKeyTypedEvt; a drop posts CMapDroppedObjectEvt.</li>
 * </ul>
 * Without a Core the component only shows its map.
 */
public class CMapComponent extends CoreCnt
{
    /** The label of a new node. */
    public static final String NEW_LABEL = "????";

    /** The trans key of a ResourceInfo whose map has changes not saved yet. */
    public static final String MAP_MODIFIED = "MAP_MODIFIED";

    /** The key of a node's comment, shown in a PostItNote. */
    public static final String COMMENT_DISPLAY = "COMMENT_DISPLAY";

    /** The key of the Vector of ResourceLinks of a node, listed by its resource menu. */
    public static final String RESOURCE_LINKS = "_resourceLinks";

    private static final int MINI_BAR_WIDTH = 20, MINI_BAR_HEIGHT = 8, MARGIN = 50;

    /** What copySelected copied: the graphical entities. */
    private static Vector _clipboard = new Vector();

    protected GraphicalConceptMap _gcm;

    protected DrawingContext _dc = new DrawingContext();

    /** The selected graphical entities, in the order they were selected. */
    protected Vector _selected = new Vector();

    protected Core _core;

    protected Module _module;

    /** The drawing laid over the map (DrawingUpdateEvent), or null. */
    protected Object _drawing;

    /** The in-place editor of a label, the node it edits and the label it had. */
    private JTextArea _editor;
    private GraphicalNode _editNode;
    private String _editOldLabel;

    /** A connection being drawn: from the node, to the point, answering the event. */
    private GraphicalNode _connectFrom;
    private Point _connectTo;
    private CMapStartNewConnectionEvt _connectEvt;

    /** Told of the resource link chosen from the menu of a node's links. */
    private ActionListener _linkListener;

    /** Where a press began, in map coordinates, and whether the mouse was dragged since. */
    private Point _pressPoint;
    private boolean _dragged;

    public CMapComponent(GraphicalConceptMap gcm)
    {
        _gcm = gcm;
        _gcm.getDrawOrderListOfGEs(_dc, true);
        setOpaque(true);
        setFocusable(true);
        MouseAdapter mouse = new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    requestFocusInWindow();
                    pressed(e);
                }

                public void mouseDragged(MouseEvent e)
                {
                    dragged(e);
                }

                public void mouseReleased(MouseEvent e)
                {
                    released(e);
                }

                public void mouseClicked(MouseEvent e)
                {
                    clicked(e);
                }
            };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    keyEvt(new CMapKeyPressedEvt(_module), e);
                    if (e.getKeyCode() == KeyEvent.VK_DELETE && isEditable())
                        post(new CMapDeleteSelectedEntitiesEvt(_module));
                }

                public void keyTyped(KeyEvent e)
                {
                    keyEvt(new CMapKeyTypedEvt(_module), e);
                }
            });
        if (!GraphicsEnvironment.isHeadless())
            new DropTarget(this, new DropTargetAdapter()
            {
                public void dragOver(DropTargetDragEvent e)
                {
                    int action = CMapListener.getDropAction(e);
                    e.acceptDrag(action == DnDConstants.ACTION_NONE ? DnDConstants.ACTION_COPY : action);
                }

                public void drop(DropTargetDropEvent e)
                {
                    dropped(e);
                }
            });
    }

    /**
     * Lets the component post the events of the user's gestures.
     *
     * @param module the module the events come from
     */
    public void setCore(Core core, Module module)
    {
        _core = core;
        _module = module;
    }

    public Core getCore()
    {
        return _core;
    }

    public GraphicalConceptMap getGraphicalConceptMapRef()
    {
        return _gcm;
    }

    /**
     * Shows another map, as CMapReplaceVisibleMapEvt asks: its graphical representation, or a new
     * one where it has none.
     */
    public void replaceMap(ConceptMap cmap)
    {
        stopTextEdit(false);
        GraphicalEntity ge = cmap.getSelectedGraphicalRepRef();
        _gcm = ge instanceof GraphicalConceptMap ? (GraphicalConceptMap)ge : new GraphicalConceptMap(cmap);
        _selected.removeAllElements();
        _dc = new DrawingContext();
        redrawMap();
    }

    public DrawingContext getDrawingContext()
    {
        return _dc;
    }

    /**
     * The window that holds the component, or null.
     */
    public CoreWnd getContainingCoreWnd()
    {
        Window w = SwingUtilities.getWindowAncestor(this);
        return w instanceof CoreWnd ? (CoreWnd)w : null;
    }

    public double getScaleFactor()
    {
        float zoom = _gcm.getZoomFactor();
        return zoom > 0 ? zoom : 1.0;
    }

    /**
     * The map point shown at the top left corner of the component.
     */
    protected Point getMapOrigin()
    {
        return new Point(0, 0);
    }

    public Point ComponentToMap(Point p)
    {
        double scale = getScaleFactor();
        Point o = getMapOrigin();
        return new Point((int)(p.x / scale) + o.x, (int)(p.y / scale) + o.y);
    }

    public Point MapToComponent(Point p)
    {
        double scale = getScaleFactor();
        Point o = getMapOrigin();
        return new Point((int)((p.x - o.x) * scale), (int)((p.y - o.y) * scale));
    }

    /**
     * Whether the user's gestures edit the map: once the component has a Core.
     */
    public boolean isEditable()
    {
        return _core != null;
    }

    /**
     * All the graphical entities of the map, in draw order.
     */
    public Enumeration getGraphicalEntities()
    {
        return ((Vector)_gcm.getDrawOrderListOfGEs(_dc, true).clone()).elements();
    }

    /**
     * The entity drawn on top at the map point, or the GraphicalConceptMap where there is none.
     */
    public GraphicalEntity getEntityAt(Point mapPoint)
    {
        Vector ges = _gcm.getDrawOrderListOfGEs(_dc, false);
        for (int i = ges.size() - 1; i >= 0; i--)
        {
            GraphicalEntity ge = (GraphicalEntity)ges.elementAt(i);
            if (ge instanceof GraphicalNode && ge.getBounds(_dc).contains(mapPoint))
                return ge;
        }
        for (int i = ges.size() - 1; i >= 0; i--)
        {
            GraphicalEntity ge = (GraphicalEntity)ges.elementAt(i);
            if (ge instanceof GraphicalConnection
                && lineOf((GraphicalConnection)ge).ptSegDist(mapPoint) < 4)
                return ge;
        }
        return _gcm;
    }

    private Line2D lineOf(GraphicalConnection gc)
    {
        Rectangle a = gc.getFirstGraphicalNodeRef().getBounds(_dc);
        Rectangle b = gc.getSecondGraphicalNodeRef().getBounds(_dc);
        return new Line2D.Double(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY());
    }

    //
    // Selection
    //

    public Enumeration getSelectedGraphicalEntitys()
    {
        return ((Vector)_selected.clone()).elements();
    }

    public void selectGraphicalEntity(GraphicalEntity ge)
    {
        if (ge != null && ge != _gcm && !_selected.contains(ge))
            _selected.addElement(ge);
        repaint();
    }

    public void deselectGraphicalEntity(GraphicalEntity ge)
    {
        _selected.removeElement(ge);
        repaint();
    }

    /**
     * @param actionId the action the selection belongs to; may be null
     */
    public void selectAllGraphicalEntities(Object actionId)
    {
        for (Enumeration e = getGraphicalEntities(); e.hasMoreElements(); )
            selectGraphicalEntity((GraphicalEntity)e.nextElement());
    }

    public void deselectAllGraphicalEntities()
    {
        _selected.removeAllElements();
        repaint();
    }

    //
    // Changes of the map
    //

    /**
     * Adds a graphical concept, linking phrase or connection, with its entity, to the map; a
     * transient one is shown but not stored with the map.
     */
    public void addGraphicalEntity(GraphicalEntity ge, boolean isTransient) throws Exception
    {
        ConceptMap cm = _gcm.getConceptMapRef();
        Entity e = ge.getEntityRef();
        if (isTransient)
            cm.addTransientEntityRef(e);
        else if (ge instanceof GraphicalConcept)
            cm.addConceptRef((Concept)e);
        else if (ge instanceof GraphicalLinkingPhrase)
            cm.addLinkingPhraseRef((LinkingPhrase)e);
        else if (ge instanceof GraphicalConnection)
        {
            Connection c = (Connection)e;
            c.getFirstNodeRef().addOutgoingConnectionRef(c);
            c.getSecondNodeRef().addIncomingConnectionRef(c);
            cm.addConnectionRef(c);
        }
        e.addGraphicalRepRef(_gcm, ge);
        mapChanged();
    }

    /**
     * Deletes a node with its connections, or a connection, from the map.
     */
    public void deleteGraphicalEntity(GraphicalEntity ge) throws Exception
    {
        ConceptMap cm = _gcm.getConceptMapRef();
        if (ge instanceof GraphicalConnection)
        {
            Connection c = ((GraphicalConnection)ge).getConnectionRef();
            c.getFirstNodeRef().removeOutgoingConnection(c.getId());
            c.getSecondNodeRef().removeIncomingConnection(c.getId());
            cm.removeConnection(c.getId());
        }
        else if (ge instanceof GraphicalNode)
        {
            Node n = ((GraphicalNode)ge).getNodeRef();
            Vector conns = new Vector();
            for (Enumeration e = n.getIncomingConnectionRefs(); e.hasMoreElements(); )
                conns.add(e.nextElement());
            for (Enumeration e = n.getOutgoingConnectionRefs(); e.hasMoreElements(); )
                conns.add(e.nextElement());
            for (int i = 0; i < conns.size(); i++)
                deleteGraphicalEntity(((Connection)conns.elementAt(i)).getGraphicalRepRef(_gcm.getId()));
            if (n instanceof Concept)
                cm.removeConcept(n.getId());
            else
                cm.removeLinkingPhrase(n.getId());
        }
        _gcm.remove(ge.getId());
        _selected.removeElement(ge);
        mapChanged();
    }

    public void setNodeLabel(GraphicalNode gn, String label)
    {
        gn.getNodeRef().setLabel(label);
        mapChanged();
    }

    /**
     * Moves the center of the node to x, y.
     */
    public void moveNode(GraphicalNode gn, int x, int y) throws Exception
    {
        gn.setX(x);
        gn.setY(y);
        mapChanged();
    }

    /**
     * Makes the connection run the other way: a new connection, with the same styles, takes its
     * place.
     */
    public void reverseConnection(GraphicalConnection gc) throws Exception
    {
        Connection c = gc.getConnectionRef();
        GraphicalConnection reversed = new GraphicalConnection(new Connection(c.getSecondNodeRef(),
                                                                              c.getFirstNodeRef()));
        reversed.setStyleSheet(gc.getStyleSheet());
        reversed.setFirstGraphicalNodeRef(gc.getSecondGraphicalNodeRef());
        reversed.setSecondGraphicalNodeRef(gc.getFirstGraphicalNodeRef());
        boolean selected = _selected.contains(gc);
        deleteGraphicalEntity(gc);
        addGraphicalEntity(reversed, false);
        if (selected)
            selectGraphicalEntity(reversed);
    }

    /**
     * Copies the selection to the clipboard of the maps.
     */
    public void copySelected()
    {
        _clipboard = (Vector)_selected.clone();
    }

    public static boolean hasClipboard()
    {
        return !_clipboard.isEmpty();
    }

    /**
     * Pastes copies of the clipboard's nodes, and of the connections between them, into the map
     * and selects them; on the map they came from, 20 points lower and to the right.
     */
    public void paste() throws Exception
    {
        paste(_clipboard, null);
    }

    /**
     * Pastes copies of the nodes among the entities, and of the connections between them, as
     * paste() does; where at is a point of the map, the first node goes there and the others
     * keep their places around it.
     */
    public void paste(Vector clip, Point at) throws Exception
    {
        Hashtable copies = new Hashtable();
        Vector pasted = new Vector();
        int dx = 0, dy = 0;
        for (int i = 0; i < clip.size(); i++)
        {
            if (!(clip.elementAt(i) instanceof GraphicalNode))
                continue;
            GraphicalNode gn = (GraphicalNode)clip.elementAt(i);
            Node n = gn.getNodeRef();
            GraphicalNode copy = gn instanceof GraphicalConcept
                ? (GraphicalNode)new GraphicalConcept(new Concept(n.getLabel()))
                : new GraphicalLinkingPhrase(new LinkingPhrase(n.getLabel()));
            copyAttributes(n, copy.getNodeRef());
            copy.setStyleSheet(gn.getStyleSheet());
            if (at != null && pasted.isEmpty())
            {
                dx = at.x - gn.getX();
                dy = at.y - gn.getY();
            }
            int offset = at == null && gn.getGraphicalContainerRef() == _gcm ? 20 : 0;
            copy.setX(gn.getX() + offset + dx);
            copy.setY(gn.getY() + offset + dy);
            addGraphicalEntity(copy, false);
            copies.put(gn, copy);
            pasted.add(copy);
        }
        for (int i = 0; i < clip.size(); i++)
        {
            if (!(clip.elementAt(i) instanceof GraphicalConnection))
                continue;
            GraphicalConnection gc = (GraphicalConnection)clip.elementAt(i);
            GraphicalNode a = (GraphicalNode)copies.get(gc.getFirstGraphicalNodeRef());
            GraphicalNode b = (GraphicalNode)copies.get(gc.getSecondGraphicalNodeRef());
            if (a != null && b != null)
            {
                GraphicalConnection copy = connect(a, b);
                copy.setStyleSheet(gc.getStyleSheet());
                addGraphicalEntity(copy, false);
                pasted.add(copy);
            }
        }
        _selected = pasted;
        repaint();
    }

    /**
     * The attributes that modules put on a node (its keys beyond the default ones).
     */
    private static void copyAttributes(Node from, Node to)
    {
        Vector defaults = from.getDefaultKeys();
        for (Enumeration e = from.getKeys(); e.hasMoreElements(); )
        {
            String key = (String)e.nextElement();
            if (!defaults.contains(key))
                to.put(key, from.get(key));
        }
    }

    /**
     * A new graphical connection from a to b, not yet in the map.
     */
    public static GraphicalConnection connect(GraphicalNode a, GraphicalNode b) throws Exception
    {
        GraphicalConnection gc = new GraphicalConnection(new Connection(a.getNodeRef(), b.getNodeRef()));
        gc.setFirstGraphicalNodeRef(a);
        gc.setSecondGraphicalNodeRef(b);
        return gc;
    }

    /**
     * Scrolls the view so that the map point is at its center.
     */
    public void centerViewPort(int x, int y)
    {
        if (!(getParent() instanceof JViewport))
            return;
        JViewport vp = (JViewport)getParent();
        Point p = MapToComponent(new Point(x, y));
        Dimension ext = vp.getExtentSize();
        Dimension size = getPreferredSize();
        vp.setViewPosition(new Point(Math.max(0, Math.min(p.x - ext.width / 2, size.width - ext.width)),
                                     Math.max(0, Math.min(p.y - ext.height / 2, size.height - ext.height))));
    }

    /**
     * Lays a drawing over the map: an Image or an ImageIcon, or null for none.
     */
    public void setDrawing(Object drawing)
    {
        _drawing = drawing;
        repaint();
    }

    /**
     * Computes the drawing of the whole map again and repaints it.
     */
    public void redrawMap()
    {
        _gcm.clearComputedData(_dc);
        _gcm.getDrawOrderListOfGEs(_dc, true);
        revalidate();
        repaint();
    }

    /**
     * Marks the map as changed since it was saved and draws it again.
     */
    public void mapChanged()
    {
        ResourceInfo ri = _gcm.getConceptMapRef().getResourceInfoRef();
        if (ri != null)
            ri.putTrans(MAP_MODIFIED, new Integer(1));
        redrawMap();
    }

    public boolean isModified()
    {
        ResourceInfo ri = _gcm.getConceptMapRef().getResourceInfoRef();
        return ri != null && new Integer(1).equals(ri.getTrans(MAP_MODIFIED));
    }

    //
    // Drawing
    //

    public Dimension getPreferredSize()
    {
        Rectangle2D content = _gcm.getMapContentBounds2D(_dc);
        double w = Math.max(_gcm.getCanvasWidth(), content == null ? 0 : content.getMaxX() + MARGIN);
        double h = Math.max(_gcm.getCanvasHeight(), content == null ? 0 : content.getMaxY() + MARGIN);
        double scale = getScaleFactor();
        return new Dimension((int)(Math.max(w, 400) * scale), (int)(Math.max(h, 300) * scale));
    }

    /**
     * Draws the map; the drawing context is held meanwhile, as a paint off the event thread (into
     * an image) may come at the same time.
     */
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setColor(Color.white);
        g2.fill(g2.getClipBounds() == null ? new Rectangle(getSize()) : g2.getClipBounds());
        double scale = getScaleFactor();
        g2.scale(scale, scale);
        g2.translate(-getMapOrigin().x, -getMapOrigin().y);
        synchronized (_dc)
        {
            _dc.graphics = g2;
            _dc.imgObserver = this;
            _gcm.drawEntity(_dc);
            paintOver(g2);
            _dc.graphics = null;
        }
        g2.dispose();
    }

    /**
     * Draws the selection, the mini bar of a single selected node, a connection being drawn and
     * the drawing laid over the map.
     */
    protected void paintOver(Graphics2D g)
    {
        g.setColor(new Color(51, 102, 255));
        g.setStroke(new BasicStroke(2));
        for (int i = 0; i < _selected.size(); i++)
        {
            GraphicalEntity ge = (GraphicalEntity)_selected.elementAt(i);
            Rectangle r = ge.getBounds(_dc);
            if (ge instanceof GraphicalConnection)
                g.draw(lineOf((GraphicalConnection)ge));
            else if (r != null)
                g.drawRect(r.x - 3, r.y - 3, r.width + 6, r.height + 6);
        }
        Rectangle bar = getMiniBar();
        if (bar != null)
            g.fill(bar);
        if (_connectFrom != null && _connectTo != null)
        {
            Rectangle r = _connectFrom.getBounds(_dc);
            g.drawLine((int)r.getCenterX(), (int)r.getCenterY(), _connectTo.x, _connectTo.y);
        }
        g.setColor(Color.gray);
        for (Enumeration e = getGraphicalEntities(); e.hasMoreElements(); )
        {
            Rectangle marker = getLinkMarker((GraphicalEntity)e.nextElement());
            if (marker != null)
                g.fill(marker);
        }
        Image img = _drawing instanceof ImageIcon ? ((ImageIcon)_drawing).getImage()
            : _drawing instanceof Image ? (Image)_drawing : null;
        if (img != null)
            g.drawImage(img, 0, 0, this);
    }

    /**
     * The mini bar above the one selected node, in map coordinates, or null.
     */
    protected Rectangle getMiniBar()
    {
        if (!isEditable() || _selected.size() != 1 || !(_selected.elementAt(0) instanceof GraphicalNode))
            return null;
        Rectangle r = ((GraphicalNode)_selected.elementAt(0)).getBounds(_dc);
        return new Rectangle((int)r.getCenterX() - MINI_BAR_WIDTH / 2, r.y - MINI_BAR_HEIGHT - 4,
                             MINI_BAR_WIDTH, MINI_BAR_HEIGHT);
    }

    //
    // Gestures
    //

    /**
     * Posts an event about this component; false where there is no Core or a handler failed.
     */
    public boolean post(ModuleEvt evt)
    {
        if (_core == null)
            return false;
        if (evt instanceof CMapEvt && ((CMapEvt)evt)._cmapComp == null)
            ((CMapEvt)evt)._cmapComp = this;
        try
        {
            _core.postModuleEvt(evt);
            return true;
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
            return false;
        }
    }

    private boolean post(CMapEvt evt, GraphicalEntity ge)
    {
        evt._ge = ge;
        return post(evt);
    }

    private void keyEvt(CMapEvt evt, KeyEvent e)
    {
        if (evt instanceof CMapKeyPressedEvt)
            ((CMapKeyPressedEvt)evt)._kevt = e;
        else
            ((CMapKeyTypedEvt)evt)._kevt = e;
        post(evt, _editNode);
    }

    private void pressed(MouseEvent e)
    {
        stopTextEdit(true);
        _pressPoint = ComponentToMap(e.getPoint());
        _dragged = false;
        for (Enumeration en = getGraphicalEntities(); en.hasMoreElements() && _linkListener != null; )
        {
            GraphicalEntity ge = (GraphicalEntity)en.nextElement();
            Rectangle marker = getLinkMarker(ge);
            if (marker != null && marker.contains(_pressPoint))
            {
                showResourceLinks((GraphicalNode)ge, e.getPoint(), _linkListener);
                return;
            }
        }
        if (!isEditable())
            return;
        Rectangle bar = getMiniBar();
        if (bar != null && bar.contains(_pressPoint) && SwingUtilities.isLeftMouseButton(e))
        {
            GraphicalNode gn = (GraphicalNode)_selected.elementAt(0);
            CMapMousePressedMiniBarEvt mbe = new CMapMousePressedMiniBarEvt(_module);
            mbe._mevt = e;
            post(mbe, gn);
            _connectFrom = gn;
            return;
        }
        GraphicalEntity ge = getEntityAt(_pressPoint);
        if (ge == _gcm)
        {
            if (!e.isShiftDown())
                deselectAll();
        }
        else if (!_selected.contains(ge))
        {
            if (!e.isShiftDown())
                deselectAll();
            post(new CMapSelectEntityEvt(_module), ge);
        }
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
            showPopup(e.getPoint());
    }

    /**
     * Posts CMapDeselectEntityEvt for each selected entity.
     */
    private void deselectAll()
    {
        Vector was = (Vector)_selected.clone();
        for (int i = 0; i < was.size(); i++)
            post(new CMapDeselectEntityEvt(_module), (GraphicalEntity)was.elementAt(i));
    }

    private void dragged(MouseEvent e)
    {
        if (!isEditable() || _pressPoint == null || !SwingUtilities.isLeftMouseButton(e))
            return;
        Point p = ComponentToMap(e.getPoint());
        if (_connectFrom != null)
            _connectTo = p;
        else
        {
            for (int i = 0; i < _selected.size(); i++)
                ((GraphicalEntity)_selected.elementAt(i)).moveBy(_dc, p.x - _pressPoint.x,
                                                                  p.y - _pressPoint.y);
            _pressPoint = p;
            _dragged |= !_selected.isEmpty();
        }
        revalidate();
        repaint();
    }

    private void released(MouseEvent e)
    {
        if (_connectFrom != null && _connectTo != null)
            endConnection(_connectTo);
        else if (_dragged)
        {
            mapChanged();
            for (int i = 0; i < _selected.size(); i++)
                post(new CMapEntityLocationModifiedEvt(_module), (GraphicalEntity)_selected.elementAt(i));
        }
        _connectFrom = null;
        _connectTo = null;
        _dragged = false;
        repaint();
    }

    private void clicked(MouseEvent e)
    {
        if (!isEditable() || e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e))
            return;
        Point p = ComponentToMap(e.getPoint());
        GraphicalEntity ge = getEntityAt(p);
        if (ge instanceof GraphicalNode)
            post(new CMapStartTextEditNodeEvt(_module), ge);
        else if (ge == _gcm)
        {
            GraphicalNode gc = newNode(true, p);
            deselectAll();
            if (post(new CMapAddConceptEvt(_module), gc))
                post(new CMapStartTextEditNodeEvt(_module), gc);
        }
    }

    /**
     * A new graphical concept or linking phrase labelled NEW_LABEL, centered at p, not yet in the
     * map.
     */
    private GraphicalNode newNode(boolean concept, Point p)
    {
        GraphicalNode gn = concept ? (GraphicalNode)new GraphicalConcept(new Concept(NEW_LABEL))
            : new GraphicalLinkingPhrase(new LinkingPhrase(NEW_LABEL));
        gn.moveBy(_dc, Math.max(0, p.x), Math.max(0, p.y));
        return gn;
    }

    /**
     * Starts a connection from the node of the event, as CMapStartNewConnectionEvt asks; the
     * user ends it with the mouse, and CMapStopNewConnectionEvt answers the event.
     */
    public void startNewConnection(CMapStartNewConnectionEvt evt)
    {
        _connectEvt = evt;
        _connectFrom = (GraphicalNode)evt._ge;
        _connectTo = evt._pt;
        repaint();
    }

    /**
     * Joins the node the connection started from to the node at p, or to a new concept there: two
     * concepts through a new linking phrase between them.
     */
    private void endConnection(Point p)
    {
        GraphicalEntity target = getEntityAt(p);
        GraphicalNode from = _connectFrom;
        GraphicalNode to = null;
        try
        {
            if (target == _gcm)
            {
                to = newNode(true, p);
                post(new CMapAddConceptEvt(_module), to);
            }
            else if (target instanceof GraphicalNode && target != from)
                to = (GraphicalNode)target;
            if (to != null)
            {
                GraphicalNode a = from;
                if (from instanceof GraphicalConcept && to instanceof GraphicalConcept)
                {
                    Rectangle r1 = from.getBounds(_dc), r2 = to.getBounds(_dc);
                    a = newNode(false, new Point((int)(r1.getCenterX() + r2.getCenterX()) / 2,
                                                 (int)(r1.getCenterY() + r2.getCenterY()) / 2));
                    post(new CMapAddLinkingPhraseEvt(_module), a);
                    post(new CMapAddConnectionEvt(_module), connect(from, a));
                }
                post(new CMapAddConnectionEvt(_module), connect(a, to));
            }
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
        if (_connectEvt != null)
        {
            CMapStopNewConnectionEvt stop = new CMapStopNewConnectionEvt(_module);
            stop.setOriginatingEvt(_connectEvt);
            _connectEvt = null;
            post(stop, to);
        }
    }

    private void showPopup(Point p)
    {
        String type = "CMapWndNoSelectionNoBackgroundPopup";
        if (_selected.size() > 1)
            type = "CMapWndMultipleEntitiesPopup";
        else if (_selected.size() == 1)
        {
            Object ge = _selected.elementAt(0);
            type = ge instanceof GraphicalConcept ? "CMapWndConceptPopup"
                : ge instanceof GraphicalLinkingPhrase ? "CMapWndLinkingPhrasePopup" : "CMapWndConnectionPopup";
        }
        _core.createPopup(getContainingCoreWnd(), this, type, this).show(this, p.x, p.y);
    }

    private void dropped(DropTargetDropEvent e)
    {
        e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        CMapDroppedObjectEvt evt = new CMapDroppedObjectEvt(_module, this, e);
        e.dropComplete(post(evt));
    }

    //
    // Editing a label in place
    //

    /**
     * Edits the label of the node in place; the label follows what is typed. Enter ends the edit
     * (shift+Enter breaks the line), Escape takes back the old label.
     */
    public void startTextEdit(GraphicalNode gn)
    {
        if (gn == _editNode)
            return;
        stopTextEdit(true);
        _editNode = gn;
        _editOldLabel = gn.getNodeLabel();
        _editor = new JTextArea(NEW_LABEL.equals(_editOldLabel) ? "" : _editOldLabel);
        _editor.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    editChanged();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    editChanged();
                }

                public void changedUpdate(DocumentEvent e)
                {
                }
            });
        _editor.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    keyEvt(new CMapKeyPressedEvt(_module), e);
                    if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isShiftDown())
                    {
                        e.consume();
                        stopTextEdit(true);
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                        stopTextEdit(false);
                    else if (e.getKeyCode() == KeyEvent.VK_ENTER)
                        _editor.insert("\n", _editor.getCaretPosition());
                }

                public void keyTyped(KeyEvent e)
                {
                    keyEvt(new CMapKeyTypedEvt(_module), e);
                }
            });
        setLayout(null);
        add(_editor);
        editChanged();
        _editor.requestFocusInWindow();
    }

    private void editChanged()
    {
        if (_editNode == null)
            return;
        _editNode.getNodeRef().setLabel(_editor.getText());
        Rectangle r = _editNode.getBounds(_dc);
        Point p = MapToComponent(r.getLocation());
        Point q = MapToComponent(new Point(r.x + r.width, r.y + r.height));
        _editor.setBounds(p.x, p.y, Math.max(q.x - p.x, 40), Math.max(q.y - p.y, 16));
        repaint();
    }

    /**
     * Ends the edit of a label: posts the new label with CMapModifyConceptTextEvt, or takes back
     * the old one, then posts CMapStopTextEditNodeEvt.
     */
    public void stopTextEdit(boolean keep)
    {
        GraphicalNode gn = _editNode;
        if (gn == null)
            return;
        String text = _editor.getText();
        _editNode = null;
        remove(_editor);
        gn.getNodeRef().setLabel(_editOldLabel);
        if (keep && text.length() > 0 && !text.equals(_editOldLabel))
        {
            CMapModifyConceptTextEvt mce = new CMapModifyConceptTextEvt(_module);
            mce._text = text;
            if (!post(mce, gn))
                setNodeLabel(gn, text);
        }
        post(new CMapStopTextEditNodeEvt(_module), gn);
        requestFocusInWindow();
        repaint();
    }

    //
    // Resource links and comments
    //

    /**
     * The resource links of a node: GraphicalResourceLinks of the map, listed under
     * RESOURCE_LINKS of the node.
     */
    public Vector getResourceLinks(GraphicalNode gn)
    {
        Vector links = (Vector)gn.getNodeRef().get(RESOURCE_LINKS);
        return links == null ? new Vector() : links;
    }

    /**
     * The mark under a node with resource links, which opens their menu, or null.
     */
    protected Rectangle getLinkMarker(GraphicalEntity ge)
    {
        if (!(ge instanceof GraphicalNode) || getResourceLinks((GraphicalNode)ge).isEmpty())
            return null;
        Rectangle r = ge.getBounds(_dc);
        return new Rectangle(r.x, r.y + r.height + 2, 12, 6);
    }

    /**
     * Sets who is told of the link chosen from the menu that the mark of a node opens; the source
     * of the ActionEvent is the CMapRLPopupMenuItem.
     */
    public void setResourceLinkListener(ActionListener l)
    {
        _linkListener = l;
    }

    /**
     * Shows the menu of the resource links of the node at p, a CMapRLPopupMenuItem each;
     * choosing one tells the listener. Returns false if the node has no links.
     */
    public boolean showResourceLinks(GraphicalNode gn, Point p, ActionListener l)
    {
        Vector links = getResourceLinks(gn);
        if (links.isEmpty())
            return false;
        final JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < links.size(); i++)
        {
            CMapRLPopupMenuItem item = new CMapRLPopupMenuItem((GraphicalResourceLink)links.elementAt(i), _dc);
            item.addActionListener(l);
            item.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        menu.setVisible(false);
                    }
                });
            menu.add(item);
        }
        menu.show(this, p.x, p.y);
        return true;
    }
}
