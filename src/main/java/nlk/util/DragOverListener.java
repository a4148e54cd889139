package nlk.util;

import java.awt.dnd.DropTargetDragEvent;

/**
 * Something that may accept a drag over another component when that component itself does not:
 * it names the drop action it would take, or DnDConstants.ACTION_NONE.
 */
public interface DragOverListener
{
    public int getDropAction(DropTargetDragEvent e);
}
