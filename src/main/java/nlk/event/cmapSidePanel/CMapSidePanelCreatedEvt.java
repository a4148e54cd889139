package nlk.event.cmapSidePanel;

import core.base.Module;

import nlk.cmap.CMapWnd;

/**
 * Posted when a CMapWnd has made its side panel, so that modules can add their buttons to it.
 */
public class CMapSidePanelCreatedEvt extends CMapSidePanelEvt
{
    public CMapSidePanelCreatedEvt()
    {
    }

    public CMapSidePanelCreatedEvt(Module originatingModule, CMapWnd ownerWnd)
    {
        super(originatingModule, ownerWnd);
    }
}
