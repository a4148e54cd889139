package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the graphical linking phrase _ge, with its phrase, be added to the map of _cmapComp.
 */
public class CMapAddLinkingPhraseEvt extends CMapEvt
{
    public CMapAddLinkingPhraseEvt()
    {
    }

    public CMapAddLinkingPhraseEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
