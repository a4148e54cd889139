package nlk.event.cmap;

import core.base.Module;

import java.awt.dnd.DropTargetDropEvent;

import nlk.util.CMapComponent;

/**
 * Tells that something was dropped on the component _cmc. A handler that takes the drop sets
 * _bWasHandledAlready, so that the handlers after it leave it alone.
 */
public class CMapDroppedObjectEvt extends CMapEvt
{
    /** The component the object was dropped on. */
    public CMapComponent _cmc;

    /** The drop, with its location in the component and its transferable. */
    public DropTargetDropEvent _dtde;

    public boolean _bWasHandledAlready;

    public CMapDroppedObjectEvt()
    {
    }

    public CMapDroppedObjectEvt(Module originatingModule, CMapComponent cmc, DropTargetDropEvent dtde)
    {
        super(originatingModule);
        _cmc = cmc;
        _cmapComp = cmc;
        _dtde = dtde;
    }
}
