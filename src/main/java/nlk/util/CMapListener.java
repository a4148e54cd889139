package nlk.util;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.util.Vector;

/**
 * Keeps the DragOverListeners of the map components: while something is dragged over a map, the
 * first of them that names a drop action other than ACTION_NONE decides how the drag is taken.
 */
public class CMapListener
{
    private static Vector _dragOverListeners = new Vector();

    public static void addDragOverListener(DragOverListener l)
    {
        _dragOverListeners.add(l);
    }

    public static void removeDragOverListener(DragOverListener l)
    {
        _dragOverListeners.remove(l);
    }

    /**
     * The drop action of the first listener that takes the drag, else ACTION_NONE.
     */
    public static int getDropAction(DropTargetDragEvent e)
    {
        Object[] listeners = _dragOverListeners.toArray();
        int action = DnDConstants.ACTION_NONE;
        for (int i = 0; i < listeners.length && action == DnDConstants.ACTION_NONE; i++)
            action = ((DragOverListener)listeners[i]).getDropAction(e);
        return action;
    }
}
