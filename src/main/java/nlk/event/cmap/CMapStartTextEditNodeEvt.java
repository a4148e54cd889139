package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that _cmapComp start editing the label of the node _ge; also posted when the user starts it.
 */
public class CMapStartTextEditNodeEvt extends CMapEvt
{
    public CMapStartTextEditNodeEvt()
    {
    }

    public CMapStartTextEditNodeEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
