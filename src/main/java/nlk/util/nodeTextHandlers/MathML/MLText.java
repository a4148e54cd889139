/*
 * Holds a plain string as one text item, measures and draws it in the layout font, and edits it in
 * place. Positions from the editor are turned into character indexes relative to getStart(), so
 * remove, add, getSelectedText and drawCursor all work on the one string. layoutItem must run
 * before draw and drawCursor, which use the font it sets.
 */
package nlk.util.nodeTextHandlers.MathML;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * A text (mtext), its special characters written as entities in the MathML (&amp;lt;). A cursor
 * position stands before each character and after the last.
 */
public class MLText extends AbstractMLItem
{
    protected String _text = "";
    protected Font _font;

    public String getMLTag()
    {
        return "mtext";
    }

    public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent)
    {
        MLText t = new MLText();
        // The content is what follows the first ">" of the tag, trimmed and decoded; the next
        // token must begin with "/mtext", or parsing gives null.
        int gt = MLTag.indexOf('>');
        if (MLTag.endsWith("/>"))
            t.initialize("", parent);
        else if (!st.hasMoreTokens() || !st.nextToken().trim().startsWith("/" + getMLTag()))
            return null;
        else
            t.initialize(MathMLUtils.decodeSpecialCharacters(MLTag.substring(gt + 1).trim()), parent);
        return t;
    }

    public boolean initialize(Object o, DrawHandler parent)
    {
        if (!(o instanceof String))
            return false;
        _text = (String)o;
        _parent = parent;
        return true;
    }

    public void layoutItem(Vector layoutParams)
    {
        _font = getFont(layoutParams);
        // Ascent and descent come from "Xg", not the text, so every text at one font size has the
        // same height; an empty text is half a font size wide so it still takes room.
        LineMetrics lm = _font.getLineMetrics("Xg", getFontRenderContext());
        _bounds.width = _text.length() == 0 ? _font.getSize2D() / 2
            : _font.getStringBounds(_text, getFontRenderContext()).getWidth();
        _baseline = lm.getAscent();
        _decent = lm.getDescent();
        _bounds.height = _baseline + _decent;
    }

    public void draw(Graphics2D g)
    {
        g.setFont(_font);
        g.drawString(_text, 0, (float)_baseline);
    }

    public String getText()
    {
        return "<mtext>" + MathMLUtils.encodeSpecialCharacters(_text) + "</mtext>";
    }

    public int getNumCursorPositions()
    {
        return _text.length() + 1;
    }

    /** The characters of the selection from start to end, in the parent's space. */
    private int[] range(int start, int end)
    {
        int s = getStart();
        // Each end is clamped to 0 to the text length; example: with getStart() 5 and text "abcd",
        // start 7 gives 2 and end 20 gives 4.
        return new int[] {Math.max(0, Math.min(_text.length(), start - s)),
                          Math.max(0, Math.min(_text.length(), end - s))};
    }

    public String remove(int startPos, int endPos)
    {
        int[] r = range(startPos, endPos);
        // An empty or reversed range removes nothing.
        if (r[0] >= r[1])
            return null;
        String removed = _text.substring(r[0], r[1]);
        _text = _text.substring(0, r[0]) + _text.substring(r[1]);
        return "<mtext>" + MathMLUtils.encodeSpecialCharacters(removed) + "</mtext>";
    }

    public String getSelectedText()
    {
        int[] r = range(_iSelStart, _iSelEnd);
        return r[0] >= r[1] ? null
            : "<mtext>" + MathMLUtils.encodeSpecialCharacters(_text.substring(r[0], r[1])) + "</mtext>";
    }

    public int[] add(String str, int pos, boolean isMathML)
    {
        int rel = pos - getStart();
        // Only plain text is inserted, at 0 to the text length; the result holds the inserted
        // range and its length. Example: text "ab" starting at 3, adding "xy" at 4 gives "axyb"
        // and {1, 3, 2}.
        if (isMathML || rel < 0 || rel > _text.length())
            return null;
        _text = _text.substring(0, rel) + str + _text.substring(rel);
        return new int[] {rel, rel + str.length(), str.length()};
    }

    public void drawCursor(Graphics2D g)
    {
        if (!_bDrawAsTextEdit || !_bDrawCursor)
            return;
        int rel = range(_iCursorPos, _iCursorPos)[0];
        // The cursor stands at the width of the characters before it.
        float x = (float)_font.getStringBounds(_text.substring(0, rel), getFontRenderContext()).getWidth();
        g.drawLine((int)x, 0, (int)x, (int)_bounds.height);
    }
}
