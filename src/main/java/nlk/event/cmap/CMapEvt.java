package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
 * The base of the events about a concept map shown in a CMapComponent. The requests (add, delete,
 * modify, select ...) are answered by nlk.cmap.CMapViewerMod, which changes the map of _cmapComp
 * and redraws it; the notices (key typed, entity moved, map saved ...) are posted by the component
 * and its module.
 */
public class CMapEvt extends ModuleEvt
{
    /** The component that shows the map. */
    public CMapComponent _cmapComp;

    /** The graphical entity the event is about, where there is one. */
    public GraphicalEntity _ge;

    /** Marks the events that make up one user action; may be null. */
    public ObjectId _actionId;

    public CMapEvt()
    {
    }

    public CMapEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
