package nlk.serverManager;

/**
 * Told by the ServerListManager of the servers of a service type that are found, change or go.
 */
public interface ServerListener
{
	public void handleServerEvent(ServerEvent evt);
}
