package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place (a server of _serviceType) was removed: _serverInfo. _url is the service
 * address it was removed at, "" when the place manager doesn't tell.
 */
public class ServerRemovedEvt extends ModuleEvt
{
	public String _serviceType;
	public String _url;
	public ServerInfo _serverInfo;

	/**
	 * The form used for registration templates.
	 */
	public ServerRemovedEvt()
	{
	}

	public ServerRemovedEvt(Module module, String serviceType, String url, ServerInfo serverInfo)
	{
		super(module);
		_serviceType = serviceType;
		_url = url;
		_serverInfo = serverInfo;
	}
}
