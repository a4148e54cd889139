package nlk.indexer;

import java.net.URL;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;

/**
 * A page that a web search found.
 */
public class WebSearchResult extends SearchResult
{
	public WebSearchResult(String name, String url, String desc, MIMEType mimeType, Float score,
		ImageIcon icon)
	{
		super(name, desc, mimeType, score, icon);
		_url = url;
	}

	public String getUrl()
	{
		return _url;
	}

	/**
	 * The host of the page, or its whole address if it has none.
	 */
	public String getServer()
	{
		try
		{
			String host = new URL(_url).getHost();

			return host.length() > 0 ? host : _url;
		}
		catch (java.net.MalformedURLException e)
		{
			return _url;
		}
	}

	private String _url;

	private static final long serialVersionUID = 1L;
}
