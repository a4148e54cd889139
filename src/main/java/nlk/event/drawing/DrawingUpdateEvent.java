package nlk.event.drawing;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.util.CMapComponent;

/**
 * Tells that a drawing is laid over the map of _cmapComp: the component shows it on top of the
 * map, and the collaboration module sends it to the other members of a session.
 */
public class DrawingUpdateEvent extends ModuleEvt
{
    /** The drawing: an Image or an ImageIcon the size of the map's canvas, or null to clear it. */
    public Object _image;

    public CMapComponent _cmapComp;

    public DrawingUpdateEvent()
    {
    }

    public DrawingUpdateEvent(Module originatingModule, Object image, CMapComponent cmapComp)
    {
        super(originatingModule);
        _image = image;
        _cmapComp = cmapComp;
    }
}
