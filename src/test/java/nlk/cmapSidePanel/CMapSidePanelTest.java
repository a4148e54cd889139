/*
 * Drives one side panel through its whole button cycle in a single test: two buttons are added,
 * each with a number, a repeated type is refused, and clicks and expand calls change which
 * component shows. The test reads the panel's fields _componentPanel and _currentActive directly,
 * so it has to stay in the panel's package.
 */
package nlk.cmapSidePanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.swing.JLabel;

import nlk.exception.DuplicateElementXcp;

import org.junit.Test;

/**
 * The side panel: buttons in their order, a click shows a button's panel, switches to another or
 * collapses the panel.
 */
public class CMapSidePanelTest
{
    @Test
    public void buttonsSwitchAndCollapseThePanels() throws Exception
    {
        CMapSidePanel panel = new CMapSidePanel();
        JLabel chat = new JLabel("chat"), find = new JLabel("find");
        panel.addSidePanelButton(null, null, null, "Chat", "chat", chat, null, 300);
        CMapSidePanelButton b = panel.addSidePanelButton(null, null, null, "Find", "find", find, null, 100);
        // The find button was added second, but its 100 is lower than chat's 300, and it sits
        // first in the panel's first container, so that number and not insertion order decides the
        // position.
        assertEquals(b, ((java.awt.Container)panel.getComponent(0)).getComponent(0));
        try
        {
            // Adding the type chat again must throw DuplicateElementXcp, even with a different
            // number.
            panel.addSidePanelButton(null, null, null, "Chat", "chat", chat, null, 1);
            fail("the type is taken");
        }
        catch (DuplicateElementXcp expected)
        {
        }
        assertFalse(panel.isExpanded());

        // Clicking a button on the collapsed panel expands it and shows that button's component.
        panel.sideButtonMouseClicked("chat");
        assertTrue(chat.isVisible() && panel._componentPanel.isVisible());
        assertTrue(panel.getSidePanelButton("chat").isSideButtonDisplayed());
        // Expanding through the other button makes find the active type and hides the holder of
        // chat's component.
        b.expandParentSidePanel();
        assertEquals("find", panel._currentActive);
        assertFalse(chat.getParent().isVisible());
        assertTrue(find.getParent().isVisible());
        assertFalse(panel.getSidePanelButton("chat").isSideButtonDisplayed());

        // Clicking the active button again collapses the panel and hides the component area.
        panel.sideButtonMouseClicked("find");
        assertFalse(panel.isExpanded());
        assertFalse(panel._componentPanel.isVisible());

        // The panel is expanded on find before find is removed, so the last assert checks that
        // removing the active button also collapses the panel.
        b.expandParentSidePanel();
        panel.removeSidePanelButton("find");
        assertNull(panel.getSidePanelButton("find"));
        assertFalse(panel.isExpanded());
    }
}
