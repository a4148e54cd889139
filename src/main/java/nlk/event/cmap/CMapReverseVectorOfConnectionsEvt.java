package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
 * Asks that each graphical connection of _vEntities of _cmapComp run the other way.
 */
public class CMapReverseVectorOfConnectionsEvt extends CMapEvt
{
    /** the graphical connections */
    public Vector _vEntities;

    /** true to redraw the map afterwards */
    public boolean _bRepaintRequested;

    public CMapReverseVectorOfConnectionsEvt()
    {
    }

    public CMapReverseVectorOfConnectionsEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
