package us.quadenia.util;

/**
 * Thrown when text to decode is not Base64.
 */
public class Base64FormatException extends Exception
{
    public Base64FormatException(String msg)
    {
        super(msg);
    }
}
