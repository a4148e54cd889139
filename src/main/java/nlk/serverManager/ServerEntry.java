package nlk.serverManager;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A server the ServerListManager keeps: what is known of it, and how it came to be known.
 */
public class ServerEntry
{
	private ServerInfo _serverInfo;
	private SourceInfo _sourceInfo;

	public ServerEntry(ServerInfo serverInfo, SourceInfo sourceInfo)
	{
		_serverInfo = serverInfo;
		_sourceInfo = sourceInfo;
	}

	public ServerInfo getServerInfoRef()
	{
		return _serverInfo;
	}

	public SourceInfo getSourceInfoRef()
	{
		return _sourceInfo;
	}
}
