package nlk.event.cmap;

import core.base.Module;

import nlk.base.ConceptMap;

/**
 * Asks that _cmapComp show the map _cmap in place of its own.
 */
public class CMapReplaceVisibleMapEvt extends CMapEvt
{
    /** the map to show */
    public ConceptMap _cmap;

    public CMapReplaceVisibleMapEvt()
    {
    }

    public CMapReplaceVisibleMapEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
