package nlk.indexer;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.TermEnum;

/**
 * The numbers of an index on disk: its documents, deleted documents, distinct terms and the terms
 * of each field, its size and when it last changed. Statistics of several indexes add up into one
 * (add), as the index server reports them.
 */
public class IndexStatistics
{
	/**
	 * @param indexPath the index's folder, or a name for a sum of statistics
	 */
	public IndexStatistics(String indexPath)
	{
		_indexPath = indexPath;
	}

	/**
	 * Reads the index.
	 *
	 * @throws IndexCorruptEvt if it is missing or can't be read
	 */
	public void gatherStatistics() throws IndexCorruptEvt
	{
		IndexReader reader = null;

		try
		{
			reader = IndexReader.open(_indexPath);
			_numDocs = reader.numDocs();
			_numDeleted = reader.maxDoc() - _numDocs;
			_lastModified = new Date(IndexReader.lastModified(_indexPath));
			_fieldTerms.clear();
			_numTerms = 0;

			for (TermEnum terms = reader.terms(); terms.next(); _numTerms++)
			{
				String field = terms.term().field();
				Integer n = (Integer) _fieldTerms.get(field);
				_fieldTerms.put(field, new Integer(n == null ? 1 : n.intValue() + 1));
			}

			_size = 0;
			File[] files = new File(_indexPath).listFiles();

			for (int i = 0; files != null && i < files.length; i++)
				_size += files[i].length();
		}
		catch (Exception e)
		{
			throw new IndexCorruptEvt(_indexPath, e);
		}
		finally
		{
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Adds the numbers of another index to these.
	 */
	public void add(IndexStatistics stats)
	{
		_numDocs += stats._numDocs;
		_numDeleted += stats._numDeleted;
		_numTerms += stats._numTerms;
		_size += stats._size;

		if (_lastModified == null || (stats._lastModified != null && stats._lastModified.after(_lastModified)))
			_lastModified = stats._lastModified;

		for (Enumeration e = stats._fieldTerms.keys(); e.hasMoreElements(); )
		{
			String field = (String) e.nextElement();
			Integer n = (Integer) _fieldTerms.get(field);
			int more = ((Integer) stats._fieldTerms.get(field)).intValue();
			_fieldTerms.put(field, new Integer(n == null ? more : n.intValue() + more));
		}
	}

	public int getNumDocs()
	{
		return _numDocs;
	}

	public String report()
	{
		StringBuffer sb = new StringBuffer("Index " + _indexPath + "\n");
		sb.append("  documents: " + _numDocs + "\n");
		sb.append("  deleted documents: " + _numDeleted + "\n");
		sb.append("  terms: " + _numTerms + "\n");
		sb.append("  size: " + _size + " bytes\n");
		sb.append("  last modified: " + _lastModified + "\n");

		for (Enumeration e = _fieldTerms.keys(); e.hasMoreElements(); )
		{
			String field = (String) e.nextElement();
			sb.append("  terms of " + field + ": " + _fieldTerms.get(field) + "\n");
		}

		return sb.toString();
	}

	private String _indexPath;
	private int _numDocs = 0;
	private int _numDeleted = 0;
	private int _numTerms = 0;
	private long _size = 0;
	private Date _lastModified = null;
	private Hashtable _fieldTerms = new Hashtable(); // field name -> Integer
}
