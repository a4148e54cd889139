package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the label of the node _ge of _cmapComp become _text.
 */
public class CMapModifyEntityTextEvt extends CMapEvt
{
    /** the new label */
    public String _text;

    public CMapModifyEntityTextEvt()
    {
    }

    public CMapModifyEntityTextEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
