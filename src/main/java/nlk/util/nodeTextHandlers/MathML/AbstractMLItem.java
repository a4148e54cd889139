package nlk.util.nodeTextHandlers.MathML;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * An item of a MathML text (an element, as mrow or mtable). A prototype of each tag
 * (MathMLUtils.MathMLTagMappings) parses the element from its tokens. Laid out (layoutItem, with
 * the Font to use first in the layout parameters), an item has its bounds, whose top left is its
 * origin, the distance from its top to its baseline (_baseline) and below it (_decent); draw
 * draws it there.
 * <p>
 * The editing methods take and give cursor positions in the space of the item's parent, where
 * the item's own begin at _parent.getIndexOfChild(this) (0 for the item at the top).</p>
 */
public abstract class AbstractMLItem implements DrawHandler
{
    protected DrawHandler _parent;

    protected Rectangle2D.Double _bounds = new Rectangle2D.Double();

    protected double _baseline, _decent;

    /** The selection and the cursor, while the text is edited, in the parent's space. */
    protected int _iSelStart, _iSelEnd, _iCursorPos;

    protected boolean _bDrawAsTextEdit, _bDrawCursor;

    /** The tag of the element, as "mrow". */
    public abstract String getMLTag();

    /**
     * Parses the element whose start tag is the token MLTag (as "mrow>", without its "<"), taking
     * the tokens of its content and end tag from st.
     *
     * @return the new item, or null for a parse error
     */
    public abstract AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent);

    /**
     * Gives the item its content (a Vector of items, or the text of a text item) and parent.
     *
     * @return false if the content doesn't fit the item
     */
    public abstract boolean initialize(Object o, DrawHandler parent);

    public abstract void layoutItem(Vector layoutParams);

    /** Draws the item with its top left at 0, 0. */
    public abstract void draw(Graphics2D g);

    /** The MathML of the item. */
    public abstract String getText();

    public abstract int getNumCursorPositions();

    /**
     * Removes what the selection from startPos to endPos covers of the item.
     *
     * @return the MathML removed, or null for none
     */
    public abstract String remove(int startPos, int endPos);

    /** The MathML of what the selection covers of the item, or null. */
    public abstract String getSelectedText();

    /**
     * Adds text, or MathML if isMathML, at the cursor position pos.
     *
     * @return the positions where the addition begins and ends, in the item's own space, and the
     *         number of positions added; null if pos isn't the item's or it can't take it
     */
    public abstract int[] add(String str, int pos, boolean isMathML);

    public abstract void drawCursor(Graphics2D g);

    public int getIndexOfChild(DrawHandler child)
    {
        return 0;
    }

    /** Where the item's cursor positions begin in its parent's. */
    public int getStart()
    {
        return _parent == null ? 0 : _parent.getIndexOfChild(this);
    }

    /**
     * How the selection from startPos to endPos meets the item: 0 not at all, 1 in part, 2 all
     * of it.
     */
    public int getSelectionType(int startPos, int endPos)
    {
        int start = getStart(), end = start + getNumCursorPositions();
        if (endPos <= start || startPos >= end)
            return 0;
        return startPos <= start && endPos >= end ? 2 : 1;
    }

    public Rectangle2D.Double getBounds()
    {
        return _bounds;
    }

    public double getBaseline()
    {
        return _baseline;
    }

    /** The font of the layout parameters. */
    protected static Font getFont(Vector layoutParams)
    {
        return layoutParams != null && !layoutParams.isEmpty() && layoutParams.elementAt(0) instanceof Font
            ? (Font)layoutParams.elementAt(0) : new Font("Dialog", Font.PLAIN, 12);
    }

    /** The layout parameters with the font scaled, as scripts and indices take it. */
    protected static Vector scaled(Vector layoutParams, float factor)
    {
        Vector v = new Vector(layoutParams == null ? new Vector() : layoutParams);
        Font f = getFont(layoutParams);
        if (v.isEmpty())
            v.add(f);
        v.setElementAt(f.deriveFont(Math.max(6f, f.getSize2D() * factor)), 0);
        return v;
    }

    protected static FontRenderContext getFontRenderContext()
    {
        return new FontRenderContext(null, true, true);
    }

    /**
     * Consumes the tokens up to the end tag of the element of tag; false if they run out.
     */
    protected static boolean skipToEndTag(String tag, StringTokenizer st)
    {
        while (st.hasMoreTokens())
        {
            if (st.nextToken().trim().startsWith("/" + tag))
                return true;
        }
        return false;
    }
}
