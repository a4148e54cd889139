package nlk.serverManager;

/**
 * A server of a listener's service type was found (_type NEW), changed (UPDATED: _oldServerEntry
 * was replaced by _serverEntry) or went (REMOVED).
 */
public class ServerEvent
{
	public static final int NEW = 1;
	public static final int UPDATED = 2;
	public static final int REMOVED = 3;

	public int _type;
	public ServerEntry _serverEntry;
	public ServerEntry _oldServerEntry;

	public ServerEvent(int type, ServerEntry serverEntry, ServerEntry oldServerEntry)
	{
		_type = type;
		_serverEntry = serverEntry;
		_oldServerEntry = oldServerEntry;
	}
}
