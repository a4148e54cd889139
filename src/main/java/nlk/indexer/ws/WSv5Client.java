package nlk.indexer.ws;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

/**
 * The client of the web search service: an HTTP GET of the service's address (the setting
 * websearch.url) with the query "q" and the kind of search "type" ("Selection Search",
 * "Extension Search", "CMap Search"). The service answers a page a line, best first: its
 * address, title, distance from the query (0 to 10, 0 the closest) and description, split by
 * tabs.
 */
public class WSv5Client
{
	/**
	 * @param cmc the map the search is about, or null; the query holds its words
	 * @param query the words to search for
	 * @param searchType the kind of search
	 */
	public WSv5Client(CMapComponent cmc, String query, String searchType)
	{
		_query = query;
		_searchType = searchType;
	}

	/**
	 * @return a row a page: address, title, distance, description; null if the service can't be
	 *         reached or the search was cancelled
	 */
	public String[][] search()
	{
		BufferedReader in = null;

		try
		{
			Object address = CMapSettings.getCMapSettings().get(URL_SETTING);
			URL url = new URL((address != null ? address.toString() : DEFAULT_URL) + "?q="
				+ URLEncoder.encode(_query, "UTF-8") + "&type=" + URLEncoder.encode(_searchType, "UTF-8"));
			_connection = (HttpURLConnection) url.openConnection();
			_connection.setConnectTimeout(TIMEOUT);
			_connection.setReadTimeout(TIMEOUT);
			in = new BufferedReader(new InputStreamReader(_connection.getInputStream(), "UTF-8"));
			Vector rows = new Vector();

			for (String line = in.readLine(); line != null && !_cancelled; line = in.readLine())
			{
				Vector row = new Vector();

				for (StringTokenizer st = new StringTokenizer(line, "\t"); st.hasMoreTokens(); )
					row.add(st.nextToken());

				if (row.size() >= 3)
					rows.add(row.toArray(new String[row.size()]));
			}

			in.close();

			return _cancelled ? null : (String[][]) rows.toArray(new String[rows.size()][]);
		}
		catch (IOException e)
		{
			System.out.println("WSv5Client: the web search failed: " + e);

			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException ce)
			{
			}

			if (_connection != null)
				_connection.disconnect();

			return null;
		}
	}

	/**
	 * Stops a search that is running; it gives no results.
	 */
	public void cancelSearch()
	{
		_cancelled = true;

		if (_connection != null)
			_connection.disconnect();
	}

	/** The setting of the service's address. */
	public static final String URL_SETTING = "websearch.url";

	/** The address of the service when the setting is not made: this machine. */
	public static final String DEFAULT_URL = "http://127.0.0.1:8079/websearch";

	private static final int TIMEOUT = 30000;

	private String _query;
	private String _searchType;
	private HttpURLConnection _connection;
	private volatile boolean _cancelled = false;
}
