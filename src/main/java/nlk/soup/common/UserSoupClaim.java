package nlk.soup.common;

import java.io.Serializable;
import java.util.Vector;

/**
 * A claim of the user's map: the propositions of the map that have the same text, the first of
 * which is the one published; whether it is published, and the soup's claim it is published as.
 */
public class UserSoupClaim implements Serializable
{
	static final long serialVersionUID = 1L;

	private Vector _propositions = new Vector();

	private boolean _isPublished;

	private PublishedSoupClaim _publishedClaim;

	private int _sequenceNumber;

	public UserSoupClaim(SoupProposition proposition, int sequenceNumber)
	{
		_propositions.addElement(proposition);
		_sequenceNumber = sequenceNumber;
	}

	/**
	 * @return the first proposition, which stands for the claim
	 */
	public SoupProposition getProposition()
	{
		return (SoupProposition) _propositions.firstElement();
	}

	public Vector getPropositions()
	{
		return _propositions;
	}

	public boolean containsProposition(SoupProposition proposition)
	{
		return _propositions.contains(proposition);
	}

	public boolean isClaimPublished()
	{
		return _isPublished;
	}

	public void setIsClaimPublished(boolean isPublished)
	{
		_isPublished = isPublished;
	}

	public PublishedSoupClaim getPublishedClaim()
	{
		return _publishedClaim;
	}

	public void setPublishedClaim(PublishedSoupClaim claim)
	{
		_publishedClaim = claim;
	}

	/**
	 * The claim's place in the order the user made the claims.
	 */
	public int getSequenceNumber()
	{
		return _sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber)
	{
		_sequenceNumber = sequenceNumber;
	}

	public String toString()
	{
		return getProposition().toString();
	}
}
