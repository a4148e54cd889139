package nlk.util;

import java.util.EventListener;

/**
 * Told of the clicks in a browsable SimpleCMapComp.
 */
public interface SimpleCMapEventListener extends EventListener
{
    /**
     * The user chose a graphical entity: a resource link from the menu of a node.
     */
    public void graphicalEntityClicked(SimpleCMapEvent evt);
}
