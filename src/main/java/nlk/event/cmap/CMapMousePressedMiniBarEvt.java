package nlk.event.cmap;

import core.base.Module;

import java.awt.event.MouseEvent;

/**
 * Tells that the mouse was pressed on the mini bar of the node _ge of _cmapComp.
 */
public class CMapMousePressedMiniBarEvt extends CMapEvt
{
    /** the mouse event */
    public MouseEvent _mevt;

    public CMapMousePressedMiniBarEvt()
    {
    }

    public CMapMousePressedMiniBarEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
