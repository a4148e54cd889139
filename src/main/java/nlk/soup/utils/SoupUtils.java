package nlk.soup.utils;

/**
 * What the soup service and its clients share.
 */
public class SoupUtils
{
	/**
	 * The form in which texts of claims are compared: lower case, with single blanks between
	 * words.
	 */
	public static String toCanonicalForm(String text)
	{
		return text.trim().replaceAll("\\s+", " ").toLowerCase();
	}
}
