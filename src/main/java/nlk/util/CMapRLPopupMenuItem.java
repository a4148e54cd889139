/*
 * Shows one popup entry with the name of a graphical resource link's resource, and tells
 * registered action listeners when it is clicked. The constructor takes font and background
 * settings from the drawing context, using the link's style sheet. It then sizes the item to fit
 * the name. paintComponent draws the name inside a 3-pixel margin. The inner mouse listener
 * switches to the system highlight colors on hover and sends an "Selected" event to each listener,
 * stored in a Vector that is created on first add.
 */
package nlk.util;

import core.base.CoreCnt;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.GraphicalResourceLink;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;

/**
 * A popup menu entry that shows the name of the resource referenced by a
 * graphical resource link and notifies its action listeners when clicked.
 */
public class CMapRLPopupMenuItem extends CoreCnt
{

    /**
     * Set only in the constructor; painting reads the resource name through it each time, but the
     * preferred size is computed once from the name at construction.
     */
    protected GraphicalResourceLink _grl;

    public CMapRLPopupMenuItem (GraphicalResourceLink inGrl, DrawingContext inDrawingContext)
    {
        _grl = inGrl;
        ResourceLink rl = _grl.getResourceLinkRef();
        StyleSheet styleSheet = _grl.getStyleSheet();
        ExtColor color = (ExtColor) inDrawingContext.get("nlk.base.graphicalresourcelink.background.color", styleSheet);
        String fontName = (String) inDrawingContext.get("nlk.base.graphicalresourcelink.text.font.name", styleSheet);
        Integer fontSize = (Integer) inDrawingContext.get("nlk.base.graphicalresourcelink.text.font.size", styleSheet);
        Integer fontStyle = (Integer) inDrawingContext.get("nlk.base.graphicalresourcelink.text.font.style", styleSheet);
        // Each missing style value falls back on its own, so a context that gives only a size
        // still gets "SanSerif" and plain.
        if (fontName == null)
        {
            fontName = "SanSerif";
        }
        if (fontSize == null)
        {
            fontSize = new Integer(10);
        }
        if (fontStyle == null)
        {
            fontStyle = new Integer(Font.PLAIN);
        }
        Font fnt = new Font(fontName, fontStyle.intValue(), fontSize.intValue());
        setFont(fnt);
        String toolTip = rl.getResourceDescription();
        if (toolTip != null && toolTip.length() > 0)
        {
            setToolTipText(toolTip);
        }
        if (color != null && !color.isTransparent())
        {
            setBackground(color);
        }
        // These are the resting colors; mouseExited restores exactly these after a hover.
        setForeground(SystemColor.textText);
        setBackground(SystemColor.text);
        Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
        setCursor(handCursor);
        FontMetrics fm = getFontMetrics(fnt);
        Dimension dim = new Dimension();
        // Example: a name 60 px wide in a font 13 px high gives 66 by 19, a 3-pixel margin on
        // every side that matches the offsets in paintComponent.
        dim.width = fm.stringWidth(rl.getResourceName());
        dim.height = fm.getHeight();
        dim.width += 6;
        dim.height += 6;
        setPreferredSize(dim);
        setMinimumSize(dim);
        // Focusable so the requestFocus call in mouseEntered can move focus to this item.
        this.setFocusable(true);
        addMouseListener(new MyMouseListener());
    }

    public void paintComponent(Graphics g)
    {
        Dimension dim = getSize();
        FontMetrics fm = getFontMetrics(getFont());
        g.setColor(getBackground());
        g.fillRect(0, 0, dim.width, dim.height);
        g.setColor(getForeground());
        g.setFont(getFont());
        // The baseline sits one font height below the top margin, raised by the maximum descent;
        // height 13 and descent 3 put it at y = 13.
        g.drawString(_grl.getResourceLinkRef().getResourceName(), 3, 3 + fm.getHeight() - fm.getMaxDecent());
    }

    /**
     * Highlights the item while the mouse is over it and fires an action event on click.
     */
    public class MyMouseListener extends MouseAdapter
    {

        public void mouseEntered (MouseEvent e)
        {
            ((JComponent) e.getSource()).requestFocus();
            setForeground(SystemColor.textHighlightText);
            setBackground(SystemColor.textHighlight);
        }

        public void mouseExited (MouseEvent e)
        {
            setForeground(SystemColor.textText);
            setBackground(SystemColor.text);
        }

        public void mouseClicked (MouseEvent e)
        {
            // Without any added listener a click does nothing.
            if (_vActionListeners == null)
            {
                return;
            }
            // The source is this item, since the listener is attached only here.
            ActionEvent ae = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Selected");
            Enumeration listeners = _vActionListeners.elements();
            while (listeners.hasMoreElements())
            {
                ActionListener listener = (ActionListener)listeners.nextElement();
                listener.actionPerformed(ae);
            }
        }
    }

    public GraphicalResourceLink getGraphicalResourceLinkRef()
    {
        return _grl;
    }

    // Action listeners notified when the item is clicked.
    protected Vector _vActionListeners = null;

    public void addActionListener(ActionListener l)
    {
        // Rejecting null keeps the Vector free of null entries, which mouseClicked would otherwise
        // call.
        if (l == null)
        {
            throw new NullPointerException("ActionListener == null");
        }
        if (_vActionListeners == null)
        {
            _vActionListeners = new Vector(2);
        }
        // Duplicates are kept, so a listener added twice is called twice per click, and
        // removeActionListener drops one occurrence.
        _vActionListeners.add(l);
    }

    public void removeActionListener(ActionListener l)
    {
        if (l == null || _vActionListeners == null)
        {
            return;
        }
        _vActionListeners.remove(l);
    }

}
