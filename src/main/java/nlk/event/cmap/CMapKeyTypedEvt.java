package nlk.event.cmap;

import core.base.Module;

import java.awt.event.KeyEvent;

/**
 * Tells that a key was typed in _cmapComp.
 */
public class CMapKeyTypedEvt extends CMapEvt
{
    /** the key event */
    public KeyEvent _kevt;

    public CMapKeyTypedEvt()
    {
    }

    public CMapKeyTypedEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
