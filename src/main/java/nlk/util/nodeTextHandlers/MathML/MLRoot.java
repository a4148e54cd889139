/*
 * Lays a base out under a radical sign, with a smaller index, at 0.6 of the font size, at the top
 * left; draw has MLSqrt draw the sign.
 */
package nlk.util.nodeTextHandlers.MathML;

import java.awt.Graphics2D;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A root (mroot): its first item under a radical sign, its second, the index, small above the
 * sign's hook.
 */
public class MLRoot extends AbstractMLNItemContainer
{
    protected double _signX, _sign;

    public MLRoot()
    {
        super(2);
    }

    public String getMLTag()
    {
        return "mroot";
    }

    public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent)
    {
        return new MLRoot().parseInto(st, parent);
    }

    public void layoutItem(Vector layoutParams)
    {
        AbstractMLItem base = item(0), index = item(1);
        base.layoutItem(layoutParams);
        index.layoutItem(scaled(layoutParams, 0.6f));
        double height = base._bounds.height + 3;
        _sign = height * 0.4 + 4;
        // The sign moves right when the index is wider than half the sign, and top moves
        // everything down when the index is taller than half the sign's height. Example: base 20
        // high, index 10 by 8: height 23, sign 13.2, signX 3.4, top 0.
        _signX = Math.max(0, index._bounds.width - _sign * 0.5);
        double top = Math.max(0, index._bounds.height - height * 0.5);
        _ptLocations[1].setLocation(0, 0);
        _ptLocations[0].setLocation(_signX + _sign, top + 3);
        _bounds.width = _signX + _sign + base._bounds.width + 2;
        _bounds.height = top + height;
        _baseline = top + 3 + base._baseline;
        _decent = _bounds.height - _baseline;
    }

    public void draw(Graphics2D g)
    {
        super.draw(g);
        double top = _ptLocations[0].y - 3;
        // Moves to the top of the sign so the radical spans only the room below it, then moves
        // back so the caller's transform is as before.
        g.translate(0, top);
        MLSqrt.drawRadical(g, _signX, _sign, _bounds.width, _bounds.height - top);
        g.translate(0, -top);
    }
}
