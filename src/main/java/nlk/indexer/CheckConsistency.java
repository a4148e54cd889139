package nlk.indexer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ResourceReference;
import nlk.resio.PrivServer;
import nlk.resio.ResourceTable;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;

/**
 * Brings the index in step with the resource table of the root folder after the server started
 * on an index it already had: the resources that the index lacks are indexed, the documents of
 * resources that are gone are deleted.
 */
public class CheckConsistency
{
	/**
	 * @param listener the listener of IndexChangeService, which keeps the index in step
	 * @param resourceTable the resources of the root folder
	 * @param isRemote true on a server, whose index server must then get the index again
	 */
	public CheckConsistency(IndexChangeService.IndexChangedListener listener,
		ResourceTable resourceTable, boolean isRemote)
	{
		_listener = listener;
		_resourceTable = resourceTable;
		_isRemote = isRemote;
	}

	/**
	 * @throws DataAccessException if the index can't be searched
	 */
	public void checkResourceTable() throws DataAccessException
	{
		Vector missing = new Vector();
		IndexSearcher searcher = CMIndex.getSearcherAndSearchReadLock(false);

		try
		{
			for (Enumeration e = _resourceTable.ids(); searcher != null && e.hasMoreElements(); )
			{
				ObjectId id = (ObjectId) e.nextElement();

				if (searcher.docFreq(new Term("rid", id.toString())) == 0)
					missing.add(id);
			}
		}
		catch (java.io.IOException e)
		{
			throw new DataAccessException("Can't read the index", e);
		}
		finally
		{
			CMIndex.finishSearchRead();
		}

		Hashtable inTable = new Hashtable();

		for (Enumeration e = _resourceTable.ids(); e.hasMoreElements(); )
			inTable.put(e.nextElement().toString(), Boolean.TRUE);

		Vector indexed = CMIndex.getFieldEntries("rid");
		int gone = 0;

		for (int i = 0; indexed != null && i < indexed.size(); i++)
		{
			if (inTable.get(indexed.get(i)) == null)
			{
				CMIndex.delete(new Term("rid", (String) indexed.get(i)));
				gone++;
			}
		}

		ObjectId serverId = PrivServer.getPrivServer().getServerId();

		for (int i = 0; i < missing.size(); i++)
		{
			ObjectId id = (ObjectId) missing.get(i);
			ObjectId folderId = _resourceTable.getParentId(id);
			ResourceReference ref = new ResourceReference(serverId, folderId, id);
			Hashtable changeInfo = new Hashtable();
			changeInfo.put("logical.operation.info", new LogicalOperationInfo("add", "local", ref, ref));
			_listener.resourceAdded(serverId, folderId != null ? folderId : id, id, changeInfo);
		}

		System.out.println("CheckConsistency: " + missing.size() + " resources to index, " + gone
			+ " gone from the index");

		if (_isRemote && CMIndex._isf != null && (missing.size() > 0 || gone > 0))
			CMIndex._isf.setIndexChanged(true);
	}

	private IndexChangeService.IndexChangedListener _listener;
	private ResourceTable _resourceTable;
	private boolean _isRemote;
}
