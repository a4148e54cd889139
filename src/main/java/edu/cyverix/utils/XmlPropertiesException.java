package edu.cyverix.utils;

/**
 * Thrown when an XmlProperties repository cannot be created, read or saved.
 */
public class XmlPropertiesException extends Exception
{
    public XmlPropertiesException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
