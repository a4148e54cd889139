package nlk.IndexServer;

import java.util.Date;

/**
 * One query that the index server answered: what was asked, how long it took and how many
 * results it gave.
 */
public class QueryStat
{
	/**
	 * @param millis the time the query took
	 */
	public QueryStat(String query, double millis, int numResults, Date time)
	{
		_query = query;
		_millis = millis;
		_numResults = numResults;
		_time = time;
	}

	public String toString()
	{
		return _time + " " + _query + ": " + _numResults + " results in " + _millis + " ms";
	}

	private String _query;
	private double _millis;
	private int _numResults;
	private Date _time;
}
