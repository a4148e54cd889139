package nlk.event.soup;

import core.base.Module;

import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupUser;

/**
 * A request of a member to the soup service ("Soup"): the soup, the member, the member's map and
 * the modifications to carry out in their order.
 */
public class SoupServiceEvt extends ServiceRequestEvt
{
	static final long serialVersionUID = 1L;

	public static final String SOUP_SERVICE_NAME = "Soup";

	private ObjectId _soupResId;

	private SoupUser _soupUser;

	private ObjectId _cmapResId;

	private ExtVector _modifications = new ExtVector();

	/**
	 * @param modification the first modification
	 * @param moreModifications further SoupModifications, or null
	 */
	public SoupServiceEvt(SoupServiceRepEvt repEvt, Module module, ObjectId serverId,
		ObjectId soupResId, SoupUser soupUser, ObjectId cmapResId, SoupModification modification,
		ExtVector moreModifications)
	{
		super(repEvt, module, serverId, SOUP_SERVICE_NAME,
			modification != null ? modification.getServiceFunction() : null);
		_soupResId = soupResId;
		_soupUser = soupUser;
		_cmapResId = cmapResId;
		if (modification != null)
			_modifications.addElement(modification);
		if (moreModifications != null)
			_modifications.addAll(moreModifications);
	}

	/**
	 * The module that sent the request; null where it was received.
	 */
	public Module getOwnerModule()
	{
		return getOriginatingModule();
	}

	public ObjectId getSoupResId()
	{
		return _soupResId;
	}

	public SoupUser getSoupUser()
	{
		return _soupUser;
	}

	public ObjectId getCmapResId()
	{
		return _cmapResId;
	}

	public ExtVector getModifications()
	{
		return _modifications;
	}
}
