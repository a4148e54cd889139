/*
 * Yields its one element once: hasMoreElements is true until nextElement has returned it, and any
 * later nextElement throws NoSuchElementException.
 */
package nlk.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration of a single element.
 */
public class SingleEnumeration implements Enumeration
{
    private Object _element;
    private boolean _done = false;

    public SingleEnumeration(Object element)
    {
        _element = element;
    }

    public boolean hasMoreElements()
    {
        return !_done;
    }

    public Object nextElement()
    {
        if (_done)
            throw new NoSuchElementException();
        // The flag, not the element, marks the end, so a null element is still given once.
        _done = true;
        return _element;
    }
}
