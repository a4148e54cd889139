/*
 * Holds a soup as its members see it: name, description, published claims, filter and two member
 * permissions, all in one serializable value. The claims table maps each claim's key from
 * PublishedSoupClaim.getKey to the claim. As a result, getPublishedSoupClaim finds the claim for
 * any proposition with the same canonical text. The name, description and claims table are fixed
 * at construction; the filter and both permissions have setters.
 */
package nlk.soup.common;

import java.io.Serializable;

import nlk.base.ExtHashtable;
import nlk.soup.utils.SoupFilter;

/**
 * A soup as its members see it: its name and description, its published claims (keyed by
 * PublishedSoupClaim.getKey), its filter and what it allows its members.
 */
public class SoupInfo implements Serializable
{
	static final long serialVersionUID = 1L;

	private String _soupName;

	private String _soupDescription;

	private ExtHashtable _publishedSoupClaims;

	private SoupFilter _soupFilter;

	private boolean _allowUsersToUnpublishClaims;

	private boolean _allowAnonymousUserParticipation;

	public SoupInfo(String soupName, String soupDescription, ExtHashtable publishedSoupClaims,
		SoupFilter soupFilter, boolean allowUsersToUnpublishClaims,
		boolean allowAnonymousUserParticipation)
	{
		_soupName = soupName;
		_soupDescription = soupDescription;
		// The given table itself is stored, not a copy, so later changes to it by its holder show
		// here.
		_publishedSoupClaims = publishedSoupClaims;
		_soupFilter = soupFilter;
		_allowUsersToUnpublishClaims = allowUsersToUnpublishClaims;
		_allowAnonymousUserParticipation = allowAnonymousUserParticipation;
	}

	public String getSoupName()
	{
		return _soupName;
	}

	public String getSoupDescription()
	{
		return _soupDescription;
	}

	public ExtHashtable getPublishedSoupClaims()
	{
		return _publishedSoupClaims;
	}

	/**
	 * @return the soup's claim of the proposition's text, or null
	 */
	public PublishedSoupClaim getPublishedSoupClaim(SoupProposition proposition)
	{
		// Two maps' propositions whose texts have the same canonical form find the same claim;
		// null means the soup has none.
		return (PublishedSoupClaim) _publishedSoupClaims.get(PublishedSoupClaim.getKey(proposition));
	}

	public SoupFilter getSoupFilter()
	{
		return _soupFilter;
	}

	public void setSoupFilter(SoupFilter soupFilter)
	{
		_soupFilter = soupFilter;
	}

	public boolean allowUsersToUnpublishClaims()
	{
		return _allowUsersToUnpublishClaims;
	}

	public void setAllowUsersToUnpublishClaims(boolean allow)
	{
		_allowUsersToUnpublishClaims = allow;
	}

	public boolean allowAnonymousUserParticipation()
	{
		return _allowAnonymousUserParticipation;
	}

	public void setAllowAnonymousUserParticipation(boolean allow)
	{
		_allowAnonymousUserParticipation = allow;
	}
}
