package nlk.resourceTracker;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

import java.awt.event.WindowEvent;
import java.util.Observable;
import java.util.Observer;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.resourceTracker.data.TrackedEntry;
import nlk.resourceTracker.gui.ResourceTrackerWnd;
import nlk.resourceTracker.gui.entryTable.EntryTableObservable;
import nlk.util.FolderFetcher;

/**
 * The resource tracker. The item "File/TrackResources" of the Views window opens a
 * ResourceTrackerWnd on the folder selected there, or on My Cmaps: it lists the resources of the
 * folder and of the folders in it with their resource links, and opens them (a double click, or
 * "File/Open" of its window for the selected resource) as the Views window does.
 */
public class ResourceTrackerMod implements Module, Observer
{
    private static final String OPEN = "File/Open", CLOSE = "File/Close";

    private static final int PRIORITY = 18;

    protected Core _core;

    protected I18N _i18n = new I18N("nlk.resourceTracker.encodings.ResourceTrackerMod");

    /** The folder selected in a Views window, or null. */
    protected ResourceInfo _selectedFolder;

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
        _core.addWndMenuItem(this, "FolderBrowserWnd", "File/TrackResources",
                             new MenuItemParams(_i18n.getString("Track Resources"), 50));
        String wnd = ResourceTrackerWnd.getStaticWndType();
        _core.addWndMenu(this, wnd, "File", new MenuParams(_i18n.getString("File"), 0));
        _core.addWndMenuItem(this, wnd, OPEN, new MenuItemParams(_i18n.getString("Open"), 0));
        _core.addWndMenuItem(this, wnd, CLOSE, new MenuItemParams(_i18n.getString("Close"), 1));
    }

    public void addEvtHandlers() throws Exception
    {
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/TrackResources", new MenuItemChosenEvt(),
                                        this, "handleTrackResources", PRIORITY);
        String wnd = ResourceTrackerWnd.getStaticWndType();
        _core.registerForWndMenuItemEvt(this, wnd, OPEN, new MenuItemChosenEvt(), this, "handleOpen", PRIORITY);
        _core.registerForWndMenuItemEvt(this, wnd, CLOSE, new MenuItemChosenEvt(), this, "handleClose", PRIORITY);
        _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "handleViewNodeSelected", PRIORITY);
        _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, "handleViewNodeDeselected", PRIORITY);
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
        return "ResourceTrackerMod";
    }

    public String getVersion()
    {
        return "1.0";
    }

    public String getDescription()
    {
        return "Tracks the resources of a folder and their links";
    }

    public String getAuthorAddress()
    {
        return "";
    }

    public void handleViewNodeSelected(ViewNodeSelectedEvt evt)
    {
        _selectedFolder = evt._isFolder ? evt._resourceInfo : null;
    }

    public void handleViewNodeDeselected(ViewNodeDeselectedEvt evt)
    {
        _selectedFolder = null;
    }

    public void handleTrackResources(MenuItemChosenEvt evt) throws Exception
    {
        showTracker(_selectedFolder != null ? _selectedFolder : new FolderFetcher(_core, this).getLocalInfo());
    }

    /**
     * Opens a tracker window on the folder; "Track" of its side fills it.
     */
    public ResourceTrackerWnd showTracker(ResourceInfo folder) throws Exception
    {
        ResourceTrackerWnd wnd = new ResourceTrackerWnd(_core);
        wnd.init(false);
        wnd.setModule(this);
        wnd.setResourceTracker(new ResourceTracker(folder, _core));
        wnd.setMenuItemEnableVote(this, OPEN, false);
        wnd.setVisible(true);
        return wnd;
    }

    /**
     * A row was selected in a table of a tracker window: a resource can be opened.
     */
    public void update(Observable o, Object arg)
    {
        ((EntryTableObservable)o).getEntryTable().getResourceTrackerWnd().setMenuItemEnableVote(this, OPEN, true);
    }

    public void handleOpen(MenuItemChosenEvt evt)
    {
        TrackedEntry te = ((ResourceTrackerWnd)evt.menuContainer).getSelectedTrackedEntry();
        if (te != null)
            openResource(te.getResourceInfo());
    }

    public void handleClose(MenuItemChosenEvt evt)
    {
        CoreWnd wnd = (CoreWnd)evt.menuContainer;
        wnd.dispatchEvent(new WindowEvent(wnd, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Opens a tracked resource as the Views window does.
     */
    public void openResource(ResourceInfo ri)
    {
        open(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
    }

    /**
     * Opens the resource at the other end of a link (its name is for the user).
     */
    public void openResource(ResourceReference ref, String name)
    {
        open(ref.getServerId(), ref.getProjectId(), ref.getResourceId());
    }

    private void open(ObjectId serverId, ObjectId projectId, ObjectId resourceId)
    {
        try
        {
            ((FolderBrowserMod)_core.getModule(FolderBrowserMod.class.getName()))
                .openResource(serverId, projectId, resourceId, null);
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }
}
