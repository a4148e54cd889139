package nlk.cmapSidePanel;

import core.base.Module;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import nlk.exception.DuplicateElementXcp;

/**
 * The side panel of a CMapWnd: a column of CMapSidePanelButtons that modules add, ordered by
 * their order, and beside it the component of the button selected. A click on a button shows its
 * component, a click on the selected one (or on the close button of its component) collapses the
 * panel to the column of buttons.
 * @see nlk.cmapSidePanel.CMapSidePanelButton
 */
public class CMapSidePanel extends JPanel
{
    /** Holds the panel of each button under the button's type; the selected one shows. */
    protected JPanel _componentPanel = new JPanel(new CardLayout());

    /** The type of the button whose component shows, or null while collapsed. */
    protected String _currentActive;

    /** The column of buttons. */
    private JPanel _buttonPanel = new JPanel();

    /** The buttons, ordered by their order. */
    private Vector _buttons = new Vector();

    public CMapSidePanel()
    {
        super(new BorderLayout());
        _buttonPanel.setLayout(new BoxLayout(_buttonPanel, BoxLayout.Y_AXIS));
        add(_buttonPanel, BorderLayout.WEST);
        add(_componentPanel, BorderLayout.CENTER);
        _componentPanel.setVisible(false);
    }

    /**
     * Adds a button that shows the component when selected.
     *
     * @param type identifies the button in this panel
     * @param order where the button goes: lower orders first
     * @throws DuplicateElementXcp if the panel has a button of the type already
     */
    public CMapSidePanelButton addSidePanelButton(ImageIcon normalIcon, ImageIcon rolloverIcon,
                                                  ImageIcon pressedIcon, String title, String type,
                                                  Component component, Module ownerMod, int order)
        throws DuplicateElementXcp
    {
        if (getSidePanelButton(type) != null)
            throw new DuplicateElementXcp(type);
        CMapSidePanelButton b = new CMapSidePanelButton(this, normalIcon, rolloverIcon, pressedIcon,
                                                        title, type, component, ownerMod, order);
        int i = 0;
        while (i < _buttons.size() && ((CMapSidePanelButton)_buttons.elementAt(i)).getSideButtonOrder() <= order)
            i++;
        _buttons.insertElementAt(b, i);
        layoutButtons();
        return b;
    }

    public CMapSidePanelButton getSidePanelButton(String type)
    {
        for (int i = 0; i < _buttons.size(); i++)
        {
            CMapSidePanelButton b = (CMapSidePanelButton)_buttons.elementAt(i);
            if (b.getSideButtonType().equals(type))
                return b;
        }
        return null;
    }

    /**
     * Removes the button of the type and its component; the panel collapses if it showed them.
     */
    public void removeSidePanelButton(String type)
    {
        CMapSidePanelButton b = getSidePanelButton(type);
        if (b == null)
            return;
        if (type.equals(_currentActive))
            collapsePanels(true);
        _buttons.removeElement(b);
        _componentPanel.remove(b._mainPanel);
        layoutButtons();
    }

    public int getSidePanelButtonCount()
    {
        return _buttons.size();
    }

    private void layoutButtons()
    {
        _buttonPanel.removeAll();
        for (int i = 0; i < _buttons.size(); i++)
        {
            // at its own size, not stretched down the column
            Component b = (Component)_buttons.elementAt(i);
            b.setMaximumSize(b.getPreferredSize());
            _buttonPanel.add(b);
            _buttonPanel.add(Box.createVerticalStrut(2));
        }
        relayout();
    }

    /**
     * A click on the button of the type: shows its component, or collapses the panel if it shows
     * already.
     */
    public void sideButtonMouseClicked(String type)
    {
        setCurrentView(type.equals(_currentActive) ? null : type);
    }

    /**
     * The mouse entered or left the button of the type: it is framed while the mouse is over it
     * or while its component shows.
     */
    public void sideButtonMouseChanged(boolean entered, String type)
    {
        CMapSidePanelButton b = getSidePanelButton(type);
        if (b != null)
            b.setBorder(entered || b.isSideButtonDisplayed() ? b._selectedBorder : b._emptyBorder);
    }

    public boolean isExpanded()
    {
        return _currentActive != null;
    }

    /**
     * Hides the component shown.
     *
     * @param relayout whether to lay the window out again now
     */
    public void collapsePanels(boolean relayout)
    {
        setCurrentView(null);
    }

    /**
     * Shows the component of the button of the type, or collapses the panel for null.
     */
    public void setCurrentView(String type)
    {
        if (type != null && getSidePanelButton(type) == null)
            type = null;
        _currentActive = type;
        for (int i = 0; i < _buttons.size(); i++)
        {
            CMapSidePanelButton b = (CMapSidePanelButton)_buttons.elementAt(i);
            b.setIsDisplayed(b.getSideButtonType().equals(type));
        }
        if (type != null)
            ((CardLayout)_componentPanel.getLayout()).show(_componentPanel, type);
        _componentPanel.setVisible(type != null);
        relayout();
    }

    private void relayout()
    {
        revalidate();
        repaint();
        if (getParent() instanceof JSplitPane)
            ((JSplitPane)getParent()).resetToPreferredSizes();
    }
}
