package nlk.indexer;

import java.util.Hashtable;
import java.util.Vector;

import nlk.util.CMapComponent;

/**
 * What a Search looks for and where: the query for each kind of search (My Cmaps, the places,
 * the web), which kinds run, the restrictions the user chose, and, for the Next button, how far
 * each site's results went (hitNumbers).
 */
public class SearchSpec
{
	public SearchSpec()
	{
	}

	/**
	 * A search of My Cmaps for the query.
	 */
	public SearchSpec(String query)
	{
		localQuery = query;
		serverQuery = query;
		webQuery = query;
		searchLocal = true;
	}

	public String localQuery = "";
	public String serverQuery = "";
	public String webQuery = "";

	public boolean searchLocal = false;
	/** Search the places: their index servers. */
	public boolean searchServer = false;
	/** With searchServer, also the servers that no index server holds. */
	public boolean searchPrivate = true;
	public boolean searchWeb = false;

	/** The query of a related web search, or null. */
	public String rootWebQuery;
	/** The map of a related web search, encoded, or null. */
	public String encodedCm;
	/** "Selection Search", "Extension Search" or "CMap Search". */
	public String wsSearchType = "Selection Search";
	/** The map whose selection a web search is about, or null. */
	public CMapComponent cmc;

	public boolean restrictSelected = false;
	/** The server ids of the folders the search is restricted to. */
	public Vector restrictedLocations = new Vector();
	public boolean typeRestrictSelected = false;
	public Vector typeRestrictions = new Vector();

	/**
	 * For each site, its numbers as "total", "noperm" and "lasthit" (Integers) under the site's
	 * name and the number's name joined by '.'.
	 */
	public Hashtable hitNumbers = new Hashtable();
}
