package nlk.indexer;

import org.apache.lucene.search.DefaultSimilarity;

/**
 * Lucene's scoring, except that a long field counts for less only slowly: a large map is not
 * ranked far below a small one that holds the same words.
 */
public class CMapSimilarity extends DefaultSimilarity
{
	public float lengthNorm(String fieldName, int numTerms)
	{
		return (float) (1.0 / Math.log(Math.E + numTerms));
	}

	private static final long serialVersionUID = 1L;
}
