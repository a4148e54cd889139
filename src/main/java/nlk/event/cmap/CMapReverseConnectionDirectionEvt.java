package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the graphical connection _ge of _cmapComp run the other way.
 */
public class CMapReverseConnectionDirectionEvt extends CMapEvt
{
    /** true to redraw the map afterwards */
    public boolean _bRepaintRequested;

    public CMapReverseConnectionDirectionEvt()
    {
    }

    public CMapReverseConnectionDirectionEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
