package nlk.indexer;

import java.util.Comparator;

/**
 * Orders results by score, the best first; results without a score come last.
 */
public class SearchResultComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		Float s1 = ((SearchResult) o1).getScore();
		Float s2 = ((SearchResult) o2).getScore();
		float f1 = s1 != null ? s1.floatValue() : Float.NEGATIVE_INFINITY;
		float f2 = s2 != null ? s2.floatValue() : Float.NEGATIVE_INFINITY;

		return f1 > f2 ? -1 : f1 < f2 ? 1 : 0;
	}
}
