package nlk.indexer;

import java.io.Serializable;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Searcher;

/**
 * The score of a hit as the user sees it, worked out from the document and the query beside
 * Lucene's own score. A client may send its own scoring with a query (QueryLocalIndexServerReq3);
 * CMQuery resets it for each hit and gives it the searcher.
 */
public abstract class CMScore implements Serializable
{
	/**
	 * @param currentScore Lucene's score of the hit
	 */
	protected abstract float score(float currentScore);

	/**
	 * Makes the scoring ready for the next hit.
	 */
	protected abstract void reset(Document doc, String query);

	protected String _query;
	protected float _score = -1.0f;
	/** The searcher of the hits, for the frequencies of terms; set by CMQuery. */
	protected transient Searcher _indexSearcher;

	private static final long serialVersionUID = 1L;
}
