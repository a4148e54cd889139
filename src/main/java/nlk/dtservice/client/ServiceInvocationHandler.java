package nlk.dtservice.client;

import core.base.Core;
import core.base.Module;

import edu.cyverix.exception.GenericXcp;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.DiscussionThreadService;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.dtservice.event.DTServiceRequestRepEvt;
import nlk.dtservice.utils.NullParameter;
import nlk.resio.RequestHandler;

/**
 * Turns each call of a DiscussionThread proxy into a DTServiceRequestEvt for the
 * DiscussionThreadService of the thread's server (ResourceInfo.getCachedServerId), sent through
 * RequestHandler with the client's accounts, and returns the answer's "result" or throws its
 * failure.
 */
public class ServiceInvocationHandler implements InvocationHandler
{
	protected ResourceInfo _resInfo;

	protected Module _module;

	/**
	 * @param appId, remoteServiceMid, localName, coreProxy, isSystem not needed to reach the
	 *        service
	 * @param resInfo the thread's ResourceInfo, with its server and folder
	 * @param userId not sent: the server goes by the client's accounts
	 * @param module the module the requests come from
	 */
	public ServiceInvocationHandler(ObjectId appId, ObjectId remoteServiceMid, ResourceInfo resInfo,
		String userId, String localName, Module module, Core coreProxy, boolean isSystem)
	{
		_resInfo = resInfo;
		_module = module;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		if (method.getDeclaringClass() == Object.class)
			return method.invoke(this, args);
		DTServiceRequestEvt request = new DTServiceRequestEvt(null, _module,
			_resInfo.getCachedServerId(), method.getName(), _resInfo.getCachedProjectId(), _resInfo);
		for (int i = 0; args != null && i < args.length; i++)
			request.put(Integer.toString(i), args[i] != null ? args[i] : new NullParameter());
		if (DiscussionThreadService.CREATE_SERVICE_FUNCTION.equals(method.getName()))
			request.put("properties", args[0]);
		Object answer = send(request);
		if (!(answer instanceof DTServiceRequestRepEvt))
			throw new GenericXcp("No answer from " + DiscussionThreadService.SERVICE_NAME);
		DTServiceRequestRepEvt reply = (DTServiceRequestRepEvt) answer;
		if (reply._exception != null)
			throw reply._exception;
		return reply.get("result");
	}

	/**
	 * Sends the request to the service and returns its answer.
	 */
	protected Object send(DTServiceRequestEvt request) throws Exception
	{
		return RequestHandler.sendServerRequest(request.getServerId(),
			DiscussionThreadService.SERVICE_NAME, (Serializable) request);
	}
}
