package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the label of the node _ge of _cmapComp become _text.
 */
public class CMapModifyConceptTextEvt extends CMapEvt
{
    /** the new label */
    public String _text;

    public CMapModifyConceptTextEvt()
    {
    }

    public CMapModifyConceptTextEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
