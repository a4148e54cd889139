package nlk.dtservice.mailbox;

/**
 * The hexadecimal numbers of the MBX file format.
 */
public class IntegerFormatter
{
	/**
	 * The low 32 bits of value as 8 lowercase hexadecimal digits, with leading zeros.
	 */
	public static String to8DigitHexString(long value)
	{
		String hex = Long.toHexString(value & 0xFFFFFFFFL);
		return "00000000".substring(hex.length()) + hex;
	}

	public static boolean isHexDigit(char c)
	{
		return Character.digit(c, 16) >= 0;
	}
}
