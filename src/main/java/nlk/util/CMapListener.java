package nlk.util;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.util.Vector;

/**
 * What the map windows ask while something is dragged over a map: each DragOverListener added
 * here may name the drop action it would take (a panel whose items are dropped on maps).
 */
public class CMapListener
{
    private static Vector _dragOverListeners = new Vector();

    public static void addDragOverListener(DragOverListener l)
    {
        _dragOverListeners.addElement(l);
    }

    /** The action the first listener that takes the drag names, or DnDConstants.ACTION_NONE. */
    public static int getDropAction(DropTargetDragEvent e)
    {
        for (int i = 0; i < _dragOverListeners.size(); i++)
        {
            int action = ((DragOverListener)_dragOverListeners.elementAt(i)).getDropAction(e);
            if (action != DnDConstants.ACTION_NONE)
                return action;
        }
        return DnDConstants.ACTION_NONE;
    }
}
