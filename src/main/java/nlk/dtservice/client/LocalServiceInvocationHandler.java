package nlk.dtservice.client;

import java.lang.reflect.Method;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.DiscussionThreadService;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.dtservice.utils.Utils;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ServiceRequest;

/**
 * The invocation handler of a DiscussionThread proxy in the server's own process: it hands each
 * request to the DiscussionThreadService running there, as a request of the acting user's account.
 */
public class LocalServiceInvocationHandler extends ServiceInvocationHandler
{
	private ObjectId _projectId;

	private ObjectId _dtId;

	private String _userId;

	/**
	 * @param appId not needed to reach the service
	 * @param projectId the folder of the thread
	 * @param dtId the thread's resource id, a new one for a thread to create
	 * @param userId the acting user's account
	 */
	public LocalServiceInvocationHandler(ObjectId appId, ObjectId projectId, String dtId,
		String userId)
	{
		super(appId, null, null, userId, null, null, null, true);
		_projectId = projectId;
		_dtId = new ObjectId(dtId);
		_userId = userId;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		if (_resInfo == null)
		{
			try
			{
				_resInfo = PrivServer.getPrivServer().getResourceInfo(_projectId, _dtId);
			}
			catch (ResioXcp x)
			{
				if (!DiscussionThreadService.CREATE_SERVICE_FUNCTION.equals(method.getName()))
					throw x;
				ResourceInfo ri = Utils.newDTResourceInfo(((DTProperties) args[0]).getTitle(), _userId);
				ri.setNewResourceId(_dtId);
				ri.cacheProjectId(_projectId);
				ri.cacheServerId(PrivServer.getPrivServer().getServerId());
				_resInfo = ri;
			}
		}
		return super.invoke(proxy, method, args);
	}

	protected Object send(DTServiceRequestEvt request) throws Exception
	{
		Vector account = new Vector();
		account.add(_userId);
		account.add("");
		Vector accounts = new Vector();
		accounts.add(account);
		return DiscussionThreadService.getLocalService().requestToService(new ServiceRequest(
			PrivServer.getPrivServer().getServerId(), accounts, _userId, "", request), true);
	}
}
