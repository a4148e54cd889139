package nlk.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration of nothing; ENUMERATION is the one shared instance.
 */
public class EmptyEnumeration implements Enumeration
{
    public static final EmptyEnumeration ENUMERATION = new EmptyEnumeration();

    public boolean hasMoreElements()
    {
        return false;
    }

    public Object nextElement()
    {
        throw new NoSuchElementException();
    }
}
