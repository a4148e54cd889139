package nlk.indexer;

/**
 * An index could not be read: IndexStatistics.gatherStatistics found it missing or damaged.
 */
public class IndexCorruptEvt extends Exception
{
	public IndexCorruptEvt(String indexPath, Throwable cause)
	{
		super("The index at " + indexPath + " can't be read: " + cause, cause);
		_indexPath = indexPath;
	}

	public String getIndexPath()
	{
		return _indexPath;
	}

	private String _indexPath;

	private static final long serialVersionUID = 1L;
}
