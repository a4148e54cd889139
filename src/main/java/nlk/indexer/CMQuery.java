package nlk.indexer;

import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.exception.InvalidParameterXcp;
import nlk.resio.RequestHandler;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

import us.quadenia.util.Base64Transcoders;

/**
 * Queries of the index of this process (CMIndex), and of the index of another server
 * (searchServer). A query is parsed by CMQueryWildcardParser; its hits come back ranked, as
 * ResourceSearchResults or as XMLResult text, without the documents that the query's accounts may
 * not read. The index's searcher is opened again after the index changed (needInit).
 */
public class CMQuery
{
	/**
	 * Brings the searcher up to date with the index.
	 */
	public static void init()
	{
		try
		{
			IndexSearcher searcher = CMIndex.getSearcherAndSearchReadLock(_needInit);

			if (searcher != null)
				_needInit = false;
		}
		catch (DataAccessException e)
		{
			logger.error("Can't open the searcher", e);
			return;
		}

		CMIndex.finishSearchRead();
	}

	/**
	 * Lets go of the searcher if the index changed since it opened; the next query opens a new one.
	 */
	public static void close()
	{
		if (_needInit)
			CMIndex.closeSearcher();
	}

	/**
	 * @param needInit true when the index changed and the searcher must be opened again
	 */
	public static void needInit(boolean needInit)
	{
		_needInit = needInit;
	}

	/**
	 * @return the first 200 hits of the query, as ResourceSearchResults
	 */
	public static Vector submitLocal(String query)
	{
		return submitLocal(query, null, MAX_HITS, null, null, false);
	}

	public static Vector submitLocal(String query, String[] fields, int maxHits, Vector accounts,
		CMScore score)
	{
		return submitLocal(query, fields, maxHits, accounts, score, false);
	}

	/**
	 * @param fields the parts of the index data that the results keep (see ResourceSearchResult),
	 *               or null for all
	 * @param accounts the accounts of the query; null for the server's own queries, which see
	 *                 every document
	 * @param score the scoring of the hits, or null for CMDocScore
	 * @param withThumbnails whether the results carry the resources' thumbnails as their icons
	 * @return ResourceSearchResults, best first; empty when the index isn't ready or the query
	 *         can't be parsed
	 */
	public static Vector submitLocal(String query, String[] fields, int maxHits, Vector accounts,
		CMScore score, boolean withThumbnails)
	{
		Vector results = new Vector();
		List hits = search(query, maxHits, accounts, score);

		try
		{
			for (int i = 0; i < hits.size(); i += 2)
			{
				Document doc = (Document) hits.get(i);
				ImageIcon icon = null;

				if (withThumbnails && doc.get("thumbnail") != null)
					icon = new ImageIcon(Base64Transcoders.convertB64StringToByteArray(doc.get("thumbnail")));

				results.add(toResult(doc, (Float) hits.get(i + 1), icon, fields));
			}
		}
		catch (Exception e)
		{
			logger.error("Can't read the hits of " + query, e);
		}

		return results;
	}

	/**
	 * The same query as submitLocal, its results as XMLResult text.
	 */
	public static Vector submitLocalXML(String query, String[] fields, int maxHits, Vector accounts,
		CMScore score, boolean withThumbnails)
	{
		Vector results = new Vector();
		List hits = search(query, maxHits, accounts, score);

		for (int i = 0; i < hits.size(); i += 2)
		{
			Document doc = (Document) hits.get(i);
			results.add(XMLResult.toXML(doc.get("title"), doc.get("desc"), mimeType(doc),
				doc.get("realMimeType"), doc.get("sid"), doc.get("pid"), doc.get("rid"),
				(Float) hits.get(i + 1), doc.get("server") + doc.get("folderPath"), doc.get("url"),
				withThumbnails ? doc.get("thumbnail") : null, i / 2, hits.size() / 2, 0));
		}

		return results;
	}

	/**
	 * @return the documents of the term, as ResourceSearchResults, or null if there are none
	 */
	public static Vector findDocuments(Term term)
	{
		Vector results = new Vector();

		try
		{
			IndexSearcher searcher = CMIndex.getSearcherAndSearchReadLock(_needInit);

			try
			{
				if (searcher == null)
					return null;

				_needInit = false;
				Hits hits = searcher.search(new TermQuery(term));

				for (int i = 0; i < hits.length(); i++)
					results.add(toResult(hits.doc(i), new Float(hits.score(i)), null, null));
			}
			finally
			{
				CMIndex.finishSearchRead();
			}
		}
		catch (Exception e)
		{
			logger.error("Can't look up " + term, e);
		}

		return results.size() > 0 ? results : null;
	}

	/**
	 * Asks the index service of another server (QueryLocalIndexServerReq) and adds its results to
	 * the vector; a server that can't be reached adds none.
	 *
	 * @param sid the server's id
	 */
	public static void searchServer(String sid, String query, Vector results)
	{
		try
		{
			IndexServiceReqEvt request = new IndexServiceReqEvt(null, new ObjectId(sid),
				"QueryLocalIndexServerReq", query, null);
			IndexServiceReqRepEvt reply = (IndexServiceReqRepEvt) RequestHandler.sendServerRequest(
				new ObjectId(sid), IndexChangeService.SERVICE_NAME, request);

			if (reply._exception != null)
				throw reply._exception;

			if (reply._hits != null)
				results.addAll(reply._hits);
		}
		catch (Exception e)
		{
			logger.error("Can't search the server " + sid, e);
		}
	}

	/**
	 * The hits that the accounts may read, each as its Document and its score (Float), at most
	 * maxHits of them.
	 */
	private static List search(String queryString, int maxHits, Vector accounts, CMScore score)
	{
		Vector hitsAndScores = new Vector();
		Query query = new CMQueryWildcardParser().parse(queryString);

		if (query == null)
			return hitsAndScores;

		if (score == null)
			score = new CMDocScore();

		try
		{
			IndexSearcher searcher = CMIndex.getSearcherAndSearchReadLock(_needInit);

			try
			{
				if (searcher == null)
					return hitsAndScores;

				_needInit = false;
				score._indexSearcher = searcher;
				Hits hits = searcher.search(query);

				for (int i = 0; i < hits.length() && hitsAndScores.size() < 2 * maxHits; i++)
				{
					Document doc = hits.doc(i);

					if (accounts != null && !"public".equals(doc.get("readStatus"))
						&& !CMIndex.masterAcl.checkPermissionForQuery(accounts, doc.get("pid")))
						continue;

					score.reset(doc, queryString);
					hitsAndScores.add(doc);
					hitsAndScores.add(new Float(score.score(hits.score(i))));
				}
			}
			finally
			{
				CMIndex.finishSearchRead();
			}
		}
		catch (Exception e)
		{
			logger.error("Query " + queryString + " failed", e);
		}

		return hitsAndScores;
	}

	/**
	 * A ResourceSearchResult of the document; its index data holds each stored field as
	 * "Text&lt;name:value&gt;".
	 */
	private static ResourceSearchResult toResult(Document doc, Float score, ImageIcon icon,
		String[] fields) throws InvalidParameterXcp
	{
		StringBuffer indexData = new StringBuffer();
		List stored = doc.getFields();

		for (int i = 0; i < stored.size(); i++)
		{
			Fieldable field = (Fieldable) stored.get(i);

			if (!field.name().equals("thumbnail"))
				indexData.append("Text<" + field.name() + ":" + field.stringValue() + ">");
		}

		String realMimeType = doc.get("realMimeType");

		return new ResourceSearchResult(doc.get("title"), doc.get("desc"),
			new MIMEType(mimeType(doc)), realMimeType != null ? new MIMEType(realMimeType) : null,
			doc.get("sid"), doc.get("pid"), doc.get("rid"), score, icon, indexData.toString(), fields);
	}

	private static String mimeType(Document doc)
	{
		return doc.get("mimeType") != null ? doc.get("mimeType") : "x-unknown/x-unknown";
	}

	private static final int MAX_HITS = 200;

	private static final Logger logger = Logger.getLogger(CMQuery.class);

	/** True once the index changed and before a new searcher was opened. */
	private static volatile boolean _needInit = true;
}
