package nlk.soup.common;

import java.io.Serializable;

/**
 * A soup as a client gets it whole: its SoupInfo and the length of its modification history,
 * from where the client's polls go on.
 */
public class SoupClientInfo implements Serializable
{
	static final long serialVersionUID = 1L;

	private SoupInfo _soupInfo;

	private int _historyIndex;

	public SoupClientInfo(SoupInfo soupInfo, int historyIndex)
	{
		_soupInfo = soupInfo;
		_historyIndex = historyIndex;
	}

	public SoupInfo getSoupInfo()
	{
		return _soupInfo;
	}

	public int getSoupModificationHistoryIndex()
	{
		return _historyIndex;
	}
}
