package nlk.indexer;

import java.util.Vector;

/**
 * Results waiting, first in first out, to go into a result table (ResultTableModel.addResults).
 */
public class ResultQueue extends Vector
{
	/**
	 * Takes the first result.
	 */
	public synchronized Object pop()
	{
		return remove(0);
	}
}
