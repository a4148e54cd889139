package nlk.autolayout;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

import edu.cyverix.ds.graph.AutolayoutParameters;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

import nlk.base.DrawingContext;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.util.CMapComponent;

/**
 * Lays maps out. The item "Format/Autolayout" of a map window opens the AutolayoutDialog on the
 * window's map, this module being its caller: a layout is tried on the map, kept on OK, and the
 * nodes go back where they were on Cancel. An AutolayoutReqEvt lays its component's map out
 * after its parameters.
 * <p>
 * A hierarchy puts each node one level below the lowest node that connects to it (the selected
 * nodes on the top level if asked), in the order of their parents within a level, linking
 * phrases on levels of their own or halfway between the nodes they join; levels go down, or
 * from left to right. Springs pull connected nodes together and push all nodes apart. The nodes
 * laid out keep the top left corner of the room they took before, or of the map where that
 * lay outside it.</p>
 */
public class AutolayoutMod implements Module, ALDlgCaller
{
    private static final int PRIORITY = 18;

    protected Core _core;

    protected I18N _i18n = new I18N("nlk.autolayout.encodings.AutolayoutMod");

    /** The dialog open, the map it lays out and where the map's nodes were before it. */
    protected AutolayoutDialog _dialog;

    protected CMapComponent _cmc;

    protected Hashtable _origPositions;

    public void initialize(Core core) throws Exception
    {
        _core = core;
    }

    public void registerDSTypes() throws Exception
    {
    }

    public void registerPopupTypes() throws Exception
    {
    }

    public void addMenus() throws Exception
    {
        _core.addWndMenuItem(this, CMapWnd.getStaticWndType(), "Format/Autolayout",
                             new MenuItemParams(_i18n.getString("Autolayout"), 500));
    }

    public void addEvtHandlers() throws Exception
    {
        _core.registerForWndMenuItemEvt(this, CMapWnd.getStaticWndType(), "Format/Autolayout",
                                        new MenuItemChosenEvt(), this, "handleAutolayout", PRIORITY);
        _core.registerForModuleEvt(this, new AutolayoutReqEvt(), this, "handleAutolayoutReqEvt", PRIORITY);
    }

    public void addDSInstances() throws Exception
    {
    }

    public void getFromCore() throws Exception
    {
    }

    public void initCompleted()
    {
    }

    public boolean okToTerminate()
    {
        return true;
    }

    public void preliminaryCleanup() throws Exception
    {
    }

    public void finalCleanup()
    {
    }

    public String getName()
    {
        return "AutolayoutMod";
    }

    public String getVersion()
    {
        return "1.0";
    }

    public String getDescription()
    {
        return "Lays concept maps out";
    }

    public String getAuthorAddress()
    {
        return "";
    }

    //
    // Handlers
    //

    /**
     * Opens the AutolayoutDialog on the map of the window; returns when it is closed.
     */
    public void handleAutolayout(MenuItemChosenEvt evt)
    {
        _cmc = ((CMapWnd)evt.menuContainer).getCMapComponentInFocus();
        _origPositions = new Hashtable();
        for (Enumeration e = _cmc.getGraphicalEntities(); e.hasMoreElements(); )
        {
            Object ge = e.nextElement();
            if (ge instanceof GraphicalNode)
                _origPositions.put(ge, new Point(((GraphicalNode)ge).getX(), ((GraphicalNode)ge).getY()));
        }
        _dialog = new AutolayoutDialog(this);
        _dialog.setVisible(true);
        _dialog.dispose();
        _dialog = null;
    }

    public void handleAutolayoutReqEvt(AutolayoutReqEvt evt) throws Exception
    {
        layout(evt._cmapComp, evt._params);
        evt._cmapComp.mapChanged();
    }

    //
    // ALDlgCaller
    //

    public JFrame getParentFrame()
    {
        return _cmc.getContainingCoreWnd();
    }

    /**
     * Lays the map out after the parameters, from the layout it had before the dialog.
     */
    public void TryNewLayout(AutolayoutParameters params)
    {
        try
        {
            RestoreOrigLayout();
            layout(_cmc, params);
            _cmc.redrawMap();
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }

    public void okayed()
    {
        _cmc.mapChanged();
    }

    public void RestoreOrigLayout()
    {
        try
        {
            for (Enumeration e = _origPositions.keys(); e.hasMoreElements(); )
            {
                GraphicalNode gn = (GraphicalNode)e.nextElement();
                Point p = (Point)_origPositions.get(gn);
                gn.setX(p.x);
                gn.setY(p.y);
            }
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
        _cmc.redrawMap();
    }

    //
    // Layout
    //

    /**
     * Lays out the nodes of the map of the component, or its selected nodes, after the
     * parameters.
     */
    public static void layout(CMapComponent cmc, AutolayoutParameters params) throws Exception
    {
        DrawingContext dc = cmc.getDrawingContext();
        Vector selected = new Vector();
        for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements(); )
            selected.add(e.nextElement());
        Vector nodes = new Vector(), edges = new Vector();
        Rectangle before = null;
        for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements(); )
        {
            Object ge = e.nextElement();
            if (ge instanceof GraphicalNode && (!params._selectionOnly || selected.contains(ge)))
            {
                nodes.add(ge);
                Rectangle r = ((GraphicalNode)ge).getBounds(dc);
                before = before == null ? r : before.union(r);
            }
        }
        for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements(); )
        {
            Object ge = e.nextElement();
            if (ge instanceof GraphicalConnection)
            {
                GraphicalConnection gc = (GraphicalConnection)ge;
                if (nodes.contains(gc.getFirstGraphicalNodeRef()) && nodes.contains(gc.getSecondGraphicalNodeRef()))
                    edges.add(new GraphicalNode[] {gc.getFirstGraphicalNodeRef(), gc.getSecondGraphicalNodeRef()});
            }
        }
        if (nodes.isEmpty())
            return;
        Hashtable centers = params._hierarchicalMethod
            ? hierarchy(nodes, edges, dc, params, selected) : springs(nodes, edges, dc, params);
        double left = Double.MAX_VALUE, top = Double.MAX_VALUE;
        for (int i = 0; i < nodes.size(); i++)
        {
            GraphicalNode gn = (GraphicalNode)nodes.elementAt(i);
            Point2D c = (Point2D)centers.get(gn);
            Rectangle r = gn.getBounds(dc);
            left = Math.min(left, c.getX() - r.width / 2.0);
            top = Math.min(top, c.getY() - r.height / 2.0);
        }
        for (int i = 0; i < nodes.size(); i++)
        {
            GraphicalNode gn = (GraphicalNode)nodes.elementAt(i);
            Point2D c = (Point2D)centers.get(gn);
            gn.setX(Math.max(0, (int)Math.round(c.getX() - left + Math.max(0, before.x))));
            gn.setY(Math.max(0, (int)Math.round(c.getY() - top + Math.max(0, before.y))));
        }
    }

    /** The nodes joined to n by the edges, into it or out of it. */
    private static Vector neighbours(GraphicalNode n, Vector edges)
    {
        Vector v = new Vector();
        for (int i = 0; i < edges.size(); i++)
        {
            GraphicalNode[] e = (GraphicalNode[])edges.elementAt(i);
            if (e[0] == n || e[1] == n)
                v.add(e[0] == n ? e[1] : e[0]);
        }
        return v;
    }

    /**
     * The centers of the nodes in a hierarchy, relative to any origin.
     */
    static Hashtable hierarchy(Vector nodes, Vector edges, final DrawingContext dc,
                               final AutolayoutParameters params, Vector selected)
    {
        // linking phrases halfway between their nodes leave the levels to the others, which
        // then join through them
        Vector layered = new Vector(nodes), between = new Vector(), ledges = new Vector(edges);
        if (!params._lpLayering)
        {
            for (int i = 0; i < nodes.size(); i++)
            {
                GraphicalNode n = (GraphicalNode)nodes.elementAt(i);
                if (n instanceof GraphicalLinkingPhrase && !neighbours(n, edges).isEmpty())
                    between.add(n);
            }
            layered.removeAll(between);
            ledges = new Vector();
            for (int i = 0; i < edges.size(); i++)
            {
                GraphicalNode[] e = (GraphicalNode[])edges.elementAt(i);
                if (!between.contains(e[0]) && !between.contains(e[1]))
                    ledges.add(e);
                for (int j = 0; between.contains(e[1]) && j < edges.size(); j++)
                {
                    GraphicalNode[] f = (GraphicalNode[])edges.elementAt(j);
                    if (f[0] == e[1] && !between.contains(f[1]))
                        ledges.add(new GraphicalNode[] {e[0], f[1]});
                }
            }
        }
        // each node one level below the lowest node into it; cycles stop at the last level
        final Hashtable level = new Hashtable();
        for (int i = 0; i < layered.size(); i++)
            level.put(layered.elementAt(i), new Integer(0));
        for (int round = 0; round < layered.size(); round++)
        {
            for (int i = 0; i < ledges.size(); i++)
            {
                GraphicalNode[] e = (GraphicalNode[])ledges.elementAt(i);
                int below = ((Integer)level.get(e[0])).intValue() + 1;
                if ((!params._selectedOnTop || !selected.contains(e[1])) && below < layered.size()
                    && ((Integer)level.get(e[1])).intValue() < below)
                    level.put(e[1], new Integer(below));
            }
        }
        final boolean horiz = params._horizHierarchy;
        // within a level, in the order of the mean place of their parents, else as they were
        final Hashtable along = new Hashtable();
        for (int i = 0; i < layered.size(); i++)
        {
            GraphicalNode n = (GraphicalNode)layered.elementAt(i);
            along.put(n, new Double(horiz ? n.getY() : n.getX()));
        }
        Hashtable centers = new Hashtable();
        double across = 0;
        for (int l = 0; l < layered.size(); l++)
        {
            Vector row = new Vector();
            for (int i = 0; i < layered.size(); i++)
            {
                if (((Integer)level.get(layered.elementAt(i))).intValue() == l)
                    row.add(layered.elementAt(i));
            }
            if (row.isEmpty())
                continue;
            for (int i = 0; i < row.size(); i++)
            {
                GraphicalNode n = (GraphicalNode)row.elementAt(i);
                double sum = 0;
                int count = 0;
                for (int j = 0; j < ledges.size(); j++)
                {
                    GraphicalNode[] e = (GraphicalNode[])ledges.elementAt(j);
                    if (e[1] == n && ((Integer)level.get(e[0])).intValue() < l)
                    {
                        sum += ((Double)along.get(e[0])).doubleValue();
                        count++;
                    }
                }
                if (count > 0)
                    along.put(n, new Double(sum / count));
            }
            Collections.sort(row, new Comparator()
                {
                    public int compare(Object a, Object b)
                    {
                        return Double.compare(((Double)along.get(a)).doubleValue(),
                                              ((Double)along.get(b)).doubleValue());
                    }
                });
            double thickness = 0, length = 0;
            for (int i = 0; i < row.size(); i++)
            {
                Rectangle r = ((GraphicalNode)row.elementAt(i)).getBounds(dc);
                thickness = Math.max(thickness, horiz ? r.width : r.height);
                length += (horiz ? r.height : r.width) + (i > 0 ? (horiz ? params._minSpacingY : params._minSpacingX) : 0);
            }
            double pos = -length / 2;
            for (int i = 0; i < row.size(); i++)
            {
                GraphicalNode n = (GraphicalNode)row.elementAt(i);
                Rectangle r = n.getBounds(dc);
                double size = horiz ? r.height : r.width;
                along.put(n, new Double(pos + size / 2));
                centers.put(n, horiz ? new Point2D.Double(across + thickness / 2, pos + size / 2)
                            : new Point2D.Double(pos + size / 2, across + thickness / 2));
                pos += size + (horiz ? params._minSpacingY : params._minSpacingX);
            }
            across += thickness + (horiz ? params._minSpacingX : params._minSpacingY);
        }
        for (int i = 0; i < between.size(); i++)
        {
            GraphicalNode n = (GraphicalNode)between.elementAt(i);
            Vector nb = neighbours(n, edges);
            double x = 0, y = 0;
            int count = 0;
            for (int j = 0; j < nb.size(); j++)
            {
                Point2D c = (Point2D)centers.get(nb.elementAt(j));
                if (c != null)
                {
                    x += c.getX();
                    y += c.getY();
                    count++;
                }
            }
            centers.put(n, count == 0 ? new Point2D.Double(n.getX(), n.getY())
                        : new Point2D.Double(x / count, y / count));
        }
        return centers;
    }

    /**
     * The centers of the nodes pulled together by their connections and pushed apart by one
     * another, from where they are.
     */
    static Hashtable springs(Vector nodes, Vector edges, DrawingContext dc, AutolayoutParameters params)
    {
        int n = nodes.size();
        double[] x = new double[n], y = new double[n];
        double k = 0;
        for (int i = 0; i < n; i++)
        {
            GraphicalNode gn = (GraphicalNode)nodes.elementAt(i);
            x[i] = gn.getX() + i * 0.01;
            y[i] = gn.getY();
            k += gn.getBounds(dc).width;
        }
        k = k / n + Math.max(params._minSpacingX, params._minSpacingY);
        int rounds = 200;
        for (int round = 0; round < rounds; round++)
        {
            double[] dx = new double[n], dy = new double[n];
            for (int i = 0; i < n; i++)
                for (int j = i + 1; j < n; j++)
                {
                    double ex = x[i] - x[j], ey = y[i] - y[j], d = Math.max(0.01, Math.sqrt(ex * ex + ey * ey));
                    double f = k * k / d / d;
                    dx[i] += ex * f;
                    dy[i] += ey * f;
                    dx[j] -= ex * f;
                    dy[j] -= ey * f;
                }
            for (int i = 0; i < edges.size(); i++)
            {
                GraphicalNode[] e = (GraphicalNode[])edges.elementAt(i);
                int a = nodes.indexOf(e[0]), b = nodes.indexOf(e[1]);
                double ex = x[a] - x[b], ey = y[a] - y[b], d = Math.sqrt(ex * ex + ey * ey);
                double f = d / k;
                dx[a] -= ex * f;
                dy[a] -= ey * f;
                dx[b] += ex * f;
                dy[b] += ey * f;
            }
            double limit = k * (rounds - round) / rounds;
            for (int i = 0; i < n; i++)
            {
                double d = Math.max(0.01, Math.sqrt(dx[i] * dx[i] + dy[i] * dy[i]));
                x[i] += dx[i] / d * Math.min(d, limit);
                y[i] += dy[i] / d * Math.min(d, limit);
            }
        }
        Hashtable centers = new Hashtable();
        for (int i = 0; i < n; i++)
            centers.put(nodes.elementAt(i), new Point2D.Double(x[i], y[i]));
        return centers;
    }
}
