package nlk.util;

import java.util.Collections;
import java.util.Vector;

/**
 * A Vector that sorts its elements in their natural order, or by their
 * strings where they aren't Comparable.
 */
public class SortableVector extends Vector
{
    public void sort()
    {
        Object[] elements = toArray();
        try
        {
            java.util.Arrays.sort(elements);
        }
        catch (ClassCastException notComparable)
        {
            java.util.Arrays.sort(elements, new java.util.Comparator()
            {
                public int compare(Object a, Object b)
                {
                    return String.valueOf(a).compareTo(String.valueOf(b));
                }
            });
        }
        removeAllElements();
        Collections.addAll(this, elements);
    }
}
