package nlk.soup.client;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Connection;
import nlk.base.ExtHashtable;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.common.UserSoupClaim;

/**
 * A map's membership of a soup, kept with the map: the soup, the member, the map's id in the
 * soup, the soup as last seen, the position in its history, and the map's claims (keyed by
 * PublishedSoupClaim.getKey).
 */
public class SoupClient implements Serializable
{
	static final long serialVersionUID = 1L;

	private SoupLocationInfo _soupLocationInfo;

	private SoupUser _soupUser;

	private ObjectId _cmapResId;

	private SoupInfo _soupInfo;

	private int _historyIndex;

	private ExtHashtable _userSoupClaims = new ExtHashtable();

	private int _lastSequenceNumber;

	private transient boolean _connected;

	private boolean _userDisconnected;

	public SoupClient(SoupLocationInfo soupLocationInfo, SoupUser soupUser, ObjectId cmapResId,
		SoupInfo soupInfo, int historyIndex)
	{
		_soupLocationInfo = soupLocationInfo;
		_soupUser = soupUser;
		_cmapResId = cmapResId;
		_soupInfo = soupInfo;
		_historyIndex = historyIndex;
	}

	public SoupLocationInfo getSoupLocationInfo()
	{
		return _soupLocationInfo;
	}

	public SoupUser getSoupUser()
	{
		return _soupUser;
	}

	/**
	 * The id under which the map joined the soup.
	 */
	public ObjectId getCmapResId()
	{
		return _cmapResId;
	}

	public void setCmapResId(ObjectId cmapResId)
	{
		_cmapResId = cmapResId;
	}

	public SoupInfo getSoupInfo()
	{
		return _soupInfo;
	}

	public void setSoupInfo(SoupInfo soupInfo)
	{
		_soupInfo = soupInfo;
	}

	public boolean isConnectedToSoup()
	{
		return _connected;
	}

	public void setConnectedToSoup(boolean connected)
	{
		_connected = connected;
	}

	public boolean isUserDisconnectedFromSoup()
	{
		return _userDisconnected;
	}

	public void setUserDisconnectedFromSoup(boolean fromUser)
	{
		_userDisconnected = fromUser;
	}

	public int getSoupModificationHistoryIndex()
	{
		return _historyIndex;
	}

	public void setSoupModificationHistoryIndex(int index)
	{
		_historyIndex = index;
	}

	public void incrementSoupModificationHistoryIndex(int amount)
	{
		_historyIndex += amount;
	}

	public ExtHashtable getUserSoupClaims()
	{
		return _userSoupClaims;
	}

	/**
	 * @return the claim of the proposition's text, or null
	 */
	public UserSoupClaim getUserSoupClaim(SoupProposition proposition)
	{
		return (UserSoupClaim) _userSoupClaims.get(PublishedSoupClaim.getKey(proposition));
	}

	/**
	 * Adds the proposition to the claim of its text.
	 *
	 * @return the new claim, or null where the claim was there already
	 */
	public synchronized UserSoupClaim addClaim(SoupProposition proposition)
	{
		UserSoupClaim claim = getUserSoupClaim(proposition);
		if (claim != null)
		{
			if (!claim.containsProposition(proposition))
				claim.getPropositions().addElement(proposition);
			return null;
		}
		claim = new UserSoupClaim(proposition, ++_lastSequenceNumber);
		_userSoupClaims.put(PublishedSoupClaim.getKey(proposition), claim);
		return claim;
	}

	/**
	 * Takes the proposition out of its claim.
	 *
	 * @return the claim, where it went with its last proposition; else null
	 */
	public synchronized UserSoupClaim removeClaim(SoupProposition proposition)
	{
		UserSoupClaim claim = getUserSoupClaim(proposition);
		if (claim == null)
			return null;
		claim.getPropositions().removeElement(proposition);
		if (!claim.getPropositions().isEmpty())
			return null;
		_userSoupClaims.remove(PublishedSoupClaim.getKey(proposition));
		return claim;
	}

	/**
	 * Whether the proposition stands for its claim.
	 */
	public boolean isFirstProposition(SoupProposition proposition)
	{
		UserSoupClaim claim = getUserSoupClaim(proposition);
		return claim != null && claim.getProposition().equals(proposition);
	}

	public Vector getPropositionsContainingNode(Node node)
	{
		return getPropositions(node.getId(), true);
	}

	public Vector getPropositionsContainingConnection(Connection connection)
	{
		return getPropositions(connection.getId(), false);
	}

	private synchronized Vector getPropositions(ObjectId id, boolean node)
	{
		Vector found = new Vector();
		for (Enumeration e = _userSoupClaims.elements(); e.hasMoreElements(); )
		{
			Vector propositions = ((UserSoupClaim) e.nextElement()).getPropositions();
			for (int i = 0; i < propositions.size(); i++)
			{
				SoupProposition p = (SoupProposition) propositions.elementAt(i);
				if (node ? p.containsNode(id) : p.containsConnection(id))
					found.addElement(p);
			}
		}
		return found;
	}
}
