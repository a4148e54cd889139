package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the node _ge of _cmapComp be moved so that its center is at _x, _y.
 */
public class CMapModifyEntityLocationEvt extends CMapEvt
{
    /** the new x of the center */
    public int _x;

    /** the new y of the center */
    public int _y;

    public CMapModifyEntityLocationEvt()
    {
    }

    public CMapModifyEntityLocationEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
