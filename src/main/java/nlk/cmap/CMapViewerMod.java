package nlk.cmap;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosingEvt;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.EventSynchronizer;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.ExtDate;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapCenteredViewPortEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapReverseVectorOfConnectionsEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.ResourceRequestEvt;
import nlk.event.resourceManager.ResourceRequestRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWndEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.indexer.TransferableProposition;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.resio.PrivServer;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.CMapComponent;
import nlk.util.CMapRLPopupMenuItem;
import nlk.util.PostItNote;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The module of the concept map windows (CMapWnd). It adds their File and Edit menus and the
 * items of their popups; it shows the maps (MIME type x-cmap) that modules ask to see
 * (ShowResourceInWnd_*), a new empty map from "File/NewCMap" of the map and Views windows, and
 * saves them through the resource manager (CreateResourceAndGetLockEvt, SaveResourceEvt); it
 * answers the requests of nlk.event.cmap by changing the map of the event's CMapComponent, which
 * then draws it again.
 */
public class CMapViewerMod implements Module
{
    /** The MIME type of a concept map. */
    public static final MIMEType CMAP_MIME_TYPE = new MIMEType("x-cmap", "x-storable");

    /** The popup types of the map windows, by what is selected. */
    public static final String CONCEPT_POPUP = "CMapWndConceptPopup",
        LINKING_PHRASE_POPUP = "CMapWndLinkingPhrasePopup", CONNECTION_POPUP = "CMapWndConnectionPopup",
        MULTIPLE_POPUP = "CMapWndMultipleEntitiesPopup",
        BACKGROUND_POPUP = "CMapWndNoSelectionNoBackgroundPopup";

    private static final String[] SELECTION_POPUPS = {CONCEPT_POPUP, LINKING_PHRASE_POPUP,
                                                      CONNECTION_POPUP, MULTIPLE_POPUP};

    /** The trans of a ResourceInfo whose map is stored on its server. */
    public static final String SAVED_ONCE = "SAVED_ONCE";

    private static final int PRIORITY = 17;

    /**
     * The offer to save the map of a closing window comes before CollaborationMod (5) ends a
     * session on the map: the clients of a session save it while they share its lock.
     */
    private static final int CLOSING_PRIORITY = 4;

    public Core _core;

    protected I18N _i18n;

    public void initialize(Core core) throws Exception
    {
        _core = core;
        _i18n = new I18N("nlk.cmap.encodings.CMapViewerMod");
    }

    public void registerDSTypes() throws Exception
    {
    }

    public void registerPopupTypes() throws Exception
    {
    }

    public void addMenus() throws Exception
    {
        String wnd = CMapWnd.getStaticWndType();
        _core.addWndMenu(this, wnd, "File", new MenuParams(_i18n.getString("File"), 100, KeyEvent.VK_F));
        _core.addWndMenuItem(this, wnd, "File/NewCMap", new MenuItemParams(_i18n.getString("New Cmap"), 100,
                             KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK)));
        _core.addWndMenuItem(this, wnd, "File/Save", new MenuItemParams(_i18n.getString("Save"), 300,
                             KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK)));
        _core.addWndMenu(this, wnd, "File/Export", new MenuParams(_i18n.getString("Export"), 500));
        _core.addWndMenuItem(this, wnd, "File/Close", new MenuItemParams(_i18n.getString("Close"), 900));
        _core.addWndMenu(this, wnd, "Edit", new MenuParams(_i18n.getString("Edit"), 200, KeyEvent.VK_E));
        _core.addWndMenuItem(this, wnd, "Edit/SelectAll", new MenuItemParams(_i18n.getString("Select All"), 100,
                             KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK)));
        _core.addWndMenuItem(this, wnd, "Edit/Copy", new MenuItemParams(_i18n.getString("Copy"), 200,
                             KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK)));
        _core.addWndMenuItem(this, wnd, "Edit/Paste", new MenuItemParams(_i18n.getString("Paste"), 300,
                             KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK)));
        _core.addWndMenuItem(this, wnd, "Edit/Delete", new MenuItemParams(_i18n.getString("Delete"), 400));
        _core.addWndMenuItem(this, "FolderBrowserWnd", "File/NewCMap",
                             new MenuItemParams(_i18n.getString("New Cmap"), 100));
        for (int i = 0; i < SELECTION_POPUPS.length; i++)
        {
            _core.addPopupMenuItem(this, SELECTION_POPUPS[i], "Copy", new MenuItemParams(_i18n.getString("Copy"), 100));
            _core.addPopupMenuItem(this, SELECTION_POPUPS[i], "Delete", new MenuItemParams(_i18n.getString("Delete"), 200));
        }
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "Comment", new MenuItemParams(_i18n.getString("Comment"), 300));
        _core.addPopupMenuItem(this, CONNECTION_POPUP, "Reverse",
                               new MenuItemParams(_i18n.getString("Reverse Direction"), 300));
        _core.addPopupMenuItem(this, BACKGROUND_POPUP, "Paste", new MenuItemParams(_i18n.getString("Paste"), 100));
        _core.addPopupMenuItem(this, BACKGROUND_POPUP, "SelectAll",
                               new MenuItemParams(_i18n.getString("Select All"), 200));
    }

    public void addEvtHandlers() throws Exception
    {
        String wnd = CMapWnd.getStaticWndType();
        String[][] wndItems = {{"File/NewCMap", "handleNewCMap"}, {"File/Save", "handleSave"},
                               {"File/Close", "handleClose"}, {"Edit/SelectAll", "handleSelectAll"},
                               {"Edit/Copy", "handleCopy"}, {"Edit/Paste", "handlePaste"},
                               {"Edit/Delete", "handleDelete"}};
        for (int i = 0; i < wndItems.length; i++)
            _core.registerForWndMenuItemEvt(this, wnd, wndItems[i][0], new MenuItemChosenEvt(), this,
                                            wndItems[i][1], PRIORITY);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/NewCMap", new MenuItemChosenEvt(),
                                        this, "handleNewCMap", PRIORITY);
        for (int i = 0; i < SELECTION_POPUPS.length; i++)
        {
            _core.registerForPopupMenuItemEvt(this, SELECTION_POPUPS[i], "Copy", new MenuItemChosenEvt(),
                                              this, "handleCopy", PRIORITY);
            _core.registerForPopupMenuItemEvt(this, SELECTION_POPUPS[i], "Delete", new MenuItemChosenEvt(),
                                              this, "handleDelete", PRIORITY);
        }
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "Comment", new MenuItemChosenEvt(), this,
                                          "handleComment", PRIORITY);
        _core.registerForPopupMenuItemEvt(this, CONNECTION_POPUP, "Reverse", new MenuItemChosenEvt(), this,
                                          "handleReverse", PRIORITY);
        _core.registerForPopupMenuItemEvt(this, BACKGROUND_POPUP, "Paste", new MenuItemChosenEvt(), this,
                                          "handlePaste", PRIORITY);
        _core.registerForPopupMenuItemEvt(this, BACKGROUND_POPUP, "SelectAll", new MenuItemChosenEvt(), this,
                                          "handleSelectAll", PRIORITY);
        _core.registerForPopupEvt(this, BACKGROUND_POPUP, new PopupOpeningEvt(), this,
                                  "handleBackgroundPopupOpening", PRIORITY);
        _core.registerForWndEvt(this, wnd, new WndClosingEvt(), this, "handleWndClosing", CLOSING_PRIORITY);
        _core.registerForModuleEvt(this, new ShowResourceInWnd_ResReaderEvt(), this,
                                   "handleShowResourceInWndEvt", PRIORITY);
        _core.registerForModuleEvt(this, new ShowResourceInWnd_Res_ResInfoEvt(), this,
                                   "handleShowResourceInWndEvt", PRIORITY);
        _core.registerForModuleEvt(this, new CMapDroppedObjectEvt(), this, "handleCMapDroppedObjectEvt",
                                   PRIORITY);
        _core.registerForModuleEvt(this, new GetResourceLockRepEvt(), this, "handleGetResourceLockRepEvt",
                                   PRIORITY);

        ModuleEvt[] requests = {new CMapAddConceptEvt(), new CMapAddLinkingPhraseEvt(),
            new CMapAddConnectionEvt(), new CMapDeleteEntityEvt(), new CMapDeleteSelectedEntitiesEvt(),
            new CMapModifyConceptTextEvt(), new CMapModifyEntityTextEvt(), new CMapModifyEntityLocationEvt(),
            new CMapSelectEntityEvt(), new CMapDeselectEntityEvt(), new CMapSelectAllEntitiesEvt(),
            new CMapDeselectAllEntitiesEvt(), new CMapSelectVectorOfEntitiesEvt(), new CMapCopySelectedEvt(),
            new CMapPasteFromClipboardEvt(), new CMapCenterViewPortEvt(), new CMapRepaintAllEntitiesEvt(),
            new CMapReplaceVisibleMapEvt(), new CMapReverseConnectionDirectionEvt(),
            new CMapReverseVectorOfConnectionsEvt(), new CMapStartTextEditNodeEvt(),
            new CMapStartNewConnectionEvt(), new CMapDSChangedEvt(), new DrawingUpdateEvent()};
        for (int i = 0; i < requests.length; i++)
        {
            String name = requests[i].getClass().getName();
            _core.registerForModuleEvt(this, requests[i], this,
                                       "handle" + name.substring(name.lastIndexOf('.') + 1), PRIORITY);
        }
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
        return "CMapViewerMod";
    }

    public String getVersion()
    {
        return "1.0";
    }

    public String getDescription()
    {
        return "Shows and edits concept maps in map windows";
    }

    public String getAuthorAddress()
    {
        return "";
    }

    //
    // Windows
    //

    /**
     * A component that shows the map and posts the events of the user's gestures.
     */
    public CMapComponent newComponent(ConceptMap cm)
    {
        GraphicalEntity ge = cm.getSelectedGraphicalRepRef();
        CMapComponent cmc = new CMapComponent(ge instanceof GraphicalConceptMap ? (GraphicalConceptMap)ge
                                              : new GraphicalConceptMap(cm));
        cmc.setCore(_core, this);
        cmc.setResourceLinkListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    openResource(((CMapRLPopupMenuItem)e.getSource()).getGraphicalResourceLinkRef()
                                 .getResourceLinkRef().getResourceReferenceRef());
                }
            });
        return cmc;
    }

    /**
     * Opens the map in a new window.
     *
     * @param setVisible whether to show the window now
     */
    public CMapWnd showMap(ConceptMap cm, boolean setVisible)
    {
        CMapWnd wnd = new CMapWnd(_core);
        wnd.setCMapComponent(newComponent(cm));
        wnd.init(false);
        try
        {
            _core.postModuleEvt(new CMapSidePanelCreatedEvt(this, wnd));
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
        if (setVisible)
            wnd.setVisible(true);
        return wnd;
    }

    /**
     * A new empty map of the MIME type, named name, with its graphical representation; the user
     * is its owner, creator and author.
     */
    public static ConceptMap newConceptMap(MIMEType mt, String name)
    {
        ConceptMap cm = new ConceptMap();
        new GraphicalConceptMap(cm);
        cm.setResourceInfoRef(ResourceManagerMod.newResourceInfo(name, mt));
        return cm;
    }

    /**
     * Opens a new empty map of the MIME type, named name, in a window.
     */
    public CMapWnd newMap(MIMEType mt, String name, boolean setVisible)
    {
        return showMap(newConceptMap(mt, name), setVisible);
    }

    /**
     * The component of the window or popup the item was chosen in.
     */
    public static CMapComponent getCMapComponent(MenuItemChosenEvt evt)
    {
        if (evt.menuContainer instanceof CorePopup)
            return (CMapComponent)((CorePopup)evt.menuContainer).getPopupComponent();
        return ((CMapWnd)evt.menuContainer).getCMapComponentInFocus();
    }

    private void post(CMapEvt evt, MenuItemChosenEvt chosen)
    {
        evt._cmapComp = getCMapComponent(chosen);
        evt._cmapComp.post(evt);
    }

    //
    // Menu and popup items
    //

    public void handleNewCMap(MenuItemChosenEvt evt)
    {
        newMap(CMAP_MIME_TYPE, _i18n.getString("Untitled"), true);
    }

    /**
     * Saves the map; a map never saved is named by the user first, unless its maker said not to
     * (the trans NODIALOG of its ResourceInfo).
     */
    public void handleSave(MenuItemChosenEvt evt)
    {
        CMapComponent cmc = getCMapComponent(evt);
        ResourceInfo ri = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        save(cmc, null, 0, ri == null || (!isSaved(ri) && ri.getTrans("NODIALOG") == null));
    }

    private static boolean isSaved(ResourceInfo ri)
    {
        return new Integer(1).equals(ri.getTrans(SAVED_ONCE));
    }

    /**
     * Saves the map of the component through the resource manager, then posts CMapMapSavedEvt. A
     * map never saved is created, with its lock, in the folder its ResourceInfo names, else in
     * the one selected in the Views window, else in the root folder of My Cmaps. A name asked for
     * that a resource can't take (EditLinkDialog.isResourceNameValid) is refused; a save that
     * fails is told.
     *
     * @param name the map's new name, or null to keep its name
     * @param delay milliseconds to wait before the save is posted
     * @param ask whether to ask the user for the name first
     * @return whether the map was saved
     */
    public boolean save(CMapComponent cmc, String name, int delay, boolean ask)
    {
        ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
        ResourceInfo ri = cm.getResourceInfoRef();
        if (ri == null)
            cm.setResourceInfoRef(ri = ResourceManagerMod.newResourceInfo(_i18n.getString("Untitled"),
                                                                          CMAP_MIME_TYPE));
        if (ask)
            name = JOptionPane.showInputDialog(cmc, _i18n.getString("Name of the map"), ri.getResourceName());
        if (ask && (name == null || name.trim().length() == 0))
            return false;
        if (ask && !EditLinkDialog.isResourceNameValid(name.trim()))
        {
            CoreOptionPane.showMessage(cmc, _i18n.getString("invalidName"),
                                       _i18n.getString("nameContainsInvalidCharacter"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (name != null)
            ri.setResourceName(name.trim());
        boolean isNew = !isSaved(ri);
        ri.setTimeResourceModifiedRef(new ExtDate());
        if (ri.getCachedProjectId() == null)
            chooseFolder(ri);
        ResourceRequestEvt req = isNew
            ? (ResourceRequestEvt)new CreateResourceAndGetLockEvt(this, ri.getCachedServerId(),
                ri.getCachedProjectId(), ri, cm, "guest", "guest", null)
            : new SaveResourceEvt(this, ri.getCachedServerId(), ri.getCachedProjectId(), ri, "guest",
                                  "guest", (Object)cm, null);
        ResourceRequestRepEvt rep = (ResourceRequestRepEvt)ask(req, isNew ? (ModuleEvt)
            new CreateResourceAndGetLockRepEvt() : new SaveResourceRepEvt(), delay, -1);
        ResioXcp xcp = rep == null ? new ResioXcp(0, "no answer") : rep._exception;
        final String title = ri.getResourceName(), msg = ResioXcpHelper.getErrorMsg(xcp);
        if (xcp != null)
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        CoreOptionPane.showMessage(null, title, msg, JOptionPane.ERROR_MESSAGE);
                    }
                });
        else
        {
            ResourceInfo saved = isNew ? ((CreateResourceAndGetLockRepEvt)rep)._resourceInfo
                : ((SaveResourceRepEvt)rep)._resourceInfo;
            ri.cacheServerId(saved.getCachedServerId());
            ri.cacheProjectId(saved.getCachedProjectId());
            ri.putTrans(SAVED_ONCE, new Integer(1));
            ri.removeTrans(CMapComponent.MAP_MODIFIED);
            if (cmc.getContainingCoreWnd() instanceof CMapWnd)
                ((CMapWnd)cmc.getContainingCoreWnd()).setResourceInfo(ri);
        }
        CMapMapSavedEvt saved = new CMapMapSavedEvt(this);
        saved._xcp = xcp;
        cmc.post(saved);
        return xcp == null;
    }

    /**
     * Puts the folder selected in the Views window, or the root folder of My Cmaps, in ri.
     */
    private void chooseFolder(ResourceInfo ri)
    {
        GetSelectedViewNodeRepEvt rep = (GetSelectedViewNodeRepEvt)ask(new GetSelectedViewNodeEvt(this),
            new GetSelectedViewNodeRepEvt(), 0, 5);
        if (rep != null && rep._folderId != null)
        {
            ri.cacheServerId(rep._serverId);
            ri.cacheProjectId(rep._folderId);
        }
        else
        {
            ri.cacheServerId(PrivServer.getPrivServer().getServerId());
            ri.cacheProjectId(PrivServer.getPrivServer().getRootFolderId());
        }
    }

    /**
     * Posts a request and waits for its reply.
     *
     * @param timeout seconds, or -1 for ever
     * @return the reply, or null if none came
     */
    private ModuleEvt ask(ModuleEvt request, ModuleEvt replyTemplate, long delay, int timeout)
    {
        try
        {
            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.addEventToPost(request);
            sync.addExpectedReplyEvent(replyTemplate);
            sync.setTimeout(timeout);
            sync.go(delay, PRIORITY);
            return sync.getReplyEvent();
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the resource of a reference in its window.
     */
    public void openResource(ResourceReference ref)
    {
        GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt)ask(new GetResourceReaderEvt(this,
            ref.getServerId(), ref.getProjectId(), ref.getResourceId(), "guest", "guest", null),
            new GetResourceReaderRepEvt(), 0, 30);
        if (rep == null || rep._exception != null)
            return;
        ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(this);
        show.resReader = rep._resourceReader;
        try
        {
            _core.postModuleEvt(show);
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }

    /**
     * Shows a map (MIME type x-cmap) in a window, the one that shows it already if there is one,
     * and answers with ResourceWndShownEvt; a map read from its server is locked for this client.
     * The resource viewer factory shows the other types.
     */
    public void handleShowResourceInWndEvt(ShowResourceInWndEvt evt) throws Exception
    {
        ResourceReader reader = evt instanceof ShowResourceInWnd_ResReaderEvt
            ? ((ShowResourceInWnd_ResReaderEvt)evt).resReader : null;
        ResourceInfo ri = reader != null ? reader.getResourceInfo()
            : ((ShowResourceInWnd_Res_ResInfoEvt)evt).resInfo;
        // the module the Core loaded shows the maps; another one, made as the viewer of a type of
        // its own (RegisterResourceViewerEvt), what the viewer factory hands it
        if (!ri.getResourceMIMETypeRef().getMajorType().equals(CMAP_MIME_TYPE.getMajorType())
            && _core.getModule(getClass().getName()) == this)
            return;
        CMapWnd wnd = null;
        try
        {
            wnd = getCMapWnd(ri.getResourceId());
            if (wnd == null)
            {
                ConceptMap cm = (ConceptMap)(reader != null ? reader.readResource()
                    : ((ShowResourceInWnd_Res_ResInfoEvt)evt).resource);
                cm.setResourceInfoRef(ri);
                wnd = showMap(cm, false);
                if (reader != null)
                {
                    ri.putTrans(SAVED_ONCE, new Integer(1));
                    _core.postModuleEvt(new GetResourceLockEvt(this, ri.getCachedServerId(),
                        ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", evt.progressReporter));
                }
            }
            if (evt._bSetVisible)
            {
                wnd.setVisible(true);
                wnd.toFront();
            }
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
        _core.postModuleEvt(new ResourceWndShownEvt(this, wnd));
    }

    /**
     * A map shown whose lock handleShowResourceInWndEvt asked for and didn't get (another client
     * holds it; CollaborationMod passes the reply on when the user chose to edit a copy) stays
     * open as an untitled copy in its folder: File/Save names it and saves it as a new map.
     */
    public void handleGetResourceLockRepEvt(GetResourceLockRepEvt evt)
    {
        if (evt._exception == null || !(evt.getOriginatingEvt() instanceof GetResourceLockEvt))
            return;
        CMapWnd wnd = getCMapWnd(((GetResourceLockEvt)evt.getOriginatingEvt())._resourceId);
        if (wnd == null)
            return;
        ConceptMap cm = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
        ResourceInfo ri = cm.getResourceInfoRef();
        ResourceInfo copy = new ResourceInfo(cm, _i18n.getString("Untitled"), ri.getResourceDescription(),
                                             ri.getResourceOwner(), ri.getResourceCreator(),
                                             ri.getResourceMIMETypeRef());
        copy.cacheServerId(ri.getCachedServerId());
        copy.cacheProjectId(ri.getCachedProjectId());
        cm.setResourceInfoRef(copy);
        wnd.setResourceInfo(copy);
    }

    /**
     * The window that shows the resource, or null.
     */
    public CMapWnd getCMapWnd(ObjectId resourceId)
    {
        for (Enumeration e = _core.getAllWndInstances(CMapWnd.getStaticWndType()); e.hasMoreElements(); )
        {
            CMapWnd wnd = (CMapWnd)e.nextElement();
            if (wnd.getResourceInfo() != null && wnd.getResourceInfo().getResourceId().equals(resourceId))
                return wnd;
        }
        return null;
    }

    /**
     * Closes the window as its close box does.
     */
    public void handleClose(MenuItemChosenEvt evt)
    {
        CoreWnd wnd = (CoreWnd)evt.menuContainer;
        wnd.dispatchEvent(new WindowEvent(wnd, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Offers to save a map with changes, and gives up its lock.
     */
    public void handleWndClosing(WndClosingEvt evt)
    {
        CMapWnd wnd = (CMapWnd)evt._coreWnd;
        CMapComponent cmc = wnd.getCMapComponentInFocus();
        ResourceInfo ri = wnd.getResourceInfo();
        if (cmc == null || ri == null)
            return;
        // a save that doesn't succeed asks again: Yes tries again, No closes without saving
        while (cmc.isModified() && JOptionPane.showConfirmDialog(wnd, _i18n.getString("Save the changes to") + " "
                + ri.getResourceName() + "?", wnd.getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
               && !save(cmc, null, 0, !isSaved(ri)));
        if (isSaved(ri))
            cmc.post(new UnlockResourceEvt(this, ri.getCachedServerId(), ri.getCachedProjectId(),
                                           ri.getResourceId(), null));
    }

    public void handleSelectAll(MenuItemChosenEvt evt)
    {
        post(new CMapSelectAllEntitiesEvt(this), evt);
    }

    public void handleCopy(MenuItemChosenEvt evt)
    {
        post(new CMapCopySelectedEvt(this), evt);
    }

    public void handlePaste(MenuItemChosenEvt evt)
    {
        post(new CMapPasteFromClipboardEvt(this), evt);
    }

    public void handleDelete(MenuItemChosenEvt evt)
    {
        post(new CMapDeleteSelectedEntitiesEvt(this), evt);
    }

    public void handleReverse(MenuItemChosenEvt evt)
    {
        CMapReverseVectorOfConnectionsEvt rev = new CMapReverseVectorOfConnectionsEvt(this);
        rev._vEntities = new Vector();
        for (Enumeration e = getCMapComponent(evt).getSelectedGraphicalEntitys(); e.hasMoreElements(); )
            rev._vEntities.add(e.nextElement());
        rev._bRepaintRequested = true;
        post(rev, evt);
    }

    /**
     * Shows the comment of the selected concept in a PostItNote, where it can be changed.
     */
    public void handleComment(MenuItemChosenEvt evt)
    {
        final CMapComponent cmc = getCMapComponent(evt);
        Enumeration e = cmc.getSelectedGraphicalEntitys();
        if (!e.hasMoreElements())
            return;
        final Node n = ((GraphicalNode)e.nextElement()).getNodeRef();
        final String comment = n.get(CMapComponent.COMMENT_DISPLAY) == null ? ""
            : n.get(CMapComponent.COMMENT_DISPLAY).toString();
        final PostItNote note = new PostItNote(cmc.getContainingCoreWnd(), n.getLabel(), comment, false);
        note.addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent we)
                {
                    if (!note.getText().equals(comment))
                    {
                        n.put(CMapComponent.COMMENT_DISPLAY, note.getText());
                        cmc.mapChanged();
                    }
                }
            });
        note.setLocationRelativeTo(cmc);
        note.setVisible(true);
    }

    /**
     * Votes Paste on only while there is something to paste.
     */
    public void handleBackgroundPopupOpening(PopupOpeningEvt evt)
    {
        evt._corePopup.setMenuItemEnableVote(this, "Paste", CMapComponent.hasClipboard());
    }

    //
    // Requests of nlk.event.cmap
    //

    public void handleCMapAddConceptEvt(CMapAddConceptEvt evt) throws Exception
    {
        evt._cmapComp.addGraphicalEntity(evt._ge, evt._bTransient);
    }

    public void handleCMapAddLinkingPhraseEvt(CMapAddLinkingPhraseEvt evt) throws Exception
    {
        evt._cmapComp.addGraphicalEntity(evt._ge, false);
    }

    public void handleCMapAddConnectionEvt(CMapAddConnectionEvt evt) throws Exception
    {
        evt._cmapComp.addGraphicalEntity(evt._ge, false);
    }

    public void handleCMapDeleteEntityEvt(CMapDeleteEntityEvt evt) throws Exception
    {
        evt._cmapComp.deleteGraphicalEntity(evt._ge);
    }

    /**
     * Deletes the selected nodes with their connections, then the selected connections left.
     */
    public void handleCMapDeleteSelectedEntitiesEvt(CMapDeleteSelectedEntitiesEvt evt) throws Exception
    {
        CMapComponent cmc = evt._cmapComp;
        for (int pass = 0; pass < 2; pass++)
        {
            for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements(); )
            {
                GraphicalEntity ge = (GraphicalEntity)e.nextElement();
                if ((ge instanceof GraphicalNode) == (pass == 0))
                    cmc.deleteGraphicalEntity(ge);
            }
        }
    }

    public void handleCMapModifyConceptTextEvt(CMapModifyConceptTextEvt evt)
    {
        evt._cmapComp.setNodeLabel((GraphicalNode)evt._ge, evt._text);
    }

    public void handleCMapModifyEntityTextEvt(CMapModifyEntityTextEvt evt)
    {
        evt._cmapComp.setNodeLabel((GraphicalNode)evt._ge, evt._text);
    }

    public void handleCMapModifyEntityLocationEvt(CMapModifyEntityLocationEvt evt) throws Exception
    {
        evt._cmapComp.moveNode((GraphicalNode)evt._ge, evt._x, evt._y);
    }

    public void handleCMapSelectEntityEvt(CMapSelectEntityEvt evt)
    {
        evt._cmapComp.selectGraphicalEntity(evt._ge);
    }

    public void handleCMapDeselectEntityEvt(CMapDeselectEntityEvt evt)
    {
        evt._cmapComp.deselectGraphicalEntity(evt._ge);
    }

    public void handleCMapSelectAllEntitiesEvt(CMapSelectAllEntitiesEvt evt)
    {
        evt._cmapComp.selectAllGraphicalEntities(evt._actionId);
    }

    public void handleCMapDeselectAllEntitiesEvt(CMapDeselectAllEntitiesEvt evt)
    {
        evt._cmapComp.deselectAllGraphicalEntities();
    }

    public void handleCMapSelectVectorOfEntitiesEvt(CMapSelectVectorOfEntitiesEvt evt)
    {
        evt._cmapComp.deselectAllGraphicalEntities();
        for (int i = 0; i < evt._vEntities.size(); i++)
            evt._cmapComp.selectGraphicalEntity((GraphicalEntity)evt._vEntities.elementAt(i));
    }

    public void handleCMapCopySelectedEvt(CMapCopySelectedEvt evt)
    {
        evt._cmapComp.copySelected();
    }

    public void handleCMapPasteFromClipboardEvt(CMapPasteFromClipboardEvt evt) throws Exception
    {
        evt._cmapComp.paste();
    }

    /**
     * Centers the view and answers with CMapCenteredViewPortEvt.
     */
    public void handleCMapCenterViewPortEvt(CMapCenterViewPortEvt evt) throws Exception
    {
        evt._cmapComp.centerViewPort(evt._x, evt._y);
        CMapCenteredViewPortEvt done = new CMapCenteredViewPortEvt(this);
        done._cmapComp = evt._cmapComp;
        _core.postModuleEvt(done);
    }

    public void handleCMapRepaintAllEntitiesEvt(CMapRepaintAllEntitiesEvt evt)
    {
        evt._cmapComp.redrawMap();
    }

    /**
     * Shows the map of the event in the component, and its resource in the component's window.
     */
    public void handleCMapReplaceVisibleMapEvt(CMapReplaceVisibleMapEvt evt)
    {
        evt._cmapComp.replaceMap(evt._cmap);
        if (evt._cmapComp.getContainingCoreWnd() instanceof CMapWnd)
            ((CMapWnd)evt._cmapComp.getContainingCoreWnd()).setResourceInfo(evt._cmap.getResourceInfoRef());
    }

    public void handleCMapReverseConnectionDirectionEvt(CMapReverseConnectionDirectionEvt evt) throws Exception
    {
        evt._cmapComp.reverseConnection((GraphicalConnection)evt._ge);
    }

    /**
     * Reverses the connections among the entities of the event; other entities are left alone.
     */
    public void handleCMapReverseVectorOfConnectionsEvt(CMapReverseVectorOfConnectionsEvt evt) throws Exception
    {
        for (int i = 0; i < evt._vEntities.size(); i++)
        {
            if (evt._vEntities.elementAt(i) instanceof GraphicalConnection)
                evt._cmapComp.reverseConnection((GraphicalConnection)evt._vEntities.elementAt(i));
        }
    }

    public void handleCMapStartTextEditNodeEvt(CMapStartTextEditNodeEvt evt)
    {
        evt._cmapComp.startTextEdit((GraphicalNode)evt._ge);
    }

    public void handleCMapStartNewConnectionEvt(CMapStartNewConnectionEvt evt)
    {
        evt._cmapComp.startNewConnection(evt);
    }

    public void handleCMapDSChangedEvt(CMapDSChangedEvt evt)
    {
        evt._cmapComp.mapChanged();
    }

    public void handleDrawingUpdateEvent(DrawingUpdateEvent evt)
    {
        evt._cmapComp.setDrawing(evt._image);
    }

    /**
     * Resources dragged from the Views window onto a node become links of the node, listed in
     * the menu under its mark. A proposition dragged from the propositions side panel
     * (TransferableProposition: its map's entities, its first concept first) is added where it
     * is dropped.
     */
    public void handleCMapDroppedObjectEvt(CMapDroppedObjectEvt evt) throws Exception
    {
        Transferable t = evt._dtde.getTransferable();
        if (!evt._bWasHandledAlready && t.isDataFlavorSupported(TransferableProposition._propositionFlavor))
        {
            Vector entities = (Vector)t.getTransferData(TransferableProposition._propositionFlavor);
            evt._cmc.paste(entities != null ? entities : new Vector(),
                           evt._cmc.ComponentToMap(evt._dtde.getLocation()));
            evt._bWasHandledAlready = true;
            return;
        }
        GraphicalEntity ge = evt._cmc.getEntityAt(evt._cmc.ComponentToMap(evt._dtde.getLocation()));
        if (evt._bWasHandledAlready || !(ge instanceof GraphicalNode)
            || !t.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR))
            return;
        Vector entries = (Vector)t.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
        Node n = ((GraphicalNode)ge).getNodeRef();
        Vector links = evt._cmc.getResourceLinks((GraphicalNode)ge);
        for (int i = 0; i < entries.size(); i++)
        {
            ResourceInfo ri = entries.elementAt(i) instanceof ViewEntry
                ? ((ViewEntry)entries.elementAt(i)).getResourceInfo() : null;
            if (ri == null || ri.getResourceMIMETypeRef().equals(ResourceManagerMod.FOLDER_MIME_TYPE))
                continue;
            links.add(new GraphicalResourceLink(new ResourceLink(new ResourceReference(ri.getCachedServerId(),
                ri.getCachedProjectId(), ri.getResourceId()), ri.getResourceName(), ri.getResourceDescription(),
                ri.getResourceName(), ri.getResourceMIMETypeRef(), new Vector())));
        }
        n.put(CMapComponent.RESOURCE_LINKS, links);
        evt._bWasHandledAlready = true;
        evt._cmc.mapChanged();
    }
}
