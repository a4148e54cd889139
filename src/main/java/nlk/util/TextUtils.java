package nlk.util;

/**
 * Helpers for text in messages.
 */
public class TextUtils
{
    /**
     * The string in double quotes, or null unquoted.
     */
    public static String quote(String s)
    {
        return s == null ? "null" : "\"" + s + "\"";
    }
}
