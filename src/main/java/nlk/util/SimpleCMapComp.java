package nlk.util;

import core.base.Core;
import core.base.Module;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;

/**
 * A CMapComponent that only shows its map, as a presentation does: a part of the map (the usable
 * bounds), scaled to the component or centered on it if asked. Once browsable, a click on a node
 * shows the menu of its resource links, and the link chosen is told to the
 * SimpleCMapEventListeners.
 */
public class SimpleCMapComp extends CMapComponent
{
    private boolean _center, _scale, _browsable;

    /** The part of the map shown, or null for all of it. */
    private Rectangle2D _usableBounds;

    private Vector _listeners = new Vector();

    public SimpleCMapComp(GraphicalConceptMap gcm)
    {
        super(gcm);
        addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    browse(e.getPoint());
                }
            });
    }

    public GraphicalConceptMap getGraphicalConceptMap()
    {
        return _gcm;
    }

    public boolean isEditable()
    {
        return false;
    }

    public void centerMapOnComponent(boolean center)
    {
        _center = center;
        repaint();
    }

    public void scaleMapToComponent(boolean scale)
    {
        _scale = scale;
        revalidate();
        repaint();
    }

    /**
     * @param core posts the component's key and drop events while browsable
     */
    public void setBrowsable(boolean browsable, Core core, Module module)
    {
        _browsable = browsable;
        setCore(browsable ? core : null, module);
    }

    public void setUsableMapBounds(Rectangle2D bounds)
    {
        _usableBounds = bounds;
        revalidate();
        repaint();
    }

    public void addSimpleCMapEventListener(SimpleCMapEventListener l)
    {
        _listeners.add(l);
    }

    public void cleanUpComputedData()
    {
        _gcm.clearComputedData(_dc);
    }

    private Rectangle2D getUsableBounds()
    {
        Rectangle2D r = _usableBounds != null ? _usableBounds : _gcm.getMapContentBounds2D(_dc);
        return r != null ? r : new Rectangle2D.Double(0, 0, 400, 300);
    }

    public double getScaleFactor()
    {
        Rectangle2D r = getUsableBounds();
        if (!_scale || getWidth() <= 0 || getHeight() <= 0)
            return super.getScaleFactor();
        return Math.min(getWidth() / r.getWidth(), getHeight() / r.getHeight());
    }

    protected Point getMapOrigin()
    {
        Rectangle2D r = getUsableBounds();
        if (!_center)
            return new Point((int)r.getX(), (int)r.getY());
        double scale = getScaleFactor();
        return new Point((int)(r.getCenterX() - getWidth() / scale / 2),
                         (int)(r.getCenterY() - getHeight() / scale / 2));
    }

    public Dimension getPreferredSize()
    {
        Rectangle2D r = getUsableBounds();
        double scale = _scale ? 1.0 : getScaleFactor();
        return new Dimension((int)(r.getWidth() * scale), (int)(r.getHeight() * scale));
    }

    private void browse(Point p)
    {
        if (!_browsable)
            return;
        GraphicalEntity ge = getEntityAt(ComponentToMap(p));
        if (ge instanceof GraphicalNode)
            showResourceLinks((GraphicalNode)ge, p, new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        SimpleCMapEvent evt = new SimpleCMapEvent(SimpleCMapComp.this,
                            ((CMapRLPopupMenuItem)e.getSource()).getGraphicalResourceLinkRef());
                        for (int i = 0; i < _listeners.size(); i++)
                            ((SimpleCMapEventListener)_listeners.elementAt(i)).graphicalEntityClicked(evt);
                    }
                });
    }
}
