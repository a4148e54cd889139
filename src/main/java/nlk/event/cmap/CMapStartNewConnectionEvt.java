package nlk.event.cmap;

import core.base.Module;

import java.awt.Point;

/**
 * Asks that _cmapComp start a new connection from the node _ge; the user ends it on another node or the background. The reply is CMapStopNewConnectionEvt.
 */
public class CMapStartNewConnectionEvt extends CMapEvt
{
    /** where the connection starts, in map coordinates */
    public Point _pt;

    public CMapStartNewConnectionEvt()
    {
    }

    public CMapStartNewConnectionEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
