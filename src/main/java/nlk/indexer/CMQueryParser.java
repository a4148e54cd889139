package nlk.indexer;

import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;

/**
 * Parses a query of the concept map indexes, in Lucene's query syntax; terms without a field
 * search the field "words", which holds all the text of a resource.
 */
public class CMQueryParser
{
	public CMQueryParser()
	{
	}

	/**
	 * @return the query, or null if it can't be parsed
	 */
	public Query parse(String query)
	{
		try
		{
			return new QueryParser("words", new CMapAnalyzer()).parse(query);
		}
		catch (ParseException e)
		{
			System.out.println("CMQueryParser: can't parse " + query + ": " + e.getMessage());
			return null;
		}
	}
}
