package nlk.indexer;

/**
 * A member of a group of an IdMap: a result shown by its name, or another value as it is.
 */
public class IdMapCellRenderer
{
	public IdMapCellRenderer(Object member)
	{
		_member = member;
	}

	/**
	 * @return the result, or null if the member is not one
	 */
	public SearchResult getSearchResult()
	{
		return _member instanceof SearchResult ? (SearchResult) _member : null;
	}

	public String toString()
	{
		return _member instanceof SearchResult ? ((SearchResult) _member).getName()
			: String.valueOf(_member);
	}

	private Object _member;
}
