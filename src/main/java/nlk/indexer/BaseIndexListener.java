package nlk.indexer;

/**
 * Told by a BaseIndex of the documents added to and deleted from it, and when it is ready.
 */
public interface BaseIndexListener
{
	public void documentAdded(String indexName, IndexChangeDocument doc);

	public void documentDeleted(String indexName, IndexChangeDocument doc);

	public void indexReady(String indexName);
}
