package nlk.util.nodeTextHandlers.MathML;

import java.awt.Graphics2D;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * An empty place (none), as a script left out; it draws nothing and holds one cursor position.
 * The other items with no content extend it.
 */
public class MLNone extends AbstractMLItem
{
    public String getMLTag()
    {
        return "none";
    }

    /** A new item of the same kind. */
    protected MLNone create()
    {
        return new MLNone();
    }

    /**
     * Takes the element, which has no content; its attributes are for the item to read.
     */
    public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent)
    {
        if (!MLTag.trim().endsWith("/>") && !skipToEndTag(getMLTag(), st))
            return null;
        MLNone item = create();
        return item.initialize(MLTag, parent) ? item : null;
    }

    public boolean initialize(Object o, DrawHandler parent)
    {
        _parent = parent;
        return true;
    }

    public void layoutItem(Vector layoutParams)
    {
        _bounds.width = _bounds.height = _baseline = _decent = 0;
    }

    public void draw(Graphics2D g)
    {
    }

    public String getText()
    {
        return "<" + getMLTag() + "/>";
    }

    public int getNumCursorPositions()
    {
        return 1;
    }

    public String remove(int startPos, int endPos)
    {
        return null;
    }

    public String getSelectedText()
    {
        return null;
    }

    public int[] add(String str, int pos, boolean isMathML)
    {
        return null;
    }

    public void drawCursor(Graphics2D g)
    {
        if (_bDrawAsTextEdit && _bDrawCursor)
            g.drawLine(0, 0, 0, (int)Math.max(_bounds.height, 10));
    }
}
