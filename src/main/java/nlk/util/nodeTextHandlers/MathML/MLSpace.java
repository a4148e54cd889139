/*
 * Keeps the text of its tag and reads from it whether it is a line break and how wide it is;
 * MLBasicRow ends a line at each space whose tag holds linebreak="newline".
 */
package nlk.util.nodeTextHandlers.MathML;

import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * Room (mspace): as wide as its width attribute, in em (the size of the font) or pixels, or a
 * line break (linebreak="newline", MathMLUtils.MathMLNewLine).
 */
public class MLSpace extends MLNone
{
    protected String _attributes = "";

    public String getMLTag()
    {
        return "mspace";
    }

    protected MLNone create()
    {
        return new MLSpace();
    }

    public boolean initialize(Object o, DrawHandler parent)
    {
        // Anything but a string leaves no attributes, which gives a space of width 0 and getText
        // "<mspace/>".
        _attributes = o instanceof String ? (String)o : "";
        return super.initialize(o, parent);
    }

    public boolean isNewline()
    {
        return _attributes.indexOf("linebreak=\"newline\"") >= 0;
    }

    public void layoutItem(Vector layoutParams)
    {
        super.layoutItem(layoutParams);
        int w = _attributes.indexOf("width=\"");
        if (w < 0 || isNewline())
            return;
        String width = _attributes.substring(w + 7, _attributes.indexOf('"', w + 7));
        try
        {
            // A value ending in em counts font sizes; one ending in px, or with no unit, counts
            // pixels. Example: width="0.5em" at size 16 gives 8. A value that does not parse
            // leaves the width 0 that super.layoutItem set.
            _bounds.width = width.endsWith("em")
                ? Double.parseDouble(width.substring(0, width.length() - 2)) * getFont(layoutParams).getSize2D()
                : Double.parseDouble(width.endsWith("px") ? width.substring(0, width.length() - 2) : width);
        }
        catch (NumberFormatException xcp)
        {
        }
    }

    public String getText()
    {
        // The stored tag, less a trailing ">" and "/", is wrapped back in "<" and "/>".
        String tag = _attributes.trim();
        if (tag.endsWith(">"))
            tag = tag.substring(0, tag.length() - 1).trim();
        if (tag.endsWith("/"))
            tag = tag.substring(0, tag.length() - 1).trim();
        return "<" + (tag.length() > 0 ? tag : getMLTag()) + "/>";
    }
}
