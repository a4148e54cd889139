package nlk.indexer;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.util.Vector;

/**
 * Drags the selected results of a result table, as TransferableSearchResults (into a folder of
 * the Views window, for one).
 */
public class SearchResultDragGestureListener implements DragGestureListener
{
	public SearchResultDragGestureListener(ResultTable table)
	{
		_table = table;
	}

	public void dragGestureRecognized(DragGestureEvent evt)
	{
		if (!(_table.getModel() instanceof ResultTableModel))
			return;

		ResultTableModel model = (ResultTableModel) _table.getModel();
		int[] rows = _table.getSelectedRows();
		Vector results = new Vector();

		for (int i = 0; i < rows.length; i++)
			results.add(model.getResult(rows[i]));

		if (results.size() > 0)
			evt.startDrag(DragSource.DefaultCopyDrop, new TransferableSearchResults(null, results));
	}

	private ResultTable _table;
}
