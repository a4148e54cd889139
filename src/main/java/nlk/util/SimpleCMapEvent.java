/*
 * Carries the graphical entity chosen in a SimpleCMapComp to its listeners; the constructor takes
 * that component as the event source, which getSimpleCMapComp casts back.
 */
package nlk.util;

import java.util.EventObject;

import nlk.base.GraphicalEntity;

/**
 * A click on a graphical entity in a SimpleCMapComp.
 */
public class SimpleCMapEvent extends EventObject
{
    private GraphicalEntity _ge;

    public SimpleCMapEvent(SimpleCMapComp source, GraphicalEntity ge)
    {
        super(source);
        _ge = ge;
    }

    public SimpleCMapComp getSimpleCMapComp()
    {
        return (SimpleCMapComp)getSource();
    }

    public GraphicalEntity getGraphicalEntity()
    {
        return _ge;
    }
}
