package nlk.indexer;

import java.util.StringTokenizer;

import org.apache.lucene.document.Document;

/**
 * The usual score of a hit: Lucene's score, raised by the share of the query's words that the
 * title of the resource holds, so that a map named for the words ranks above one that only
 * mentions them.
 */
public class CMDocScore extends CMScore
{
	public CMDocScore()
	{
	}

	public void setDoc(Document doc)
	{
		_doc = doc;
	}

	public void setQuery(String query)
	{
		_query = query;
	}

	public void reset(Document doc, String query)
	{
		setDoc(doc);
		setQuery(query);
		_score = -1.0f;
	}

	/**
	 * @return currentScore times (1 + share of the query's words in the title) / 2
	 */
	public float score(float currentScore)
	{
		String title = _doc != null ? _doc.get("title") : null;
		title = title != null ? title.toLowerCase() : "";
		int words = 0;
		int inTitle = 0;

		for (StringTokenizer st = new StringTokenizer(_query != null ? _query.toLowerCase() : "",
			" ()+-\"*?"); st.hasMoreTokens(); )
		{
			String word = st.nextToken();

			if (word.equals("and") || word.equals("or") || word.indexOf(':') >= 0)
				continue;

			words++;

			if (title.indexOf(word) >= 0)
				inTitle++;
		}

		_score = words == 0 ? currentScore : currentScore * (1.0f + (float) inTitle / words) / 2.0f;

		return _score;
	}

	private Document _doc;

	private static final long serialVersionUID = 1L;
}
