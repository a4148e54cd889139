/*
 * Loads the map viewer and autolayout modules into a fresh Core, shows the sample map in a window,
 * and finds its three nodes at the points where the sample places them. One test drives the
 * Format/Autolayout dialog through its buttons on the event thread. The other posts
 * AutolayoutReqEvt straight to the map component. Both tests check the node coordinates after the
 * layout, and the Core is terminated after each test.
 */
package nlk.autolayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.event.MenuItemChosenEvt;

import edu.cyverix.ds.graph.AutolayoutParameters;

import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import nlk.base.ConceptMapTest;
import nlk.base.GraphicalNode;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.util.CMapComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The autolayout of the map window: Bob - eating - steak, side by side at first.
 */
public class AutolayoutModTest
{
    Core _core = new Core(null);
    AutolayoutMod _mod;
    CMapWnd _wnd;
    CMapComponent _cmc;
    GraphicalNode _bob, _eating, _steak;

    @Before
    public void open() throws Exception
    {
        _core.loadModules(new String[] {CMapViewerMod.class.getName(), AutolayoutMod.class.getName()});
        _mod = (AutolayoutMod)_core.getModule(AutolayoutMod.class.getName());
        _wnd = ((CMapViewerMod)_core.getModule(CMapViewerMod.class.getName()))
            .showMap(ConceptMapTest.sampleMap(), false);
        _cmc = _wnd.getCMapComponentInFocus();
        // The sample map puts Bob, eating and steak at x 60, 200 and 340, all at y 50, so these
        // points fall on the three nodes.
        _bob = (GraphicalNode)_cmc.getEntityAt(new Point(60, 50));
        _eating = (GraphicalNode)_cmc.getEntityAt(new Point(200, 50));
        _steak = (GraphicalNode)_cmc.getEntityAt(new Point(340, 50));
    }

    @After
    public void end()
    {
        _core.terminate();
    }

    /** Opens the dialog from the menu and waits until it shows. */
    AutolayoutDialog dialog() throws Exception
    {
        // The menu event opens Swing UI, so it is posted on the event thread; a Runnable can't
        // throw, so a failure is only printed and the wait below then times out.
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        _core.postWndMenuItemEvt(_wnd, "Format/Autolayout", new MenuItemChosenEvt());
                    }
                    catch (Exception xcp)
                    {
                        xcp.printStackTrace();
                    }
                }
            });
        // Polls up to 1500 times at 20 ms, about 30 seconds; if the dialog never shows, the field
        // is returned as it is, possibly null.
        for (int i = 0; i < 1500 && (_mod._dialog == null || !_mod._dialog.isVisible()); i++)
            Thread.sleep(20);
        return _mod._dialog;
    }

    static void click(final AbstractButton b) throws Exception
    {
        // invokeAndWait returns only after doClick and its handlers have run, so the assertions
        // see the new layout.
        SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    b.doClick();
                }
            });
    }

    @Test
    public void dialogTriesALayoutKeepsItOnOkAndRestoresTheMapOnCancel() throws Exception
    {
        AutolayoutDialog dlg = dialog();
        click(dlg._panelButtons._bgenNewL);
        // The default layout stacks the nodes in a column: one x, with y growing from Bob to
        // eating to steak.
        assertEquals(_bob.getX(), _steak.getX());
        assertTrue(_bob.getY() < _eating.getY() && _eating.getY() < _steak.getY());
        // Cancel puts each node back where the sample placed it.
        click(dlg._panelButtons._bcancel);
        assertEquals(new Point(60, 50), new Point(_bob.getX(), _bob.getY()));
        assertEquals(new Point(340, 50), new Point(_steak.getX(), _steak.getY()));

        dlg = dialog();
        // Horizontal with layering off sets the nodes out in a row instead.
        dlg._panelMethod._hmethodPanel._horizontal.setSelected(true);
        dlg._panelMethod._hmethodPanel._lpLayering.setSelected(false);
        click(dlg._panelButtons._bgenNewL);
        click(dlg._panelButtons._bok);
        // Waiting on an empty task lets the events queued by OK finish, so the dialog has been
        // dropped before _dialog is checked.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        assertNull(_mod._dialog);
        assertEquals(_bob.getY(), _steak.getY());
        assertTrue(_bob.getX() < _steak.getX());
        // eating sits midway between the two concepts, within one pixel.
        assertEquals((_bob.getX() + _steak.getX()) / 2.0, _eating.getX(), 1);
    }

    @Test
    public void selectedNodesGoOnTopOrAreLaidOutAlone() throws Exception
    {
        _cmc.selectGraphicalEntity(_steak);
        AutolayoutParameters params = new AutolayoutParameters();
        // With steak selected and put on top, steak rises to Bob's row and eating goes below them.
        params._selectedOnTop = true;
        // post returns true once the event has been handled.
        assertTrue(_cmc.post(new AutolayoutReqEvt(_mod, _cmc, params)));
        assertEquals(_bob.getY(), _steak.getY());
        assertTrue(_eating.getY() > _bob.getY());

        _cmc.selectGraphicalEntity(_eating);
        params = new AutolayoutParameters();
        params._selectionOnly = true;
        // steak stays selected from the first step; the assertions expect eating and steak to be
        // laid out, one above the other, while Bob keeps its place.
        int bobX = _bob.getX(), bobY = _bob.getY();
        assertTrue(_cmc.post(new AutolayoutReqEvt(_mod, _cmc, params)));
        assertEquals(new Point(bobX, bobY), new Point(_bob.getX(), _bob.getY()));
        assertEquals(_eating.getX(), _steak.getX());
        assertTrue(_eating.getY() < _steak.getY());
    }
}
