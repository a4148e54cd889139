package nlk.event.cmapSidePanel;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmap.CMapWnd;

/**
 * The base of the events about the side panel of a CMapWnd. Modules register for this class and
 * tell the kinds apart with instanceof.
 */
public class CMapSidePanelEvt extends ModuleEvt
{
    /** The window whose side panel the event is about. */
    protected CMapWnd _ownerWnd;

    public CMapSidePanelEvt()
    {
    }

    public CMapSidePanelEvt(Module originatingModule, CMapWnd ownerWnd)
    {
        super(originatingModule);
        _ownerWnd = ownerWnd;
    }

    public CMapWnd getOwnerCMapWnd()
    {
        return _ownerWnd;
    }
}
