package nlk.indexer;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;

/**
 * A result of a search by similar concepts (case-based): shown like the other results; nothing
 * opens it.
 */
public class CBRSearchResult extends SearchResult
{
	public CBRSearchResult(String name, String desc, MIMEType mimeType, Float score, ImageIcon icon)
	{
		super(name, desc, mimeType, score, icon);
	}

	private static final long serialVersionUID = 1L;
}
