/*
 * Stacks the over script, the base and the under script, each centered in the widest of the three,
 * with the scripts laid out at 0.7 of the font size and the baseline on the base's.
 */
package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A base with a script under and one over it (munderover), as the limits of a sum; the scripts
 * are smaller.
 */
public class MLUnderOver extends AbstractMLNItemContainer
{
    public MLUnderOver()
    {
        super(3);
    }

    public String getMLTag()
    {
        return "munderover";
    }

    public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent)
    {
        return new MLUnderOver().parseInto(st, parent);
    }

    public void layoutItem(Vector layoutParams)
    {
        AbstractMLItem base = item(0), under = item(1), over = item(2);
        base.layoutItem(layoutParams);
        under.layoutItem(scaled(layoutParams, 0.7f));
        over.layoutItem(scaled(layoutParams, 0.7f));
        _bounds.width = Math.max(base._bounds.width, Math.max(under._bounds.width, over._bounds.width));
        _ptLocations[2].setLocation((_bounds.width - over._bounds.width) / 2, 0);
        _ptLocations[0].setLocation((_bounds.width - base._bounds.width) / 2, over._bounds.height);
        _ptLocations[1].setLocation((_bounds.width - under._bounds.width) / 2,
                                    over._bounds.height + base._bounds.height);
        _bounds.height = over._bounds.height + base._bounds.height + under._bounds.height;
        // Example: base 20 by 10 with baseline 8, under 30 by 6, over 14 by 7: width 30, over at x
        // 8, base at (5, 7), under at (0, 17), height 23, baseline 15.
        _baseline = over._bounds.height + base._baseline;
        _decent = _bounds.height - _baseline;
    }
}
