package nlk.event.cmap;

import core.base.Module;

import java.awt.event.KeyEvent;

/**
 * Tells that a key was pressed in _cmapComp.
 */
public class CMapKeyPressedEvt extends CMapEvt
{
    /** the key event */
    public KeyEvent _kevt;

    public CMapKeyPressedEvt()
    {
    }

    public CMapKeyPressedEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
