package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place (a server of _serviceType) was found: _serverInfo. _url is the service
 * address it was found at, "" when the place manager doesn't tell.
 */
public class ServerFoundEvt extends ModuleEvt
{
	public String _serviceType;
	public String _url;
	public ServerInfo _serverInfo;

	/**
	 * The form used for registration templates.
	 */
	public ServerFoundEvt()
	{
	}

	public ServerFoundEvt(Module module, String serviceType, String url, ServerInfo serverInfo)
	{
		super(module);
		_serviceType = serviceType;
		_url = url;
		_serverInfo = serverInfo;
	}
}
