package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.soup.SoupXcp;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupClientInfo;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.utils.SoupFilter;

/**
 * A soup: a resource (MIME type x-soup) to whose claims the maps that joined it publish their
 * propositions. A claim is a proposition text (PublishedSoupClaim.getKey) with the maps that
 * published it; it goes when the last of them unpublishes it. Every change is appended to the
 * soup's history, which the members' clients poll.
 * <P>
 * SoupXcp codes: 8 the map has not joined the soup (or was withdrawn), 9 the user is no member
 * and non-members may not join, 10 the map to withdraw has not joined, 11 anonymous users may
 * not take part, 12 the soup holds no such claim (or the map didn't publish it), 27 members may
 * not unpublish claims.
 */
public class Soup implements Serializable
{
	static final long serialVersionUID = 1L;

	public static final MIMEType SOUP_MIMETYPE = new MIMEType("x-soup", "x-storable");

	private static final long MILLISECONDS_PER_DAY = 86400000L;

	/** The soup's entry in its folder, set where the soup is read. */
	private transient ResourceInfo _resourceInfo;

	private SoupUser _owner;

	private int _daysUntilExpires;

	private long _expirationStart;

	private SoupFilter _filter = new SoupFilter(SoupFilter.ALL_CLAIMS);

	private boolean _nonMembersMayJoin = true;

	private boolean _anonymousParticipation = true;

	private boolean _usersMayUnpublish = true;

	private boolean _retainWithdrawnCmapsClaims;

	/** User ids of the members to whether they are permanent members (Boolean). */
	private Hashtable _members = new Hashtable();

	/** Ids of the joined maps to the user ids of their members. */
	private Hashtable _cmaps = new Hashtable();

	/** Keys to the PublishedSoupClaims. */
	private ExtHashtable _claims = new ExtHashtable();

	/** The SoupModifications made, oldest first. */
	private ExtVector _history = new ExtVector();

	public Soup(SoupUser owner)
	{
		_owner = owner;
		_members.put(owner.getUserId(), Boolean.TRUE);
	}

	public ResourceInfo getResourceInfoRef()
	{
		return _resourceInfo;
	}

	public void setResourceInfoRef(ResourceInfo resourceInfo)
	{
		_resourceInfo = resourceInfo;
	}

	public SoupUser getSoupOwnerUser()
	{
		return _owner;
	}

	/**
	 * @param days the days the soup lasts from now; 0 or less for ever
	 */
	public synchronized void setSoupExpirationInfo(int days, long now)
	{
		_daysUntilExpires = days;
		_expirationStart = now;
	}

	public synchronized boolean isSoupExpired()
	{
		return _daysUntilExpires > 0
			&& System.currentTimeMillis() > _expirationStart + _daysUntilExpires * MILLISECONDS_PER_DAY;
	}

	/**
	 * @return the days left, -1 for a soup that lasts for ever
	 */
	public synchronized int getActualDaysUntilSoupExpires()
	{
		if (_daysUntilExpires <= 0)
			return -1;
		long left = _expirationStart + _daysUntilExpires * MILLISECONDS_PER_DAY - System.currentTimeMillis();
		return left <= 0 ? 0 : (int) ((left + MILLISECONDS_PER_DAY - 1) / MILLISECONDS_PER_DAY);
	}

	public synchronized void changeSoupFilter(SoupFilter filter)
	{
		_filter = filter;
		addToHistory("change_filter_type", filter, null, null);
	}

	public synchronized void addSoupRenameToHistory(String soupName)
	{
		_resourceInfo.setResourceName(soupName);
		addToHistory("rename_soup", soupName, null, null);
	}

	//
	// maps
	//

	/**
	 * The map joins the soup.
	 *
	 * @return the soup as the member sees it
	 */
	public synchronized SoupClientInfo joinCmap(SoupUser user, ObjectId cmapResId) throws SoupXcp
	{
		checkUser(user);
		_cmaps.put(cmapResId, user.getUserId());
		addToHistory("join_cmap", null, user, cmapResId);
		return getSoupClientInfo(user);
	}

	/**
	 * A copy of a joined map joins the soup with the claims it published.
	 *
	 * @param publishedClaims SoupPropositions
	 */
	public synchronized void joinCopiedCmap(SoupUser user, ObjectId cmapResId, ExtVector publishedClaims)
		throws SoupXcp
	{
		checkUser(user);
		_cmaps.put(cmapResId, user.getUserId());
		addToHistory("join_cmap", null, user, cmapResId);
		adjustPublishedClaims(user, cmapResId, publishedClaims);
	}

	/**
	 * @return the SoupDTInfos of the claims that went with the map
	 * @throws SoupXcp 10 if the map has not joined
	 */
	public synchronized ExtVector withdrawCmap(SoupUser user, ObjectId cmapResId) throws SoupXcp
	{
		if (_cmaps.remove(cmapResId) == null)
			throw new SoupXcp(10, cmapResId.toString());
		addToHistory("withdraw_cmap", null, user, cmapResId);
		return _retainWithdrawnCmapsClaims ? new ExtVector() : unpublishCmapsClaims(cmapResId);
	}

	/**
	 * Makes the claims published from the map those of the list.
	 *
	 * @param publishedClaims SoupPropositions
	 */
	public synchronized void adjustPublishedClaims(SoupUser user, ObjectId cmapResId, ExtVector publishedClaims)
		throws SoupXcp
	{
		checkCmap(cmapResId);
		Hashtable wanted = new Hashtable();
		for (int i = 0; i < publishedClaims.size(); i++)
		{
			SoupProposition p = (SoupProposition) publishedClaims.elementAt(i);
			wanted.put(PublishedSoupClaim.getKey(p), p);
		}
		for (Enumeration e = new Vector(_claims.keySet()).elements(); e.hasMoreElements(); )
		{
			String key = (String) e.nextElement();
			PublishedSoupClaim claim = (PublishedSoupClaim) _claims.get(key);
			if (claim.getPublishedSoupClaimPublisherInfo(cmapResId) != null && !wanted.containsKey(key))
				unpublish(claim.getProposition(), user, cmapResId);
		}
		for (Enumeration e = wanted.elements(); e.hasMoreElements(); )
		{
			SoupProposition p = (SoupProposition) e.nextElement();
			PublishedSoupClaim claim = (PublishedSoupClaim) _claims.get(PublishedSoupClaim.getKey(p));
			if (claim == null || claim.getPublishedSoupClaimPublisherInfo(cmapResId) == null)
				publishClaim(p, user, cmapResId);
		}
	}

	//
	// claims
	//

	public synchronized void publishClaim(SoupProposition proposition, SoupUser user, ObjectId cmapResId)
		throws SoupXcp
	{
		checkUser(user);
		checkCmap(cmapResId);
		String key = PublishedSoupClaim.getKey(proposition);
		PublishedSoupClaim claim = (PublishedSoupClaim) _claims.get(key);
		if (claim == null)
			_claims.put(key, claim = new PublishedSoupClaim(proposition));
		claim.addPublisher(cmapResId, user.getPublicInfo(), proposition);
		addToHistory("publish_claim", proposition, user, cmapResId);
	}

	/**
	 * @return the discussion thread of the claim if the claim went with it, else null
	 * @throws SoupXcp 27 if members may not unpublish, 12 if the map didn't publish the claim
	 */
	public synchronized SoupDTInfo unpublishClaim(SoupProposition proposition, SoupUser user, ObjectId cmapResId)
		throws SoupXcp
	{
		if (!_usersMayUnpublish && !user.equals(_owner))
			throw new SoupXcp(27);
		return unpublish(proposition, user, cmapResId);
	}

	private SoupDTInfo unpublish(SoupProposition proposition, SoupUser user, ObjectId cmapResId)
		throws SoupXcp
	{
		String key = PublishedSoupClaim.getKey(proposition);
		PublishedSoupClaim claim = (PublishedSoupClaim) _claims.get(key);
		if (claim == null || !claim.removePublisher(cmapResId))
			throw new SoupXcp(12, proposition.toString());
		addToHistory("unpublish_claim", proposition, user, cmapResId);
		if (claim.getPublisherCount() > 0)
			return null;
		_claims.remove(key);
		return claim.getSoupDTInfo();
	}

	/**
	 * Unpublishes all claims of the map.
	 *
	 * @return the SoupDTInfos of the claims that went
	 */
	public synchronized ExtVector unpublishCmapsClaims(ObjectId cmapResId)
	{
		ExtVector dtInfos = new ExtVector();
		for (Enumeration e = new Vector(_claims.keySet()).elements(); e.hasMoreElements(); )
		{
			Object key = e.nextElement();
			PublishedSoupClaim claim = (PublishedSoupClaim) _claims.get(key);
			if (claim.removePublisher(cmapResId) && claim.getPublisherCount() == 0)
			{
				_claims.remove(key);
				if (claim.getSoupDTInfo() != null)
					dtInfos.addElement(claim.getSoupDTInfo());
			}
		}
		addToHistory("unpublish_cmaps_claims", null, null, cmapResId);
		return dtInfos;
	}

	/**
	 * The map's claim of the proposition's text is now published with this proposition.
	 */
	public synchronized void switchPublishedProposition(SoupProposition proposition, SoupUser user,
		ObjectId cmapResId) throws SoupXcp
	{
		PublishedSoupClaim claim = (PublishedSoupClaim) _claims.get(PublishedSoupClaim.getKey(proposition));
		if (claim == null || claim.getPublishedSoupClaimPublisherInfo(cmapResId) == null)
			throw new SoupXcp(12, proposition.toString());
		claim.addPublisher(cmapResId, user.getPublicInfo(), proposition);
		addToHistory("publish_claim", proposition, user, cmapResId);
	}

	/**
	 * Takes the claim out of the soup, whoever published it.
	 *
	 * @return its discussion thread, or null
	 */
	public synchronized SoupDTInfo removeClaim(SoupProposition proposition, SoupUser user) throws SoupXcp
	{
		PublishedSoupClaim claim = (PublishedSoupClaim) _claims.remove(PublishedSoupClaim.getKey(proposition));
		if (claim == null)
			throw new SoupXcp(12, proposition.toString());
		addToHistory("remove_claim", proposition, user, null);
		return claim.getSoupDTInfo();
	}

	/**
	 * The member deleted the claim from the map: the map no longer publishes it.
	 */
	public synchronized void deleteUserClaim(SoupProposition proposition, SoupUser user, ObjectId cmapResId)
		throws SoupXcp
	{
		checkCmap(cmapResId);
		String key = PublishedSoupClaim.getKey(proposition);
		PublishedSoupClaim claim = (PublishedSoupClaim) _claims.get(key);
		if (claim != null && claim.removePublisher(cmapResId) && claim.getPublisherCount() == 0)
			_claims.remove(key);
		addToHistory("delete_user_claim", proposition, user, cmapResId);
	}

	public synchronized void addDiscussionThread(SoupDTInfo dtInfo, SoupProposition proposition, SoupUser user)
		throws SoupXcp
	{
		PublishedSoupClaim claim = (PublishedSoupClaim) _claims.get(PublishedSoupClaim.getKey(proposition));
		if (claim == null)
			throw new SoupXcp(12, proposition.toString());
		claim.setSoupDTInfo(dtInfo);
		addToHistory("add_discussion_thread", proposition, user, null).setAddDiscussionThreadModification(dtInfo, proposition);
	}

	/**
	 * @return the discussion thread the claim had, or null
	 */
	public synchronized SoupDTInfo removeDiscussionThread(SoupProposition proposition, SoupUser user)
		throws SoupXcp
	{
		PublishedSoupClaim claim = (PublishedSoupClaim) _claims.get(PublishedSoupClaim.getKey(proposition));
		if (claim == null)
			throw new SoupXcp(12, proposition.toString());
		SoupDTInfo dtInfo = claim.getSoupDTInfo();
		claim.setSoupDTInfo(null);
		addToHistory("remove_discussion_thread", proposition, user, null);
		return dtInfo;
	}

	//
	// members and permissions
	//

	public synchronized void changeNonMemberJoinPermission(boolean allow)
	{
		_nonMembersMayJoin = allow;
		addToHistory("change_non_members_join_permission", Boolean.valueOf(allow), null, null);
	}

	public synchronized void changeAnonymousParticipationPermission(boolean allow)
	{
		_anonymousParticipation = allow;
		addToHistory("change_anonymous_participation_permission", Boolean.valueOf(allow), null, null);
	}

	public synchronized void changeUserUnpublishClaimsPermission(boolean allow)
	{
		_usersMayUnpublish = allow;
		addToHistory("change_user_unpublish_claims_permission", Boolean.valueOf(allow), null, null);
	}

	public synchronized void changeRetainWithdrawnCmapsClaimsPermission(boolean retain)
	{
		_retainWithdrawnCmapsClaims = retain;
		addToHistory("change_retain_withdrawn_cmaps_claims_flag", Boolean.valueOf(retain), null, null);
	}

	public synchronized void addUser(String userId, boolean isPermanentMember)
	{
		_members.put(userId, Boolean.valueOf(isPermanentMember));
		addToHistory("add_user", userId, null, null);
	}

	/**
	 * @return whether the user was a member
	 */
	public synchronized boolean removeUser(String userId, boolean isPermanentMember)
	{
		boolean removed = _members.remove(userId) != null;
		addToHistory("remove_user", userId, null, null);
		return removed;
	}

	/**
	 * @throws SoupXcp 9 if the user is no member
	 */
	public synchronized void changeUserType(String userId, boolean isPermanentMember) throws SoupXcp
	{
		if (!_members.containsKey(userId))
			throw new SoupXcp(9, userId);
		_members.put(userId, Boolean.valueOf(isPermanentMember));
	}

	//
	// what the members read
	//

	/**
	 * @return the SoupModifications from index on, or the whole soup (SoupClientInfo) where the
	 *         index is not one of the history
	 */
	public synchronized Object getSoupModificationHistory(int index, SoupUser user)
	{
		if (index < 0 || index > _history.size())
			return getSoupClientInfo(user);
		ExtVector modifications = new ExtVector();
		modifications.addAll(_history.subList(index, _history.size()));
		return modifications;
	}

	public synchronized SoupClientInfo getSoupClientInfo(SoupUser user)
	{
		ExtHashtable claims = new ExtHashtable();
		claims.putAll(_claims);
		return new SoupClientInfo(new SoupInfo(_resourceInfo != null ? _resourceInfo.getResourceName() : null,
			_resourceInfo != null ? _resourceInfo.getResourceDescription() : null, claims, _filter,
			_usersMayUnpublish, _anonymousParticipation), _history.size());
	}

	private SoupModification addToHistory(String function, Object argument, SoupUser user, ObjectId cmapResId)
	{
		SoupModification m = new SoupModification(function, argument, user != null ? user.getPublicInfo() : null,
			cmapResId);
		_history.addElement(m);
		return m;
	}

	private void checkUser(SoupUser user) throws SoupXcp
	{
		if (user.isAnonymous() && !_anonymousParticipation)
			throw new SoupXcp(11);
		if (!_members.containsKey(user.getUserId()) && !_nonMembersMayJoin)
			throw new SoupXcp(9, user.getUserId());
	}

	private void checkCmap(ObjectId cmapResId) throws SoupXcp
	{
		if (!_cmaps.containsKey(cmapResId))
			throw new SoupXcp(8, String.valueOf(cmapResId));
	}
}
