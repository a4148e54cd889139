package nlk.presentation;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;

import javax.swing.JOptionPane;

import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.resourceManager.ResourceManagerMod;

/**
 * Presentations of maps. Each map window gets a side panel button "Presentation" whose
 * PresentationBuilderPanel makes the slides of its map and presents them full screen
 * (PresentationFullScreenViewer); a resource link chosen in the presentation opens in a window.
 */
public class PresentationMod implements Module
{
    /** The type of the side panel button. */
    public static final String SIDE_PANEL_TYPE = "Presentation";

    public Core _core;

    public I18N _i18n = new I18N("nlk.presentation.encodings.PresentationMod");

    public void initialize(Core core) throws Exception
    {
        _core = core;
    }

    public void registerDSTypes() throws Exception
    {
    }

    public void registerPopupTypes() throws Exception
    {
    }

    public void addMenus() throws Exception
    {
    }

    public void addEvtHandlers() throws Exception
    {
        _core.registerForModuleEvt(this, new CMapSidePanelCreatedEvt(), this, "handleCMapSidePanelCreatedEvt", 18);
    }

    public void addDSInstances() throws Exception
    {
    }

    public void getFromCore() throws Exception
    {
    }

    public void initCompleted()
    {
    }

    public boolean okToTerminate()
    {
        return true;
    }

    public void preliminaryCleanup() throws Exception
    {
    }

    public void finalCleanup()
    {
    }

    public String getName()
    {
        return "PresentationMod";
    }

    public String getVersion()
    {
        return "1.0";
    }

    public String getDescription()
    {
        return "Presents the slides of concept maps";
    }

    public String getAuthorAddress()
    {
        return "";
    }

    /**
     * Adds the presentation's button to the side panel of a new map window.
     */
    public void handleCMapSidePanelCreatedEvt(CMapSidePanelCreatedEvt evt) throws Exception
    {
        CMapWnd wnd = evt.getOwnerCMapWnd();
        wnd.getSidePanel().addSidePanelButton(PresentationBuilderPanel.slideIcon, null, null,
                                              _i18n.getString("Presentation"), SIDE_PANEL_TYPE,
                                              new PresentationBuilderPanel(this, wnd), this, 5000);
    }

    /**
     * Shows the resource of the link in a window, by the viewer of its type. A reference that
     * names no server is to the map's server, svrId (of the map's folder prjId).
     */
    public void openResource(ResourceLink link, ObjectId svrId, ObjectId prjId, CoreWnd wnd)
    {
        ResourceReference ref = link.getResourceReferenceRef();
        try
        {
            ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(this);
            show.resReader = ((ResourceManagerMod)_core.getModule(ResourceManagerMod.class.getName()))
                .getResourceReader(ref.getServerId() != null ? ref.getServerId() : svrId, ref.getResourceId());
            _core.postModuleEvt(show);
        }
        catch (Exception xcp)
        {
            CoreOptionPane.showMessage(wnd, link.getResourceName(), xcp.toString(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
