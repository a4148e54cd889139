/*
 * Client module that adds an access item to the Views window's popup and follows the current
 * selection through the view-node events. Choosing the item opens an ACLEntryDialog on the
 * selected folder. _selected starts null, so handleAccess has nothing to act on until a selection
 * event has recorded a folder.
 */
package nlk.acl.gui;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.util.FolderFetcher;

/**
 * The access lists of folders from the client: the item "access" of the Views window's popup on
 * a folder opens an ACLEntryDialog, which gives a user or group of the server's directory
 * permissions on the folder.
 */
public class AclMod implements Module
{
    public static final String ACCESS_ITEM = "access";

    private Core _core;
    private I18N _i18N = new I18N("nlk.acl.gui.encodings.AclMod");

    /** The folder selected in a Views window and that window, or null. */
    private ResourceInfo _selected;
    private CoreWnd _selectedWnd;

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
        // 2200 is the second MenuItemParams argument; AuditMod passes 2100 for its own item on the
        // same popup.
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup", ACCESS_ITEM,
                               new MenuItemParams(_i18N.getString(ACCESS_ITEM), 2200));
    }

    public void addEvtHandlers() throws Exception
    {
        // The same priority serves all three registrations.
        int priority = 17;
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", ACCESS_ITEM, new MenuItemChosenEvt(),
                                          this, "handleAccess", priority);
        _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "handleViewNodeSelected", priority);
        _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, "handleViewNodeDeselected", priority);
    }

    public void handleViewNodeSelected(ViewNodeSelectedEvt evt)
    {
        // Selecting a non-folder clears _selected, but the window is still recorded.
        _selected = evt._isFolder ? evt._resourceInfo : null;
        _selectedWnd = evt._folderBrowserWnd;
    }

    public void handleViewNodeDeselected(ViewNodeDeselectedEvt evt)
    {
        // Only the folder is cleared; _selectedWnd keeps the last window, which handleAccess uses
        // only while _selected is set.
        _selected = null;
    }

    /**
     * Opens the ACLEntryDialog on the selected folder.
     */
    public void handleAccess(MenuItemChosenEvt evt)
    {
        // With no folder selected, the item does nothing. The dialog's result is ignored, and a
        // new FolderFetcher is made each time the item is chosen.
        if (_selected != null)
            new ACLEntryDialog(_selectedWnd, _selected.getCachedServerId(), _selected,
                               new FolderFetcher(_core, this)).showDlg();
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
        return "AclMod";
    }

    public String getVersion()
    {
        return "1.0";
    }

    public String getDescription()
    {
        return "Gives users and groups of a server's directory permissions on folders";
    }

    public String getAuthorAddress()
    {
        return "";
    }
}
