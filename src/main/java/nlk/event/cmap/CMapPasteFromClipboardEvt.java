package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the entities of the map clipboard be pasted into the map of _cmapComp and selected.
 */
public class CMapPasteFromClipboardEvt extends CMapEvt
{
    public CMapPasteFromClipboardEvt()
    {
    }

    public CMapPasteFromClipboardEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
