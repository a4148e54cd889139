package nlk.indexer;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordTokenizer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * The analyzer of the concept map indexes: the words of the text fields in lower case, with no
 * stop words; the id fields (rid, pid, sid, parents) whole, as DocumentBuilder stores them, so
 * that a query such as "parents:&lt;folder id&gt;" finds them.
 */
public class CMapAnalyzer extends Analyzer
{
	public TokenStream tokenStream(String fieldName, Reader reader)
	{
		for (int i = 0; i < KEYWORD_FIELDS.length; i++)
		{
			if (KEYWORD_FIELDS[i].equals(fieldName))
				return new KeywordTokenizer(reader);
		}

		return new LowerCaseFilter(new StandardFilter(new StandardTokenizer(reader)));
	}

	private static final String[] KEYWORD_FIELDS = { "rid", "pid", "sid", "parents" };
}
