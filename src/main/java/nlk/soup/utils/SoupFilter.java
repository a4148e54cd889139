package nlk.soup.utils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ExtHashtable;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.UserSoupClaim;

/**
 * Which of a soup's claims a member sees: all of them (ALL_CLAIMS), or those that share a concept
 * with one of the member's own claims (SHARED_CONCEPTS).
 */
public class SoupFilter implements Serializable
{
	static final long serialVersionUID = 1L;

	public static final int ALL_CLAIMS = 0;

	public static final int SHARED_CONCEPTS = 1;

	private int _type;

	public SoupFilter(int type)
	{
		_type = type;
	}

	public int getType()
	{
		return _type;
	}

	/**
	 * @param publishedClaims the soup's claims, by key
	 * @param userClaims the member's claims (UserSoupClaim)
	 * @return the claims the member sees, by key
	 */
	public ExtHashtable filter(ExtHashtable publishedClaims, Hashtable userClaims)
	{
		ExtHashtable shown = new ExtHashtable();
		Hashtable concepts = new Hashtable();
		for (Enumeration e = userClaims.elements(); e.hasMoreElements(); )
		{
			UserSoupClaim claim = (UserSoupClaim) e.nextElement();
			concepts.put(SoupUtils.toCanonicalForm(claim.getProposition().getFirstConceptLabel()), "");
			concepts.put(SoupUtils.toCanonicalForm(claim.getProposition().getSecondConceptLabel()), "");
		}
		for (Enumeration e = publishedClaims.keys(); e.hasMoreElements(); )
		{
			Object key = e.nextElement();
			PublishedSoupClaim claim = (PublishedSoupClaim) publishedClaims.get(key);
			if (_type == ALL_CLAIMS
				|| concepts.containsKey(SoupUtils.toCanonicalForm(claim.getProposition().getFirstConceptLabel()))
				|| concepts.containsKey(SoupUtils.toCanonicalForm(claim.getProposition().getSecondConceptLabel())))
				shown.put(key, claim);
		}
		return shown;
	}
}
