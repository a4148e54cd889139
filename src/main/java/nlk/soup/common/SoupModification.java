package nlk.soup.common;

import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.soup.utils.SoupFilter;

/**
 * One change or question for a soup: the service function (SoupService) and its arguments. The
 * soup also keeps each change as a modification in its history, with the member and the map
 * it came from, for the other clients' polls.
 */
public class SoupModification implements Serializable
{
	static final long serialVersionUID = 1L;

	private static int _lastSequenceNumber;

	private int _sequenceNumber;

	private String _serviceFunction;

	private Hashtable _args = new Hashtable();

	public SoupModification()
	{
		synchronized (SoupModification.class)
		{
			_sequenceNumber = ++_lastSequenceNumber;
		}
	}

	/**
	 * A modification of the history.
	 *
	 * @param user who made it, or null
	 * @param cmapResId the map it came from, or null
	 */
	public SoupModification(String serviceFunction, Object argument, SoupUserPublicInfo user,
		ObjectId cmapResId)
	{
		this();
		set(serviceFunction, "arg", argument);
		set(null, "user", user);
		set(null, "cmap", cmapResId);
	}

	private void set(String serviceFunction, String key, Object value)
	{
		if (serviceFunction != null)
			_serviceFunction = serviceFunction;
		if (value != null)
			_args.put(key, value);
	}

	public void setPublishClaimModification(SoupProposition claim)
	{
		set("publish_claim", "arg", claim);
	}

	public void setUnpublishClaimModification(SoupProposition claim)
	{
		set("unpublish_claim", "arg", claim);
	}

	public void setSwitchPublishedPropositionModification(SoupProposition claim)
	{
		set("switch_published_proposition", "arg", claim);
	}

	public void setDeleteUserClaimModification(SoupProposition claim)
	{
		set("delete_user_claim", "arg", claim);
	}

	public void setAddDiscussionThreadModification(SoupDTInfo dtInfo, SoupProposition claim)
	{
		set("add_discussion_thread", "arg", claim);
		set(null, "dt", dtInfo);
	}

	public void setGetSoupClientInfoModification()
	{
		set("get_soup_client_info", null, null);
	}

	public void setCheckSoupStatusModification()
	{
		set("check_soup_status", null, null);
	}

	/**
	 * @param publishedUserClaims the SoupPropositions the map has published
	 */
	public void setJoinCopiedCmapModification(ExtVector publishedUserClaims)
	{
		set("join_copied_cmap", "arg", publishedUserClaims);
	}

	public void setAdjustPublishedClaimsModification(ExtVector publishedUserClaims)
	{
		set("adjust_published_soup_claims", "arg", publishedUserClaims);
	}

	public void setJoinCmapModification()
	{
		set("join_cmap", null, null);
	}

	public void setWithdrawCmapModification()
	{
		set("withdraw_cmap", null, null);
	}

	public void setGetSoupModificationHistoryModification(int index)
	{
		set("get_soup_modification_history", "arg", new Integer(index));
	}

	public String getServiceFunction()
	{
		return _serviceFunction;
	}

	public int getSequenceNumber()
	{
		return _sequenceNumber;
	}

	public String getSoupName()
	{
		return (String) _args.get("arg");
	}

	public int getDaysUntilSoupExpires()
	{
		return ((Integer) _args.get("arg")).intValue();
	}

	public String getSoupDescription()
	{
		return (String) _args.get("arg");
	}

	public SoupFilter getSoupFilter()
	{
		return (SoupFilter) _args.get("arg");
	}

	public ExtVector getPublishedUserClaims()
	{
		return (ExtVector) _args.get("arg");
	}

	public SoupProposition getClaim()
	{
		return (SoupProposition) _args.get("arg");
	}

	/**
	 * @return the map the modification names, or null for the request's own
	 */
	public ObjectId getCmapResId()
	{
		return (ObjectId) _args.get("cmap");
	}

	public SoupDTInfo getSoupDTInfo()
	{
		return (SoupDTInfo) _args.get("dt");
	}

	public boolean getPermission()
	{
		return Boolean.TRUE.equals(_args.get("arg"));
	}

	public String getUserid()
	{
		return (String) _args.get("arg");
	}

	public boolean getIsPermanentMember()
	{
		return Boolean.TRUE.equals(_args.get("permanent"));
	}

	public int getSoupModificationHistoryIndex()
	{
		return ((Integer) _args.get("arg")).intValue();
	}

	/**
	 * In the history: who made the modification, or null.
	 */
	public SoupUserPublicInfo getUser()
	{
		return (SoupUserPublicInfo) _args.get("user");
	}

	/**
	 * In the history: the modification's argument (a SoupProposition, a SoupFilter, a Boolean,
	 * a user id ...).
	 */
	public Object getArgument()
	{
		return _args.get("arg");
	}
}
