package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * What is known of a place (a server of _serviceType) changed, its status for one:
 * _oldServerInfo is replaced by _newServerInfo. _url is the service address, "" when the place
 * manager doesn't tell.
 */
public class ServerChangedEvt extends ModuleEvt
{
	public String _serviceType;
	public String _url;
	public ServerInfo _oldServerInfo;
	public ServerInfo _newServerInfo;

	/**
	 * The form used for registration templates.
	 */
	public ServerChangedEvt()
	{
	}

	public ServerChangedEvt(Module module, String serviceType, String url,
							ServerInfo oldServerInfo, ServerInfo newServerInfo)
	{
		super(module);
		_serviceType = serviceType;
		_url = url;
		_oldServerInfo = oldServerInfo;
		_newServerInfo = newServerInfo;
	}
}
