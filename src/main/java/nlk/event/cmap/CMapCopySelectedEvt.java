package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the entities selected in _cmapComp be copied to the map clipboard.
 */
public class CMapCopySelectedEvt extends CMapEvt
{
    public CMapCopySelectedEvt()
    {
    }

    public CMapCopySelectedEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
