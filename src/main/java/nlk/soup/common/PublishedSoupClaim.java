package nlk.soup.common;

import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.soup.utils.SoupUtils;

/**
 * A claim of a soup: a proposition text that the maps of one or more members published, each map
 * with its own proposition, and the claim's discussion thread, if it has one.
 */
public class PublishedSoupClaim implements Serializable
{
	static final long serialVersionUID = 1L;

	private SoupProposition _proposition;

	/** Map ids to the SoupUserPublicInfo of the member who published the claim from it. */
	private Hashtable _publishers = new Hashtable();

	/** Map ids to the SoupProposition published from each. */
	private Hashtable _propositions = new Hashtable();

	private SoupDTInfo _dtInfo;

	public PublishedSoupClaim(SoupProposition proposition)
	{
		_proposition = proposition;
	}

	/**
	 * The key of the claim in a soup: the canonical form of its text.
	 */
	public static String getKey(SoupProposition proposition)
	{
		return SoupUtils.toCanonicalForm(proposition.toString());
	}

	public SoupProposition getProposition()
	{
		return _proposition;
	}

	/**
	 * @return who published the claim from the map, or null if the map didn't
	 */
	public SoupUserPublicInfo getPublishedSoupClaimPublisherInfo(ObjectId cmapResId)
	{
		return (SoupUserPublicInfo) _publishers.get(cmapResId);
	}

	public void addPublisher(ObjectId cmapResId, SoupUserPublicInfo user, SoupProposition proposition)
	{
		_publishers.put(cmapResId, user);
		_propositions.put(cmapResId, proposition);
	}

	/**
	 * @return false if the map didn't publish the claim
	 */
	public boolean removePublisher(ObjectId cmapResId)
	{
		_propositions.remove(cmapResId);
		return _publishers.remove(cmapResId) != null;
	}

	public int getPublisherCount()
	{
		return _publishers.size();
	}

	public SoupDTInfo getSoupDTInfo()
	{
		return _dtInfo;
	}

	public void setSoupDTInfo(SoupDTInfo dtInfo)
	{
		_dtInfo = dtInfo;
	}

	/**
	 * Shows a thread just made by this client until the soup's history brings it.
	 */
	public void setTmpDTInfo(SoupDTInfo dtInfo)
	{
		_dtInfo = dtInfo;
	}

	public String toString()
	{
		return _proposition.toString();
	}
}
