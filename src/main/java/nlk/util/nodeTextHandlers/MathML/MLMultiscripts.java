package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A base with scripts (mmultiscripts): after the base, pairs of a subscript and a superscript
 * that go after it, then, after an mprescripts, pairs that go before it; a script left out is a
 * none. The scripts are smaller.
 */
public class MLMultiscripts extends AbstractMLNItemContainer
{
    public MLMultiscripts()
    {
        super(0);
    }

    public String getMLTag()
    {
        return "mmultiscripts";
    }

    public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent)
    {
        return new MLMultiscripts().parseInto(st, parent);
    }

    public void layoutItem(Vector layoutParams)
    {
        if (_vMLItems.isEmpty())
            return;
        AbstractMLItem base = item(0);
        base.layoutItem(layoutParams);
        double size = getFont(layoutParams).getSize2D(), up = size * 0.45, down = size * 0.25;
        double ascent = base._baseline, descent = base._bounds.height - base._baseline;
        int prescripts = _vMLItems.size();
        for (int i = 1; i < _vMLItems.size(); i++)
        {
            AbstractMLItem script = item(i);
            script.layoutItem(scaled(layoutParams, 0.7f));
            if (script instanceof MLPrescripts)
                prescripts = i;
            else if ((i - (i > prescripts ? prescripts : 0)) % 2 == 0)
                ascent = Math.max(ascent, up + script._baseline);
            else
                descent = Math.max(descent, down + script._bounds.height - script._baseline);
        }
        double x = 0;
        for (int i = prescripts + 1; i + 1 < _vMLItems.size(); i += 2)
            x = placePair(i, x, ascent, up, down);
        _ptLocations[0].setLocation(x, ascent - base._baseline);
        x += base._bounds.width;
        for (int i = 1; i + 1 < prescripts; i += 2)
            x = placePair(i, x, ascent, up, down);
        _bounds.width = x;
        _bounds.height = ascent + descent;
        _baseline = ascent;
        _decent = descent;
    }

    /** Places the subscript i and the superscript i + 1 from x; returns the x after them. */
    private double placePair(int i, double x, double ascent, double up, double down)
    {
        AbstractMLItem sub = item(i), sup = item(i + 1);
        _ptLocations[i].setLocation(x, ascent + down - sub._baseline);
        _ptLocations[i + 1].setLocation(x, ascent - up - sup._baseline);
        return x + Math.max(sub._bounds.width, sup._bounds.width) + 1;
    }
}
