package nlk.util.nodeTextHandlers.MathML;

import java.awt.Graphics2D;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A square root (msqrt): its items in a row under a radical sign.
 */
public class MLSqrt extends MLBasicRow
{
    /** The room the sign takes on the left and above. */
    protected double _sign;

    public String getMLTag()
    {
        return "msqrt";
    }

    public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent)
    {
        return new MLSqrt().parseInto(st, parent);
    }

    public void layoutItem(Vector layoutParams)
    {
        super.layoutItem(layoutParams);
        _sign = _bounds.height * 0.4 + 4;
        for (int i = 0; i < _ptLocations.length; i++)
            _ptLocations[i].setLocation(_ptLocations[i].x + _sign, _ptLocations[i].y + 3);
        _bounds.width += _sign + 2;
        _bounds.height += 3;
        _baseline += 3;
    }

    public void draw(Graphics2D g)
    {
        super.draw(g);
        drawRadical(g, 0, _sign, _bounds.width, _bounds.height);
    }

    /**
     * Draws a radical sign from x, its hook sign wide, its bar over the room up to width.
     */
    static void drawRadical(Graphics2D g, double x, double sign, double width, double height)
    {
        int[] xs = {(int)x, (int)(x + sign * 0.3), (int)(x + sign * 0.6), (int)(x + sign - 1), (int)width};
        int[] ys = {(int)(height * 0.6), (int)(height * 0.5), (int)height - 1, 1, 1};
        g.drawPolyline(xs, ys, xs.length);
    }
}
