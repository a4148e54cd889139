/*
 * Lays its items out in lines: each pass lays out the items up to and including the next newline
 * space, takes the line's largest ascent and descent, places the items before the newline left to
 * right, and stacks the line under the ones before it.
 */
package nlk.util.nodeTextHandlers.MathML;

import java.util.Vector;

/**
 * Items side by side on one baseline; a newline (mspace linebreak="newline") starts another
 * line below. The baseline of the row is that of its first line.
 */
public abstract class MLBasicRow extends AbstractMLNItemContainer
{
    protected MLBasicRow()
    {
        super(0);
    }

    public void layoutItem(Vector layoutParams)
    {
        _bounds.width = _bounds.height = 0;
        int first = 0;
        // The "<=" gives an empty row, or one ending in a newline, one more pass, which adds a
        // line of zero height.
        while (first <= _vMLItems.size())
        {
            int last = first;
            double ascent = 0, descent = 0;
            for (; last < _vMLItems.size(); last++)
            {
                AbstractMLItem item = item(last);
                item.layoutItem(layoutParams);
                ascent = Math.max(ascent, item._baseline);
                descent = Math.max(descent, item._bounds.height - item._baseline);
                if (item instanceof MLSpace && ((MLSpace)item).isNewline())
                    break;
            }
            double x = 0;
            for (int i = first; i < last && i < _vMLItems.size(); i++)
            {
                _ptLocations[i].setLocation(x, _bounds.height + ascent - item(i)._baseline);
                x += item(i)._bounds.width;
            }
            if (first == 0)
                _baseline = ascent;
            _bounds.width = Math.max(_bounds.width, x);
            // Example: lines of ascent 10, descent 4, then 8, 3: the second line's items sit at y
            // = 14 + 8 - their baseline, height ends at 25, baseline 10, _decent 15.
            _bounds.height += ascent + descent;
            first = last + 1;
        }
        _decent = _bounds.height - _baseline;
    }
}
