package nlk.event.cmap;

import core.base.Module;

import nlk.util.CMapComponent;

/**
 * Asks that the view of _cmapComp be scrolled so that the map point _x, _y is at its center. The
 * reply is CMapCenteredViewPortEvt.
 */
public class CMapCenterViewPortEvt extends CMapEvt
{
    /** The point to center on, in map coordinates. */
    public int _x, _y;

    public CMapCenterViewPortEvt()
    {
    }

    public CMapCenterViewPortEvt(Module originatingModule, CMapComponent cmapComp, int x, int y)
    {
        super(originatingModule);
        _cmapComp = cmapComp;
        _x = x;
        _y = y;
    }
}
