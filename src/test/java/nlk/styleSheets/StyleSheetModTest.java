/*
 * Opens the sample map with the style module loaded, opens the palette through the Format/Styles
 * menu and selects the Bob node. It then changes font size and boldness from the palette and
 * checks that only Bob changed. The selection's styles are dropped on the steak node of a second
 * window of the same map, which takes the size while that window's Bob keeps the default.
 */
package nlk.styleSheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.event.MenuItemChosenEvt;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;

import nlk.base.ConceptMapTest;
import nlk.base.GraphicalNode;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.util.CMapComponent;

import org.junit.After;
import org.junit.Test;

/**
 * The style palette of a map window shows and changes the style of the selected concept; its
 * style dropped on a concept of another map is taken by that concept.
 */
public class StyleSheetModTest
{
    /**
     * A fresh Core for each test instance, terminated after the test.
     */
    Core _core = new Core(null);

    @After
    public void end()
    {
        _core.terminate();
    }

    /** The node centered at x, 50: Bob at 60, steak at 340. */
    static GraphicalNode node(CMapComponent cmc, int x)
    {
        return (GraphicalNode)cmc.getEntityAt(new Point(x, 50));
    }

    @Test
    public void paletteChangesTheSelectionAndItsStyleDropsOnAnotherMap() throws Exception
    {
        _core.loadModules(new String[] {CMapViewerMod.class.getName(), StyleSheetMod.class.getName()});
        CMapViewerMod viewer = (CMapViewerMod)_core.getModule(CMapViewerMod.class.getName());
        StyleSheetMod mod = (StyleSheetMod)_core.getModule(StyleSheetMod.class.getName());
        CMapWnd wnd = viewer.showMap(ConceptMapTest.sampleMap(), false);
        CMapComponent cmc = wnd.getCMapComponentInFocus();
        GraphicalNode bob = node(cmc, 60);

        _core.postWndMenuItemEvt(wnd, "Format/Styles", new MenuItemChosenEvt());
        assertFalse(mod._panel._fontSize.isEnabled());
        CMapSelectEntityEvt select = new CMapSelectEntityEvt(viewer);
        select._ge = bob;
        assertTrue(cmc.post(select));
        // With nothing selected the size control is disabled; once Bob is selected it shows 12,
        // the size of an unstyled concept.
        assertEquals(new Integer(12), mod._panel._fontSize.getSelectedItem());

        mod._panel._fontSize.setSelectedItem(new Integer(24));
        mod._panel._bold.doClick();
        // The size and bold buttons apply to the selection only; steak, at x 340, keeps 12.
        assertEquals(new Integer(24), StyleSheetMod.getStyle(cmc, bob, StyleSheetMod.FONT_SIZE));
        assertEquals(new Integer(java.awt.Font.BOLD), StyleSheetMod.getStyle(cmc, bob, StyleSheetMod.FONT_STYLE));
        assertEquals(new Integer(12), StyleSheetMod.getStyle(cmc, node(cmc, 340), StyleSheetMod.FONT_SIZE));

        CMapComponent other = viewer.showMap(ConceptMapTest.sampleMap(), false).getCMapComponentInFocus();
        // Captures the styles of the current selection, Bob, as the drag payload.
        final Transferable styles = new TransferableSS(StyleSheetMod.getSelectionStyles(cmc));
        DropTarget target = other.getDropTarget();
        // A drop at steak's point in the other map; getTransferable is overridden to hand over the
        // styles directly, with no drag in progress.
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(340, 50),
                                            DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
            {
                public Transferable getTransferable()
                {
                    return styles;
                }
            });
        assertEquals(new Integer(24), StyleSheetMod.getStyle(other, node(other, 340), StyleSheetMod.FONT_SIZE));
        assertEquals(new Integer(12), StyleSheetMod.getStyle(other, node(other, 60), StyleSheetMod.FONT_SIZE));
    }
}
