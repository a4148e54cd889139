package nlk.dtservice.event;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.DiscussionThreadService;
import nlk.event.serviceRequest.ServiceRequestEvt;

/**
 * A call of a function of a discussion thread (DiscussionThread's method of that name) for the
 * DiscussionThreadService: the thread's ResourceInfo, the folder that holds it, and the
 * arguments under "0", "1", ... ("properties" for create).
 */
public class DTServiceRequestEvt extends ServiceRequestEvt
{
	static final long serialVersionUID = 1L;

	private ObjectId _projectId;

	private ResourceInfo _resourceInfo;

	public DTServiceRequestEvt(DTServiceRequestRepEvt repEvt, Module module, ObjectId serverId,
		String serviceFunction, ObjectId projectId, ResourceInfo resourceInfo)
	{
		super(repEvt, module, serverId, DiscussionThreadService.SERVICE_NAME, serviceFunction);
		_projectId = projectId;
		_resourceInfo = resourceInfo;
	}

	/**
	 * The folder that holds the thread, whose permissions the function needs.
	 */
	public ObjectId getProjectId()
	{
		return _projectId;
	}

	public ResourceInfo getResourceInfo()
	{
		return _resourceInfo;
	}

	/**
	 * No request may pass by the permissions of the folder: always null, which leaves the
	 * service's checks on.
	 */
	public Boolean canBypassPermissions()
	{
		return null;
	}
}
