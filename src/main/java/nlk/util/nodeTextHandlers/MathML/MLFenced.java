/*
 * Draws a row of items between an open and a close string, with a comma after each item but the
 * last. The inherited row layout runs first, then each item is shifted right past the open string
 * and the separators before it, and draw puts the strings in the gaps this leaves. layoutItem must
 * run before draw, since it sets the font the strings are measured and drawn with.
 */
package nlk.util.nodeTextHandlers.MathML;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Items in fences (mfenced): its open and close attributes, "(" and ")" unless given, around
 * them, separated by commas.
 */
public class MLFenced extends MLBasicRow
{
    protected String _open = "(", _close = ")", _separator = ",";
    protected Font _font;
    protected double _openWidth, _separatorWidth;

    public String getMLTag()
    {
        return "mfenced";
    }

    public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent)
    {
        MLFenced f = new MLFenced();
        f._open = attribute(MLTag, "open", _open);
        f._close = attribute(MLTag, "close", _close);
        return f.parseInto(st, parent);
    }

    public String getText()
    {
        // Cuts as many characters as "<" plus the tag name from the inherited text and writes the
        // tag with the open and close attributes in their place.
        return "<" + getMLTag() + " open=\"" + MathMLUtils.encodeSpecialCharacters(_open) + "\" close=\""
            + MathMLUtils.encodeSpecialCharacters(_close) + "\"" + super.getText().substring(getMLTag().length() + 1);
    }

    private static String attribute(String tag, String name, String dflt)
    {
        // The value starts name.length() + 2 characters after the match, past the equals sign and
        // quote, and ends at the next quote; example: open="[" gives "[".
        int i = tag.indexOf(name + "=\"");
        return i < 0 ? dflt : MathMLUtils.decodeSpecialCharacters(
            tag.substring(i + name.length() + 2, tag.indexOf('"', i + name.length() + 2)));
    }

    public void layoutItem(Vector layoutParams)
    {
        super.layoutItem(layoutParams);
        _font = getFont(layoutParams);
        _openWidth = width(_open);
        _separatorWidth = width(_separator);
        for (int i = 0; i < _ptLocations.length; i++)
            _ptLocations[i].x += _openWidth + i * _separatorWidth;
        _bounds.width += _openWidth + width(_close) + Math.max(0, _ptLocations.length - 1) * _separatorWidth;
    }

    private double width(String s)
    {
        return _font.getStringBounds(s, getFontRenderContext()).getWidth();
    }

    public void draw(Graphics2D g)
    {
        super.draw(g);
        g.setFont(_font);
        float y = (float)_baseline;
        g.drawString(_open, 0, y);
        for (int i = 0; i + 1 < _ptLocations.length; i++)
            g.drawString(_separator, (float)(_ptLocations[i].x + item(i)._bounds.width), y);
        g.drawString(_close, (float)(_bounds.width - width(_close)), y);
    }
}
