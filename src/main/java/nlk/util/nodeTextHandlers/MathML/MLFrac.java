package nlk.util.nodeTextHandlers.MathML;

import java.awt.Graphics2D;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A fraction (mfrac): its first item over its second, a line between them.
 */
public class MLFrac extends AbstractMLNItemContainer
{
    protected double _lineY;

    public MLFrac()
    {
        super(2);
    }

    public String getMLTag()
    {
        return "mfrac";
    }

    public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent)
    {
        return new MLFrac().parseInto(st, parent);
    }

    public void layoutItem(Vector layoutParams)
    {
        AbstractMLItem num = item(0), den = item(1);
        num.layoutItem(layoutParams);
        den.layoutItem(layoutParams);
        _bounds.width = Math.max(num._bounds.width, den._bounds.width) + 4;
        _lineY = num._bounds.height + 2;
        _ptLocations[0].setLocation((_bounds.width - num._bounds.width) / 2, 0);
        _ptLocations[1].setLocation((_bounds.width - den._bounds.width) / 2, _lineY + 3);
        _bounds.height = _lineY + 3 + den._bounds.height;
        // Example: numerator 10 by 12, denominator 20 by 14, font size 12: width 24, line at 14,
        // numerator at x 7, denominator at (2, 17), height 31, baseline 17.6.
        _baseline = _lineY + getFont(layoutParams).getSize2D() * 0.3;
        _decent = _bounds.height - _baseline;
    }

    public void draw(Graphics2D g)
    {
        super.draw(g);
        g.drawLine(1, (int)_lineY, (int)_bounds.width - 1, (int)_lineY);
    }
}
