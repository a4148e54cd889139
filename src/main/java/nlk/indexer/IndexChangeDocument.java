package nlk.indexer;

import java.io.Serializable;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;

/**
 * One change of an index, as it is queued (IndexChangeTracker) and sent to an index server:
 * "add" a document, "del" the documents of a term (or a document), or "macl", a new master
 * access list of the server.
 */
public class IndexChangeDocument implements Serializable
{
	public IndexChangeDocument(String operation, Document doc, Date time)
	{
		_operation = operation;
		_doc = doc;
		_time = time;
	}

	public IndexChangeDocument(String operation, Term search, Date time)
	{
		this(operation, search, time, 0);
	}

	/**
	 * @param numDeleted how many documents the term deleted
	 */
	public IndexChangeDocument(String operation, Term search, Date time, int numDeleted)
	{
		_operation = operation;
		_search = search;
		_time = time;
		_numDeleted = numDeleted;
	}

	public IndexChangeDocument(String operation, MasterACL macl, Date time)
	{
		_operation = operation;
		_macl = macl;
		_time = time;
	}

	public String getOperation()
	{
		return _operation;
	}

	public Document getDoc()
	{
		return _doc;
	}

	public Term getSearch()
	{
		return _search;
	}

	/**
	 * True when the change names its documents by a term.
	 */
	public boolean isSearch()
	{
		return _search != null;
	}

	public MasterACL getMACL()
	{
		return _macl;
	}

	public Date getTime()
	{
		return _time;
	}

	public int getNumDeleted()
	{
		return _numDeleted;
	}

	public String toString()
	{
		return _operation + " " + (_search != null ? _search.toString()
			: _doc != null ? _doc.toString() : "master acl") + " at " + _time;
	}

	private String _operation;
	private Document _doc;
	private Term _search;
	private MasterACL _macl;
	private Date _time;
	private int _numDeleted;

	private static final long serialVersionUID = 1L;
}
