package nlk.cmap;

import core.base.Core;
import core.base.CoreWnd;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import nlk.base.ResourceInfo;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/**
 * The window of a concept map: the side panel on the left, the map's CMapComponent in a scroll
 * pane on the right, above a place for one more component (getBotSplitPane). Its menus and its
 * popups are those that modules add to the types "CMapWnd" and "CMapWnd...Popup";
 * nlk.cmap.CMapViewerMod opens the windows.
 */
public class CMapWnd extends CoreWnd implements CMapComponentWndInterface, ResourceWnd
{
    /** The side panel on the left, the map and the bottom component on the right. */
    protected JSplitPane _splitPane;

    /** The map above, another component below. */
    protected JSplitPane _botSplitPane;

    protected CMapSidePanel _sidePanel = new CMapSidePanel();

    protected JScrollPane _scrollPane = new JScrollPane();

    protected CMapComponent _cmapComp;

    /** The resource the window shows. */
    protected ResourceInfo _resourceInfo;

    public CMapWnd(Core core)
    {
        super(core);
        _botSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _scrollPane, null);
        _botSplitPane.setBorder(null);
        _botSplitPane.setResizeWeight(1.0);
        _botSplitPane.setDividerSize(0);
        _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _sidePanel, _botSplitPane);
        _splitPane.setBorder(null);
        getContentPane().add(_splitPane);
        setSize(800, 600);
    }

    public static String getStaticWndType()
    {
        return "CMapWnd";
    }

    public String getContainerType()
    {
        return getStaticWndType();
    }

    /**
     * Shows the map of the component in the window.
     */
    public void setCMapComponent(CMapComponent cmapComp)
    {
        _cmapComp = cmapComp;
        _scrollPane.setViewportView(cmapComp);
        setResourceInfo(cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef());
    }

    public CMapComponent getCMapComponentInFocus()
    {
        return _cmapComp;
    }

    public ResourceInfo getResourceInfo()
    {
        return _resourceInfo;
    }

    /**
     * Sets the resource the window shows; its name is the window's title.
     */
    public void setResourceInfo(ResourceInfo ri)
    {
        _resourceInfo = ri;
        if (ri != null)
            setTitle(ri.getResourceName());
    }

    public CMapSidePanel getSidePanel()
    {
        return _sidePanel;
    }

    public JSplitPane getSplitPane()
    {
        return _splitPane;
    }

    public JSplitPane getBotSplitPane()
    {
        return _botSplitPane;
    }
}
