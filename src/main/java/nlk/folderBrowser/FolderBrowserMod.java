/*
 * Wires the Views window into the core: it registers menus, popup items and handlers at startup,
 * and once ResMngrReadyEvt arrives it builds the shared node trees and the first window. Each
 * folder, resource and place node is indexed by id in _nodes, with a Vector per id because My
 * Places and All Places hold separate nodes for one server; refresh, getNode and findNode all work
 * through that index and the two place lists. Children are fetched through ResourceManagerMod, on
 * a background thread when a tree expands and on the calling thread when refresh or findNode needs
 * them, and setChildren merges each listing into the base model of the node's root. Favorites live
 * in one DefaultTreeModel that is serialized to a file after every change, while history is held
 * in an in-memory table model.
 */
package nlk.folderBrowser;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.WndActivatedEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;
import core.util.SysUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapDroppedStyleEvt;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.folderBrowser.FBDroppedObjectEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.placeManager.ChangeRootDirectoryRepEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.placeManager.PlaceManagerMod;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resio.ResourceTable;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The module of the Views window (FolderBrowserWnd): it opens the window at the client's start
 * with its views, My Cmaps (the root folder of the client's own server), Places (My Places, the
 * places the user prefers, and All Places), Favorites and History, and answers what the windows
 * and the other modules ask of it: renaming, deleting, copying and moving folders and resources,
 * the favorites, opening resources and folders, the selected folder.
 * <p>
 * The trees of all windows show one set of nodes for My Cmaps and one for each places view;
 * every window's model is a peer of the others (PeerTreeModelListener). A folder's children are
 * read when it first expands, and read again when the folder changes: on My Cmaps, as its server
 * tells (CMapServerListener); on the places, after the changes made here.</p>
 */
public class FolderBrowserMod implements Module
{
    /**
     * The single priority passed with every handler registration this module makes.
     */
    private static final int PRIORITY = 18;

    /** The popup of the trees of the Views window, to which other modules add items too. */
    public static final String POPUP_TYPE = "FolderBrowserWndPopup";

    private Core _core;
    private I18N _i18N;
    /**
     * Fetched in handleResMngrReadyEvt; null until then, and nearly all folder work goes through
     * it.
     */
    private ResourceManagerMod _resourceManager;

    /**
     * Replaced when the root directory changes, so code that tests node.getRoot() against it
     * always compares with the current My Cmaps tree.
     */
    private FolderNode _myCMapsRoot;
    /**
     * The two places roots are plain ViewNodes, so isLoaded counts them as loaded and only
     * updatePlaces ever gives them children.
     */
    private ViewNode _myPlacesRoot;
    private ViewNode _allPlacesRoot;
    /**
     * The base models; windows showing My Cmaps, All Places or a subtree get further models over
     * these same nodes through newModel.
     */
    private SortableTreeModel _myCMapsModel;
    private MyPlacesTreeModel _myPlacesModel;
    private SortableTreeModel _allPlacesModel;

    /** The models of all trees, peers of each other. */
    private Vector _models = new Vector();

    /** Node id to a Vector of the nodes of that id. */
    private Hashtable _nodes = new Hashtable();

    /**
     * Loaded in getFromCore; every change made through _favoritesModel rewrites the whole file.
     */
    private FavoritesFolderNode _favoritesRoot;
    private DefaultTreeModel _favoritesModel;
    /**
     * History is held only in this model's Vectors; this module neither saves nor reloads it.
     */
    private HistoryTableModel _historyModel = new HistoryTableModel();

    /**
     * The startup window; windows made later by handleOpenView and openFolderWnd are not kept in
     * any field.
     */
    private FolderBrowserWnd _mainWnd;
    /**
     * Last window shown or activated: errors without a window of their own are shown over it,
     * favorites open from it, and handleGetSelectedViewNodeEvt reads its selection.
     */
    private FolderBrowserWnd _activeWnd;

    /**
     * One instance, added to the private server each time My Cmaps is built.
     */
    private CMapServerListener _serverListener = new ServerListener();

    public void initialize(Core core) throws Exception
    {
        _core = core;
        _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
    }

    public void registerDSTypes() throws Exception
    {
    }

    public void registerPopupTypes() throws Exception
    {
    }

    public void addMenus() throws Exception
    {
        // Adds File and Edit menus to every window of the Views type, Open and Delete on the
        // trees' popup, and an open-in-new-window item on the tab popup; addEvtHandlers binds
        // these paths to handlers.
        String type = FolderBrowserWnd.getStaticWndType();
        _core.addWndMenu(this, type, "File", new MenuParams(_i18N.getString("file"), 0));
        _core.addWndMenuItem(this, type, "File/NewFolder",
                             new MenuItemParams(_i18N.getString("newFolder"), 0));
        _core.addWndMenuItem(this, type, "File/Open", new MenuItemParams(_i18N.getString("open"), 1));
        _core.addWndMenu(this, type, "Edit", new MenuParams(_i18N.getString("edit"), 1));
        _core.addWndMenuItem(this, type, "Edit/Delete",
                             new MenuItemParams(_i18N.getString("delete"), 0));
        _core.addPopupMenuItem(this, "TabbedPanePopup", "Open",
                               new MenuItemParams(_i18N.getString("openInNewWindow"), 0));
        _core.addPopupMenuItem(this, POPUP_TYPE, "Open", new MenuItemParams(_i18N.getString("open"), 0));
        _core.addPopupMenuItem(this, POPUP_TYPE, "Delete",
                               new MenuItemParams(_i18N.getString("delete"), 1));
    }

    public void addEvtHandlers() throws Exception
    {
        String type = FolderBrowserWnd.getStaticWndType();
        // File/Open and the popup Open share handleOpen, and Edit/Delete and the popup Delete
        // share handleDelete, so menu bar and popup behave alike.
        _core.registerForWndMenuItemEvt(this, type, "File/NewFolder", new MenuItemChosenEvt(), this,
                                        "handleNewFolder", PRIORITY);
        _core.registerForWndMenuItemEvt(this, type, "File/Open", new MenuItemChosenEvt(), this,
                                        "handleOpen", PRIORITY);
        _core.registerForWndMenuItemEvt(this, type, "Edit/Delete", new MenuItemChosenEvt(), this,
                                        "handleDelete", PRIORITY);
        _core.registerForPopupMenuItemEvt(this, "TabbedPanePopup", "Open", new MenuItemChosenEvt(),
                                          this, "handleOpenView", PRIORITY);
        _core.registerForPopupMenuItemEvt(this, POPUP_TYPE, "Open", new MenuItemChosenEvt(), this,
                                          "handleOpen", PRIORITY);
        _core.registerForPopupMenuItemEvt(this, POPUP_TYPE, "Delete", new MenuItemChosenEvt(), this,
                                          "handleDelete", PRIORITY);
        _core.registerForWndEvt(this, type, new ChangeViewNodeLabelEvt(), this,
                                "handleChangeViewNodeLabelEvt", PRIORITY);
        _core.registerForWndEvt(this, type, new ChangedTabbedViewPaneEvt(), this,
                                "handleChangedTabbedViewPaneEvt", PRIORITY);
        _core.registerForWndEvt(this, type, new DeleteViewNodesEvt(), this,
                                "handleDeleteViewNodesEvt", PRIORITY);
        _core.registerForWndEvt(this, type, new WndActivatedEvt(), this, "handleWndActivatedEvt",
                                PRIORITY);
        // These events are not tied to one window type, so they are taken as module events through
        // register.
        register(new ResMngrReadyEvt(), "handleResMngrReadyEvt");
        register(new CopyViewNodesEvt(), "handleCopyViewNodesEvt");
        register(new FBDroppedObjectEvt(), "handleFBDroppedObjectEvt");
        register(new CMapDroppedStyleEvt(), "handleCMapDroppedStyleEvt");
        register(new AddFavoritesEvt(), "handleAddFavoritesEvt");
        register(new MoveFavoritesEvt(), "handleMoveFavoritesEvt");
        register(new CopyFavoritesEvt(), "handleCopyFavoritesEvt");
        register(new DeleteFavoritesEvt(), "handleDeleteFavoritesEvt");
        register(new GetSelectedViewNodeEvt(), "handleGetSelectedViewNodeEvt");
        register(new NewFolderBrowserWndEvt(), "handleNewFolderBrowserWndEvt");
        // Found, changed and removed places all lead to one rebuild of both places views from the
        // ServerList.
        register(new ServerFoundEvt(), "handlePlacesChanged");
        register(new ServerChangedEvt(), "handlePlacesChanged");
        register(new ServerRemovedEvt(), "handlePlacesChanged");
        register(new ChangeRootDirectoryRepEvt(), "handleChangeRootDirectoryRepEvt");
        // A created resource anywhere triggers a refresh of the place folder that holds it.
        register(new CreateResourceAndGetLockRepEvt(), "handleResourceCreated");
    }

    /**
     * Reads again the folder of a place that a window made a resource in (the servers of places
     * tell the client of no change).
     */
    public void handleResourceCreated(final CreateResourceAndGetLockRepEvt evt)
    {
        // Failed creations and replies without ResourceInfo are ignored; the refresh is queued on
        // the event thread because it changes tree models, and refreshAfter skips My Cmaps.
        if (evt._exception == null && evt._resourceInfo != null)
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        refreshAfter(evt._resourceInfo.getCachedServerId(),
                                     evt._resourceInfo.getCachedProjectId());
                    }
                });
    }

    private void register(ModuleEvt template, String method) throws Exception
    {
        // Handlers are named by string, so renaming a handler method means renaming the string
        // passed here as well.
        _core.registerForModuleEvt(this, template, this, method, PRIORITY);
    }

    public void addDSInstances() throws Exception
    {
    }

    public void getFromCore() throws Exception
    {
        // A missing or unreadable file gives an empty root instead of a failure (see
        // loadFavorites).
        _favoritesRoot = loadFavorites();
        _favoritesModel = new DefaultTreeModel(_favoritesRoot);
        // Every kind of model change saves the whole tree, so insertions, removals, renames and
        // restructures reach the file without each handler saving on its own.
        _favoritesModel.addTreeModelListener(new TreeModelListener()
            {
                public void treeNodesChanged(TreeModelEvent e)
                {
                    saveFavorites();
                }

                public void treeNodesInserted(TreeModelEvent e)
                {
                    saveFavorites();
                }

                public void treeNodesRemoved(TreeModelEvent e)
                {
                    saveFavorites();
                }

                public void treeStructureChanged(TreeModelEvent e)
                {
                    saveFavorites();
                }
            });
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
        return "FolderBrowser";
    }

    public String getVersion()
    {
        return "1.0";
    }

    public String getDescription()
    {
        return "The Views window: My Cmaps, Places, Favorites and History.";
    }

    public String getAuthorAddress()
    {
        return "module.author@mail.example";
    }

    public Core getCore()
    {
        return _core;
    }

    ResourceManagerMod getResourceManager()
    {
        return _resourceManager;
    }

    ViewNode getMyPlacesRoot()
    {
        return _myPlacesRoot;
    }

    ViewNode getAllPlacesRoot()
    {
        return _allPlacesRoot;
    }

    /**
     * Returns the ResourceInfo of the root folder of My Cmaps.
     */
    public ResourceInfo getLocalInfo()
    {
        // Throws NullPointerException if called before handleResMngrReadyEvt has built My Cmaps.
        return _myCMapsRoot.getResourceInfo();
    }

    /**
     * Returns the Views window the client opened at its start.
     */
    public FolderBrowserWnd getMainWnd()
    {
        return _mainWnd;
    }

    public HistoryTableModel getHistoryTableModel()
    {
        return _historyModel;
    }

    /**
     * Posts an event; the failures of its handlers are reported here.
     */
    void post(ModuleEvt evt)
    {
        try
        {
            // A handler's failure is printed and swallowed, so callers of post never see it and
            // carry on.
            _core.postModuleEvt(evt);
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }

    /**
     * Shows a failure over a window, without waiting for it.
     */
    private void showError(final CoreWnd wnd, final String title, final String msg)
    {
        // Logged at once; the dialog is queued on the event thread, so a caller on a loader thread
        // or inside a synchronized refresh does not wait for it.
        System.out.println("FolderBrowserMod: " + title + ": " + msg);
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    CoreOptionPane.showMessage(wnd, title, msg, JOptionPane.ERROR_MESSAGE);
                }
            });
    }

    //
    // The views and their windows
    //

    /**
     * Once the resource manager answers, builds the views of My Cmaps and of the places and
     * opens the Views window.
     */
    public void handleResMngrReadyEvt(ResMngrReadyEvt evt) throws Exception
    {
        // Must come first: buildMyCMaps, updatePlaces and every later fetch read folders and
        // servers through the resource manager.
        _resourceManager = (ResourceManagerMod)_core.getModule(ResourceManagerMod.class.getName());
        // Label-only roots with no resource behind them.
        _myPlacesRoot = new ViewNode(null, _i18N.getString("myPlaces"));
        _allPlacesRoot = new ViewNode(null, _i18N.getString("allPlaces"));
        // Goes through peer directly, since newModel would build a plain SortableTreeModel instead
        // of the My Places class.
        _myPlacesModel = (MyPlacesTreeModel)peer(new MyPlacesTreeModel(_myPlacesRoot));
        _allPlacesModel = newModel(_allPlacesRoot);
        // Both views are filled before any tree exists, so each new FBTree starts from its root's
        // current children.
        buildMyCMaps();
        updatePlaces();

        _mainWnd = new FolderBrowserWnd(_core);
        // Each window gets its own FBHelper, while the three view trees share the base models, so
        // this window and later ones show the same nodes.
        FBHelper helper = new FBHelper(this, _mainWnd);
        _mainWnd.buildViews(newFBTree(_myCMapsModel, helper), newFBTree(_myPlacesModel, helper),
                            newFBTree(_allPlacesModel, helper), newHistoryTable(),
                            newFavoritesTree(helper));
        // Also makes this window the active one.
        show(_mainWnd, _i18N.getString("title"));
    }

    /**
     * Builds the tree of My Cmaps from the root folder of the client's own server, and follows
     * its changes.
     */
    private void buildMyCMaps() throws ResioXcp
    {
        // A null server id asks for the root folder of the client's own server; a ResioXcp here
        // stops the build.
        ResourceInfo root = _resourceManager.getRootFolderInfo(null);
        _myCMapsRoot = new FolderNode(root);
        // The root is labeled and given an icon by hand, since it does not come from a folder
        // listing.
        _myCMapsRoot.setUserObject(root);
        _myCMapsRoot._label = _i18N.getString("myCMaps");
        _myCMapsRoot._nodeIcon = IconMapper.getAssociatedIcon("Folder");
        // On a rebuild the existing model keeps its trees and only takes the new root, so windows
        // already open switch to it.
        if (_myCMapsModel == null)
            _myCMapsModel = newModel(_myCMapsRoot);
        else
            _myCMapsModel.setRoot(_myCMapsRoot);
        // Indexed so refresh and getNode reach the root, and loaded at once so My Cmaps shows its
        // contents without waiting for an expansion.
        addNode(_myCMapsRoot);
        loadChildren(_myCMapsRoot);
        PrivServer.getPrivServer().addListener(_serverListener);
    }

    /**
     * Builds My Cmaps again when the root folder changed.
     */
    public void handleChangeRootDirectoryRepEvt(ChangeRootDirectoryRepEvt evt) throws Exception
    {
        // Before My Cmaps exists there is nothing to rebuild; after, the old tree's nodes leave
        // the index so refresh no longer finds them.
        if (evt._exception == null && _myCMapsModel != null)
        {
            removeNode(_myCMapsRoot);
            buildMyCMaps();
        }
    }

    private SortableTreeModel newModel(TreeNode root)
    {
        // Sorted by name, and joined to the peers like every other tree model.
        return peer(new SortableTreeModel(root, SortableTreeModel.NAME));
    }

    /**
     * Makes a model a peer of the others.
     */
    private SortableTreeModel peer(SortableTreeModel model)
    {
        // Each peer gets its own PeerTreeModelListener built over the one shared _models Vector.
        _models.add(model);
        model.addTreeModelListener(new PeerTreeModelListener(_models));
        return model;
    }

    private FBTree newFBTree(DefaultTreeModel model, FBHelper helper)
    {
        final FBTree tree = new FBTree(model, helper);
        // Children are fetched on the first expansion only; a failed load clears the flag, so the
        // next expansion tries again.
        tree.addTreeWillExpandListener(new TreeWillExpandListener()
            {
                public void treeWillExpand(TreeExpansionEvent e)
                {
                    ViewNode node = (ViewNode)e.getPath().getLastPathComponent();
                    if (!isLoaded(node))
                        loadChildren(node);
                }

                public void treeWillCollapse(TreeExpansionEvent e)
                {
                }
            });
        // Every selection change, including clearing it, is reported to the other modules.
        tree.addTreeSelectionListener(new TreeSelectionListener()
            {
                public void valueChanged(TreeSelectionEvent e)
                {
                    postSelection(tree);
                }
            });
        tree.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    // A right click on an unselected row selects only that row, while one on a
                    // selected row keeps the whole selection so popup items act on all of it; a
                    // double-click opens resource rows only, leaving folders and places to the
                    // tree's own expand toggle.
                    if (SysUtils.isRightClick(e) && path != null)
                    {
                        if (!tree.isPathSelected(path))
                            tree.setSelectionPath(path);
                        CoreWnd wnd = (CoreWnd)SwingUtilities.getWindowAncestor(tree);
                        _core.createPopup(wnd, tree, POPUP_TYPE, tree).show(tree, e.getX(), e.getY());
                    }
                    else if (e.getClickCount() == 2 && path != null
                             && path.getLastPathComponent() instanceof ResourceNode)
                        open((ViewNode)path.getLastPathComponent(), null);
                }
            });
        // Added to the model, which several trees may share, so each tree re-expands its own top
        // row when a child arrives under the root.
        model.addTreeModelListener(new TreeModelListener()
            {
                public void treeNodesInserted(TreeModelEvent e)
                {
                    // once the tree has taken the insert, or it would show the child twice
                    if (e.getTreePath().getPathCount() == 1)
                        SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    tree.expandRow(0);
                                }
                            });
                }

                public void treeNodesChanged(TreeModelEvent e)
                {
                }

                public void treeNodesRemoved(TreeModelEvent e)
                {
                }

                public void treeStructureChanged(TreeModelEvent e)
                {
                }
            });
        // Expands at once so the root's children, often still loading, show without a click.
        tree.expandRow(0);
        return tree;
    }

    private FavoritesTree newFavoritesTree(FBHelper helper)
    {
        final FavoritesTree tree = new FavoritesTree(_favoritesModel, helper);
        // All favorites trees share _favoritesModel; a double-click opens entries only, not
        // folders or places.
        tree.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    if (e.getClickCount() == 2 && path != null
                        && path.getLastPathComponent() instanceof FavoritesEntryNode)
                        openFavorite((FavoritesEntryNode)path.getLastPathComponent());
                }
            });
        return tree;
    }

    private JTable newHistoryTable()
    {
        final JTable table = new JTable(_historyModel);
        table.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // rowAtPoint gives -1 below the last row, so such clicks do nothing; opening
                    // through openResource moves the row back to the top.
                    int row = table.rowAtPoint(e.getPoint());
                    if (e.getClickCount() == 2 && row >= 0)
                    {
                        ResourceInfo ri = _historyModel.getResourceInfo(row);
                        openResource(ri.getCachedServerId(), ri.getCachedProjectId(),
                                     ri.getResourceId(), null);
                    }
                }
            });
        return table;
    }

    private void show(FolderBrowserWnd wnd, String title)
    {
        // A null title keeps the window's own title, as for windows opened on a view or a folder.
        if (title != null)
            wnd.setTitle(title);
        wnd.init(false);
        // A fixed start size, trimmed to the visible screen area when the window opens.
        wnd.setSize(800, 700);
        wnd.restrictSizeToVisibleAreaOnOpen(true);
        wnd.setVisible(true);
        _activeWnd = wnd;
    }

    public void handleWndActivatedEvt(WndActivatedEvt evt)
    {
        // Registered only for the Views window type, so the cast holds.
        _activeWnd = (FolderBrowserWnd)evt._coreWnd;
    }

    /**
     * Opens the view showing in the window whose view button was double-clicked, in a window of
     * its own.
     */
    public void handleOpenView(MenuItemChosenEvt evt)
    {
        FolderBrowserWnd from = wndOf(evt);
        // The new window shows the same kind of view: the history table, the favorites tree, My
        // Cmaps, or otherwise the places trees.
        JComponent showing = from.getComponentShowing();
        FolderBrowserWnd wnd = new FolderBrowserWnd(_core);
        FBHelper helper = new FBHelper(this, wnd);
        // My Cmaps and All Places get a new model over the same root, so rows expand per window
        // while nodes are shared; My Places reuses its single model, and true is passed when the
        // source view was My Places.
        if (showing instanceof JTable)
            wnd.buildScrollPane(newHistoryTable());
        else if (showing instanceof FavoritesTree)
            wnd.buildScrollPane(newFavoritesTree(helper), FolderBrowserWnd.FAVORITES_VIEW);
        else if (((JTree)showing).getModel() == _myCMapsModel)
            wnd.buildScrollPane(newFBTree(newModel(_myCMapsRoot), helper), FolderBrowserWnd.MY_VIEW);
        else
            wnd.buildPlacesView(newFBTree(_myPlacesModel, helper),
                                newFBTree(newModel(_allPlacesRoot), helper),
                                ((JTree)showing).getModel() == _myPlacesModel);
        show(wnd, null);
    }

    /**
     * Opens a folder, or a place, in a Views window of its own.
     */
    public FolderBrowserWnd openFolderWnd(ViewNode folder)
    {
        FolderBrowserWnd wnd = new FolderBrowserWnd(_core);
        FBHelper helper = new FBHelper(this, wnd);
        // Nodes are shared, so getRoot tells whether the folder lies under My Cmaps; otherwise the
        // window pairs the shared My Places tree with one rooted at the folder, passing false as
        // for a source that was not My Places.
        if (folder.getRoot() == _myCMapsRoot)
            wnd.buildScrollPane(newFBTree(newModel(folder), helper), FolderBrowserWnd.MY_VIEW);
        else
            wnd.buildPlacesView(newFBTree(_myPlacesModel, helper),
                                newFBTree(newModel(folder), helper), false);
        show(wnd, null);
        return wnd;
    }

    public void handleNewFolderBrowserWndEvt(NewFolderBrowserWndEvt evt)
    {
        NewFolderBrowserWndRepEvt rep = new NewFolderBrowserWndRepEvt(this);
        try
        {
            // findNode may read folders along the way and throws for an unknown server or a
            // missing folder; the exception then travels in the reply.
            rep._wnd = openFolderWnd(findNode(evt._serverId, evt._folderId));
        }
        catch (Exception xcp)
        {
            rep._xcp = xcp;
        }
        // The reply goes out whether or not the window opened.
        post(rep);
    }

    //
    // The nodes
    //

    /**
     * Returns a node of the id, or null.
     */
    public ViewNode getNode(ObjectId id)
    {
        // With several nodes for one id, as a place in both places views, the first registered is
        // returned; a Vector emptied by removeNode counts as absent.
        Vector v = (Vector)_nodes.get(id);
        return v == null || v.isEmpty() ? null : (ViewNode)v.firstElement();
    }

    private void addNode(ViewNode node)
    {
        // One Vector per id, created on first use.
        Vector v = (Vector)_nodes.get(node.getId());
        if (v == null)
            _nodes.put(node.getId(), v = new Vector());
        v.add(node);
    }

    /**
     * Forgets a node and all it holds.
     */
    private void removeNode(ViewNode node)
    {
        // Only the index is changed; callers detach the node from its model themselves. Children
        // are walked recursively, so forgetting a folder forgets everything loaded under it.
        Vector v = (Vector)_nodes.get(node.getId());
        if (v != null)
            v.remove(node);
        for (int i = 0; i < node.getChildCount(); i++)
            removeNode((ViewNode)node.getChildAt(i));
    }

    private static boolean isLoaded(ViewNode node)
    {
        // Nodes other than folders and places, such as resources, LoadingNodes and the places
        // roots, never need loading and count as loaded.
        return node instanceof FolderNode ? ((FolderNode)node).isLoaded()
            : !(node instanceof PlaceNode) || ((PlaceNode)node)._loaded;
    }

    private static void setLoaded(ViewNode node, boolean loaded)
    {
        // Other node kinds carry no flag, so the call does nothing for them.
        if (node instanceof FolderNode)
            ((FolderNode)node).setLoaded(loaded);
        else if (node instanceof PlaceNode)
            ((PlaceNode)node)._loaded = loaded;
    }

    /**
     * Returns the model that holds the node's tree.
     */
    private DefaultTreeModel modelOf(ViewNode node)
    {
        // Windows opened on a subtree share these nodes, so getRoot still reaches one of the three
        // base roots; any root that is neither My Cmaps nor My Places is taken as All Places.
        TreeNode root = node.getRoot();
        return root == _myCMapsRoot ? _myCMapsModel : root == _myPlacesRoot ? _myPlacesModel
            : (DefaultTreeModel)_allPlacesModel;
    }

    /**
     * Returns the folder a node shows: the folder, the root folder of a place (opened if it was
     * not), or null.
     */
    private ResourceInfo getFolderInfo(ViewNode node)
    {
        // For a place this may contact its server on the calling thread.
        if (node instanceof PlaceNode)
        {
            PlaceInfo pi = getPlaceInfoNoXcp((PlaceNode)node, null);
            return pi == null ? null : pi.getRootFolderInfo();
        }
        // Resource and loading nodes and the places roots give null.
        return node instanceof FolderNode ? node.getResourceInfo() : null;
    }

    /**
     * Returns what a place tells of itself, opening it if needed; null if it can't be had.
     */
    public PlaceInfo getPlaceInfoNoXcp(PlaceNode node, ProgressReporter pr)
    {
        // Fetched once and kept on the node; later calls, including refresh's check of place
        // roots, reuse it.
        if (node.getPlaceInfo() == null)
        {
            try
            {
                // The root folder is asked for by the place's server id string wrapped in an
                // ObjectId.
                node.setPlaceInfo(new PlaceInfo(_resourceManager.getRootFolderInfo(
                                                    new ObjectId(node.getServerInfo().getServerId()))));
            }
            catch (ResioXcp xcp)
            {
                // Failure leaves PlaceInfo null, so the next call tries again.
                xcp.printStackTrace();
                return null;
            }
        }
        return node.getPlaceInfo();
    }

    /**
     * Reads the children of a folder or place in the background, while a LoadingNode shows.
     * Children that a refresh put in meanwhile (a drop on a folder that opened as the pointer
     * rested on it) are newer than those read, and stay.
     */
    private void loadChildren(final ViewNode node)
    {
        // Marked loaded before the thread starts, so another expansion during the load does not
        // start a second one.
        setLoaded(node, true);
        final DefaultTreeModel model = modelOf(node);
        // A placeholder child at index 0 until the listing arrives.
        final LoadingNode loading = new LoadingNode(model, node.getId());
        model.insertNodeInto(loading, node, 0);
        loading.startLoadingLabelThread();
        new Thread("FolderBrowser - load " + node.getLabel())
        {
            public void run()
            {
                // Runs off the event thread, since it may contact a server.
                final Vector toc = fetchChildren(node);
                SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // Back on the event thread the placeholder goes first, so the child
                            // count below counts only real children.
                            loading.stopLoadingLabelThread();
                            model.removeNodeFromParent(loading);
                            // A failed fetch clears the flag for a retry on the next expansion;
                            // fetchChildren has already shown the error, unless the folder itself
                            // could not be had.
                            if (toc == null)
                                setLoaded(node, false);
                            else if (node.getChildCount() == 0)
                                setChildren(node, toc);
                        }
                    });
            }
        }.start();
    }

    /**
     * Returns the ResourceInfos of a folder's or place's children, or null if they can't be
     * read.
     */
    private Vector fetchChildren(ViewNode node)
    {
        // A place whose info can't be had gives a null folder and thus null with no message.
        ResourceInfo folder = getFolderInfo(node);
        try
        {
            return folder == null ? null
                : _resourceManager.getFolderTOC(folder.getCachedServerId(), folder.getResourceId());
        }
        catch (ResioXcp xcp)
        {
            // Also called from the loader thread; showError queues the dialog on the event thread.
            showError(_activeWnd, node.getLabel(), ResioXcpHelper.getErrorMsg(xcp));
            return null;
        }
    }

    /**
     * Makes a node's children those of the folder's contents: new ones are added, gone ones
     * removed, the others take their new ResourceInfo.
     */
    private synchronized void setChildren(ViewNode node, Vector toc)
    {
        DefaultTreeModel model = modelOf(node);
        // Resource ids of the new listing; entries matched to an existing child are removed, so
        // what remains afterwards are the additions.
        Hashtable infos = new Hashtable();
        for (int i = 0; i < toc.size(); i++)
            infos.put(((ResourceInfo)toc.elementAt(i)).getResourceId(), toc.elementAt(i));
        // Walked from the end, so removing a child leaves the indexes still to visit unchanged.
        for (int i = node.getChildCount() - 1; i >= 0; i--)
        {
            ViewNode child = (ViewNode)node.getChildAt(i);
            ResourceInfo ri = (ResourceInfo)infos.remove(child.getId());
            if (ri != null)
            {
                // A kept child takes its new info and a change event, so a rename or new type
                // shows.
                child.setResourceInfo(ri);
                model.nodeChanged(child);
            }
            else if (!(child instanceof LoadingNode))
            {
                // Gone from the listing: forgotten in the index with all it held, then detached.
                // LoadingNodes are passed over above so a running load can still remove its own
                // placeholder.
                removeNode(child);
                model.removeNodeFromParent(child);
            }
        }
        // Additions are appended in listing order. Example: children A, B and listing B, C give A
        // removed, B updated and C added at the end.
        for (int i = 0; i < toc.size(); i++)
        {
            ResourceInfo ri = (ResourceInfo)toc.elementAt(i);
            if (infos.containsKey(ri.getResourceId()))
            {
                // Major type x-nlk-project marks a folder; anything else becomes a resource leaf.
                ViewNode child = ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")
                    ? (ViewNode)new FolderNode(ri) : new ResourceNode(ri);
                addNode(child);
                model.insertNodeInto(child, node, node.getChildCount());
            }
        }
    }

    /**
     * Reads again the children of the nodes of a folder that have been read.
     */
    synchronized void refresh(ObjectId folderId)
    {
        // Copied into a new Vector, so adding place nodes below leaves the index's own Vector
        // unchanged.
        Vector nodes = new Vector();
        if (_nodes.get(folderId) != null)
            nodes.addAll((Vector)_nodes.get(folderId));
        // Places are matched by the id of their root folder as their PlaceInfo gives it; places
        // never opened have no PlaceInfo and are skipped.
        for (int i = 0; i < 2; i++)
        {
            ViewNode root = i == 0 ? _myPlacesRoot : _allPlacesRoot;
            for (int j = 0; j < root.getChildCount(); j++)
            {
                PlaceNode place = (PlaceNode)root.getChildAt(j);
                if (place.getPlaceInfo() != null
                    && place.getPlaceInfo().getRootFolderInfo().getResourceId().equals(folderId))
                    nodes.add(place);
            }
        }
        // Nodes never expanded are skipped, as their children are read on first expansion; the
        // fetch runs on the calling thread.
        for (int i = 0; i < nodes.size(); i++)
        {
            ViewNode node = (ViewNode)nodes.elementAt(i);
            if (isLoaded(node))
            {
                Vector toc = fetchChildren(node);
                if (toc != null)
                    setChildren(node, toc);
            }
        }
    }

    /**
     * Refreshes after a change on a server: the changes of My Cmaps come from its server.
     */
    private void refreshAfter(ObjectId serverId, ObjectId folderId)
    {
        // My Cmaps is left to ServerListener, which refreshes it on its server's notifications;
        // refreshing here too would read the folder twice.
        if (!ResourceManagerMod.isLocal(serverId))
            refresh(folderId);
    }

    /**
     * Returns the node of a folder, reading the folders above it as needed.
     *
     * @throws Exception if the folder can't be reached
     */
    private ViewNode findNode(ObjectId serverId, ObjectId folderId) throws Exception
    {
        ViewNode node;
        // The walk starts at the My Cmaps root for the local server, else at the All Places node
        // whose server id string matches.
        if (ResourceManagerMod.isLocal(serverId))
            node = _myCMapsRoot;
        else
        {
            node = null;
            for (int i = 0; i < _allPlacesRoot.getChildCount() && node == null; i++)
            {
                PlaceNode place = (PlaceNode)_allPlacesRoot.getChildAt(i);
                if (place.getServerInfo().getServerId().equals(serverId.toString()))
                    node = place;
            }
            // A server not listed under All Places can't be walked.
            if (node == null)
                throw new ResioXcp(nlk.resio.RequestHandler.UNKNOWN_SERVER, serverId.toString());
        }
        // The list runs from the folder up to its root: index 0 is the folder and the last entry
        // the root, so the walk starts at size-2. Example: [Paris, Trips, root] finds Trips under
        // the start node, then Paris under Trips.
        Vector path = _resourceManager.getParentResourceInfos(serverId, folderId);
        for (int i = path.size() - 2; i >= 0; i--)
        {
            // An unread level is fetched synchronously here, not through loadChildren, so the next
            // level can be searched at once; a failed fetch leaves it unread and the search below
            // then fails.
            if (!isLoaded(node))
            {
                Vector toc = fetchChildren(node);
                if (toc != null)
                {
                    setLoaded(node, true);
                    setChildren(node, toc);
                }
            }
            ObjectId id = ((ResourceInfo)path.elementAt(i)).getResourceId();
            ViewNode child = null;
            for (int j = 0; j < node.getChildCount() && child == null; j++)
            {
                if (((ViewNode)node.getChildAt(j)).getId().equals(id))
                    child = (ViewNode)node.getChildAt(j);
            }
            // No child with that id: reported as NO_SUCH_RESOURCE with the id.
            if (child == null)
                throw new ResioXcp(nlk.resio.PrivServer.NO_SUCH_RESOURCE, id.toString());
            node = child;
        }
        // For a list of one entry, the root itself, the loop does nothing and the start node is
        // returned.
        return node;
    }

    /**
     * Makes the places views show the places of the ServerList: all of them in All Places, those
     * the user prefers in My Places.
     */
    private void updatePlaces()
    {
        // All Places gets every entry and My Places the subset marked preferred, each view with
        // PlaceNodes of its own.
        Vector all = ServerList.getServerList().getEntirePlacesList();
        updatePlaces(_allPlacesRoot, _allPlacesModel, all);
        Vector preferred = new Vector();
        for (int i = 0; i < all.size(); i++)
        {
            if (((ServerInfo)all.elementAt(i)).isPreferred())
                preferred.add(all.elementAt(i));
        }
        updatePlaces(_myPlacesRoot, _myPlacesModel, preferred);
    }

    private void updatePlaces(ViewNode root, DefaultTreeModel model, Vector places)
    {
        // Keyed by server id string; matched entries are removed, leaving only the new places.
        Hashtable byId = new Hashtable();
        for (int i = 0; i < places.size(); i++)
            byId.put(((ServerInfo)places.elementAt(i)).getServerId(), places.elementAt(i));
        // Walked from the end so removals don't shift the indexes still to visit.
        for (int i = root.getChildCount() - 1; i >= 0; i--)
        {
            PlaceNode place = (PlaceNode)root.getChildAt(i);
            ServerInfo si = (ServerInfo)byId.remove(place.getServerInfo().getServerId());
            if (si != null)
            {
                // A kept node takes the new ServerInfo so a renamed place updates, and its loaded
                // children stay.
                place.setServerInfo(si);
                model.nodeChanged(place);
            }
            else
            {
                // A removed place is forgotten with everything loaded under it.
                removeNode(place);
                model.removeNodeFromParent(place);
            }
        }
        // New places are appended in the Hashtable's enumeration order, which need not be the
        // list's order.
        for (Enumeration e = byId.elements(); e.hasMoreElements(); )
        {
            PlaceNode place = new PlaceNode((ServerInfo)e.nextElement());
            addNode(place);
            model.insertNodeInto(place, root, root.getChildCount());
        }
    }

    /**
     * Follows the places found, changed and removed.
     */
    public void handlePlacesChanged(ModuleEvt evt)
    {
        // Place events may arrive before the roots exist, and are then ignored; otherwise the
        // update is queued on the event thread.
        if (_myPlacesRoot != null)
        {
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        updatePlaces();
                    }
                });
        }
    }

    /**
     * Reads again a folder of My Cmaps whose server tells of a change in it.
     */
    private class ServerListener implements CMapServerListener
    {
        private void changed(final ObjectId folder)
        {
            // Notifications without a folder are ignored; refresh is queued on the event thread
            // because it changes tree models.
            if (folder != null)
            {
                SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            refresh(folder);
                        }
                    });
            }
        }

        /**
         * These callbacks do nothing; only additions, moves, deletions, modifications,
         * replacements and info changes lead to a refresh.
         */
        public void projectAclModified(ObjectId server, ObjectId folder)
        {
        }

        public void resourceReaderRequested(ObjectId server, ObjectId folder, ObjectId resourceId,
                                            Hashtable changeInfo)
        {
        }

        public void resourceRead(ObjectId server, ObjectId folder, ObjectId resourceId,
                                 Hashtable changeInfo)
        {
        }

        public void resourceTokenReleased(ObjectId server, ObjectId folder, ObjectId resourceId,
                                          Hashtable changeInfo)
        {
        }

        public void resourceAdded(ObjectId server, ObjectId folder, ObjectId resourceId,
                                  Hashtable changeInfo)
        {
            changed(folder);
        }

        public void resourceMoved(ObjectId server, ObjectId fromFolder, ObjectId toFolder,
                                  ObjectId resourceId, Hashtable changeInfo)
        {
            // A move changes both folders, so each is refreshed.
            changed(fromFolder);
            changed(toFolder);
        }

        public void resourceDeleted(ObjectId server, ObjectId folder, ObjectId resourceId,
                                    Hashtable changeInfo)
        {
            changed(folder);
        }

        public void resourceDeleted(ObjectId server, ObjectId folder, ObjectId resourceId,
                                    boolean isFolder, Hashtable changeInfo)
        {
            changed(folder);
        }

        public void resourceModified(ObjectId server, ObjectId folder, ObjectId resourceId,
                                     Hashtable changeInfo)
        {
            changed(folder);
        }

        public void resourceReplaced(ObjectId server, ObjectId folder, ObjectId resourceId,
                                     Hashtable changeInfo)
        {
            changed(folder);
        }

        public void resourceInfoChanged(ObjectId server, ObjectId folder, ObjectId resourceId,
                                        Hashtable changeInfo)
        {
            changed(folder);
        }

        public void reindexingComplete(ResourceTable resourceTable)
        {
        }

        public void rootDirectoryChanged()
        {
        }

        public void clientCollaborationChanged(boolean joined, ObjectId resourceId,
                                               Hashtable changeInfo)
        {
        }

        public void clientCollaborationChatSent(ObjectId resourceId, Hashtable changeInfo)
        {
        }
    }

    //
    // Selection
    //

    /**
     * Tells the other modules what is selected in a tree of a Views window.
     */
    private void postSelection(JTree tree)
    {
        // The tree's window goes with the event so listeners can tell which Views window the
        // selection belongs to.
        CoreWnd wnd = (CoreWnd)SwingUtilities.getWindowAncestor(tree);
        Object selected = tree.getLastSelectedPathComponent();
        // No selection, a non-ViewNode or a placeholder all count as deselection.
        if (!(selected instanceof ViewNode) || selected instanceof LoadingNode)
        {
            post(new ViewNodeDeselectedEvt(this, wnd));
            return;
        }
        ViewNode node = (ViewNode)selected;
        ViewNodeSelectedEvt evt = new ViewNodeSelectedEvt(this);
        evt._folderBrowserWnd = wnd;
        evt._resourceInfo = node.getResourceInfo();
        // _isFolder is taken from isLeaf; _isRootFolder is true for the My Cmaps root and for any
        // place, in either places view.
        evt._serverInfo = node instanceof PlaceNode ? ((PlaceNode)node).getServerInfo() : null;
        evt._isFolder = !node.isLeaf();
        evt._isRootFolder = node == _myCMapsRoot || node instanceof PlaceNode;
        post(evt);
    }

    /**
     * A view that shows tells its selection anew.
     */
    public void handleChangedTabbedViewPaneEvt(ChangedTabbedViewPaneEvt evt)
    {
        // Only FBTree views have a node selection; switching to history or favorites reports that
        // nothing is selected.
        JComponent showing = ((FolderBrowserWnd)evt._coreWnd).getComponentShowing();
        if (showing instanceof FBTree)
            postSelection((JTree)showing);
        else
            post(new ViewNodeDeselectedEvt(this, evt._coreWnd));
    }

    /**
     * Answers with the folder selected in the active Views window (that of a selected resource),
     * and its server.
     */
    public void handleGetSelectedViewNodeEvt(GetSelectedViewNodeEvt evt)
    {
        GetSelectedViewNodeRepEvt rep = new GetSelectedViewNodeRepEvt(this);
        // Uses the active window, since the request names none; when nothing fits, the reply is
        // posted with its ids unset.
        ViewNode node = getSelectedFolder(_activeWnd);
        // For a place, getFolderInfo opens it if needed to get its root folder.
        ResourceInfo ri = node == null ? null : getFolderInfo(node);
        if (ri != null)
        {
            rep._folderId = ri.getResourceId();
            rep._serverId = ri.getCachedServerId();
        }
        post(rep);
    }

    /**
     * Returns the folder or place selected in a window's tree, the folder of a selected
     * resource, or else the root of My Cmaps when the window shows it; null if none.
     */
    private ViewNode getSelectedFolder(FolderBrowserWnd wnd)
    {
        // History and favorites views have no folder.
        if (wnd == null || !(wnd.getComponentShowing() instanceof FBTree))
            return null;
        JTree tree = (JTree)wnd.getComponentShowing();
        Object selected = tree.getLastSelectedPathComponent();
        // With no selection the model's root stands in; for the places views that root is a plain
        // ViewNode, so the result is null.
        ViewNode node = selected instanceof ViewNode ? (ViewNode)selected
            : (ViewNode)tree.getModel().getRoot();
        // A resource or placeholder gives its parent. Example: a map selected inside Trips gives
        // Trips.
        if (node instanceof ResourceNode || node instanceof LoadingNode)
            node = (ViewNode)node.getParent();
        return node instanceof FolderNode || node instanceof PlaceNode ? node : null;
    }

    /**
     * Returns the window of a menu item, chosen in its menu bar or in a popup of it.
     */
    private static FolderBrowserWnd wndOf(MenuItemChosenEvt evt)
    {
        // A popup item's container is the popup, whose window is asked for; a menu-bar item's
        // container is the window itself.
        return (FolderBrowserWnd)(evt.menuContainer instanceof CorePopup
            ? ((CorePopup)evt.menuContainer).getComponentsWindow() : evt.menuContainer);
    }

    private static Vector getSelectedNodes(JTree tree)
    {
        Vector nodes = new Vector();
        TreePath[] paths = tree.getSelectionPaths();
        // getSelectionPaths gives null when nothing is selected, which yields an empty Vector.
        for (int i = 0; paths != null && i < paths.length; i++)
            nodes.add(paths[i].getLastPathComponent());
        return nodes;
    }

    //
    // Opening
    //

    /**
     * Opens the resources, folders and places selected in the window.
     */
    public void handleOpen(MenuItemChosenEvt evt)
    {
        FolderBrowserWnd wnd = wndOf(evt);
        // Open acts only on FBTree views.
        if (!(wnd.getComponentShowing() instanceof FBTree))
            return;
        Vector nodes = getSelectedNodes((JTree)wnd.getComponentShowing());
        // Each selected node opens separately, so several folders give several windows.
        for (int i = 0; i < nodes.size(); i++)
            open((ViewNode)nodes.elementAt(i), wnd);
    }

    /**
     * Opens a resource in its viewer, or a folder or place in a new Views window.
     */
    private void open(ViewNode node, FolderBrowserWnd wnd)
    {
        // Any other node, such as a placeholder, is ignored.
        if (node instanceof ResourceNode)
        {
            ResourceInfo ri = node.getResourceInfo();
            openResource(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), wnd);
        }
        else if (node instanceof FolderNode || node instanceof PlaceNode)
            openFolderWnd(node);
    }

    /**
     * Opens a resource: a folder in a new Views window, another resource in the window of its
     * viewer (ShowResourceInWnd_ResReaderEvt); it joins the history.
     */
    public void openResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId,
                             CoreWnd wnd)
    {
        try
        {
            // The reader is obtained before the type is known; for ordinary resources it is handed
            // to the viewer.
            ResourceReader reader = _resourceManager.getResourceReader(serverId, resourceId);
            ResourceInfo ri = reader.getResourceInfo();
            // Folders open a Views window on their node and do not enter the history.
            if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
            {
                openFolderWnd(findNode(serverId, resourceId));
                return;
            }
            // Added to the history before the show event is posted.
            _historyModel.addEntry(ri);
            ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(this);
            show.resReader = reader;
            show.viewHints = "FolderBrowser";
            post(show);
        }
        catch (Exception xcp)
        {
            // Any failure, including one from findNode, is shown under the openError title: a
            // ResioXcp with its helper's message, others with their toString.
            showError(wnd, _i18N.getString("openError"), xcp instanceof ResioXcp
                      ? ResioXcpHelper.getErrorMsg((ResioXcp)xcp) : xcp.toString());
        }
    }

    private void openFavorite(FavoritesEntryNode node)
    {
        // The favorite's cached path and type are not consulted; only the reference's three ids
        // decide what opens.
        ResourceReference ref = node.getResourceReference();
        openResource(ref.getServerId(), ref.getProjectId(), ref.getResourceId(), _activeWnd);
    }

    //
    // Folders and resources
    //

    /**
     * Makes a folder (CreateFolderEvt) in the folder selected in the window, or in the root of
     * My Cmaps, and starts editing its name.
     */
    public void handleNewFolder(MenuItemChosenEvt evt) throws Exception
    {
        FolderBrowserWnd wnd = (FolderBrowserWnd)evt.menuContainer;
        // The target is the selected folder or place, a selected resource's folder, or the My
        // Cmaps root when nothing is selected there; elsewhere nothing is made.
        ViewNode parent = getSelectedFolder(wnd);
        ResourceInfo folder = parent == null ? null : getFolderInfo(parent);
        if (folder == null)
            return;
        String name = _i18N.getString("newFolderName");
        // The current listing is read to find a free name: the base name, then base 2, base 3 and
        // so on. Example: with base and base 2 taken, the folder gets base 3.
        Vector toc = _resourceManager.getFolderTOC(folder.getCachedServerId(), folder.getResourceId());
        for (int n = 2; contains(toc, name); n++)
            name = _i18N.getString("newFolderName") + " " + n;
        ResourceInfo ri = _resourceManager.newResourceInfo(name, ResourceManagerMod.FOLDER_MIME_TYPE);
        // The request and its expected reply go through an EventSynchronizer, and the reply is
        // read right after go returns.
        EventSynchronizer sync = new EventSynchronizer(_core, this);
        sync.addEventToPost(new CreateFolderEvt(this, folder.getCachedServerId(),
                                                folder.getResourceId(), name, "",
                                                ri.getResourceOwner(), ri.getResourceCreator(), null,
                                                "guest", "guest", null));
        sync.addExpectedReplyEvent(new CreateFolderRepEvt());
        sync.go(0L, PRIORITY);
        CreateFolderRepEvt rep = (CreateFolderRepEvt)sync.getReplyEvent();
        // A failed create shows its message and leaves the tree as it was.
        if (rep._exception != null)
        {
            showError(wnd, _i18N.getString("newFolder"), ResioXcpHelper.getErrorMsg(rep._exception));
            return;
        }
        // Marked loaded so refresh reads the folder even if it was never expanded, which puts the
        // new child in the tree to select.
        setLoaded(parent, true);
        // Called directly rather than through refreshAfter, so a My Cmaps folder is read at once
        // as well.
        refresh(folder.getResourceId());
        JTree tree = (JTree)wnd.getComponentShowing();
        // The new child is found by the id in the reply, selected and put into name editing.
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            if (((ViewNode)parent.getChildAt(i)).getId().equals(rep._resourceInfo.getResourceId()))
            {
                TreePath path = new TreePath(((ViewNode)parent.getChildAt(i)).getPath());
                tree.setSelectionPath(path);
                tree.startEditingAtPath(path);
            }
        }
    }

    private static boolean contains(Vector toc, String name)
    {
        // An exact, case-sensitive match on the resource name.
        for (int i = 0; i < toc.size(); i++)
        {
            if (((ResourceInfo)toc.elementAt(i)).getResourceName().equals(name))
                return true;
        }
        return false;
    }

    /**
     * Renames a folder or resource; a name its folder holds already is refused.
     */
    public void handleChangeViewNodeLabelEvt(ChangeViewNodeLabelEvt evt)
    {
        ViewNode node = evt._viewNode;
        ResourceInfo ri = node.getResourceInfo();
        try
        {
            // The info the server returns replaces the node's, so the label shows the name
            // actually stored.
            node.setResourceInfo(_resourceManager.renameResource(ri.getCachedServerId(), ri,
                                                                 evt._newLabel));
            modelOf(node).nodeChanged(node);
            // The cached project id is the folder refreshed for a place.
            refreshAfter(ri.getCachedServerId(), ri.getCachedProjectId());
        }
        catch (ResioXcp xcp)
        {
            showError(evt._coreWnd, _i18N.getString("renameError"), ResioXcpHelper.getErrorMsg(xcp));
        }
    }

    /**
     * Deletes what is selected in the window: folders and resources; places leave My Places;
     * favorites and history entries are removed.
     */
    public void handleDelete(MenuItemChosenEvt evt)
    {
        FolderBrowserWnd wnd = wndOf(evt);
        JComponent showing = wnd.getComponentShowing();
        if (showing instanceof JTable)
        {
            // Rows are removed from the highest selected index down. Example: rows 1 and 3 remove
            // 3 first, so row 1 still names the same entry.
            int[] rows = ((JTable)showing).getSelectedRows();
            for (int i = rows.length - 1; i >= 0; i--)
                _historyModel.removeEntry(rows[i]);
        }
        else if (showing instanceof FavoritesTree)
            deleteFavorites(getSelectedNodes((JTree)showing));
        else
        {
            Vector nodes = getSelectedNodes((JTree)showing);
            for (int i = 0; i < nodes.size(); i++)
            {
                ViewNode node = (ViewNode)nodes.elementAt(i);
                // In My Places a place is dropped by clearing its preferred flag; deleteNodes
                // skips places, so nothing is removed on a server for them.
                if (node instanceof PlaceNode && node.getRoot() == _myPlacesRoot)
                    PlaceManagerMod.getPlaceManager()
                        .setPreferred(((PlaceNode)node).getServerInfo().getServerId(), false);
            }
            deleteNodes(nodes, wnd);
        }
    }

    /**
     * Deletes the folders and resources dropped on the trash of a window.
     */
    public void handleDeleteViewNodesEvt(DeleteViewNodesEvt evt)
    {
        Vector nodes = new Vector();
        for (int i = 0; i < evt._nodeIds.size(); i++)
        {
            // Ids with no node are skipped; for an id with several nodes the first is used.
            ViewNode node = getNode((ObjectId)evt._nodeIds.elementAt(i));
            if (node != null)
                nodes.add(node);
        }
        deleteNodes(nodes, evt._coreWnd);
    }

    private void deleteNodes(Vector nodes, CoreWnd wnd)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            ViewNode node = (ViewNode)nodes.elementAt(i);
            // Only folders and resources are deleted on a server; places and the My Cmaps root are
            // skipped.
            if (!(node instanceof ResourceNode || node instanceof FolderNode) || node == _myCMapsRoot)
                continue;
            ResourceInfo ri = node.getResourceInfo();
            try
            {
                // Each node is deleted separately; a failure shows an error and the rest still go
                // ahead.
                _resourceManager.deleteResource(ri.getCachedServerId(), ri.getResourceId());
                refreshAfter(ri.getCachedServerId(), ri.getCachedProjectId());
            }
            catch (ResioXcp xcp)
            {
                showError(wnd, node.getLabel(), ResioXcpHelper.getErrorMsg(xcp));
            }
        }
    }

    /**
     * Copies, or moves, folders and resources into a folder or place; a folder is not put
     * into itself.
     */
    public void handleCopyViewNodesEvt(CopyViewNodesEvt evt)
    {
        // An unknown id or a node with no folder behind it ends the request.
        ViewNode target = getNode(evt._parentId);
        ResourceInfo folder = target == null ? null : getFolderInfo(target);
        if (folder == null)
            return;
        for (int i = 0; i < evt._nodeIds.size(); i++)
        {
            ViewNode node = getNode((ObjectId)evt._nodeIds.elementAt(i));
            // Skips unknown ids, the target itself and any folder above it (isNodeDescendant
            // counts the node itself), and nodes already directly in the target.
            if (node == null || node.isNodeDescendant(target) || node.getParent() == target)
                continue;
            ResourceInfo ri = node.getResourceInfo();
            try
            {
                _resourceManager.copyResource(ri, folder.getCachedServerId(), folder.getResourceId(),
                                              evt._deep);
                // The target is refreshed after each copy; with _deep the source's folder is
                // refreshed as well.
                refreshAfter(folder.getCachedServerId(), folder.getResourceId());
                if (evt._deep)
                    refreshAfter(ri.getCachedServerId(), ri.getCachedProjectId());
            }
            catch (ResioXcp xcp)
            {
                showError(_activeWnd, node.getLabel(), ResioXcpHelper.getErrorMsg(xcp));
            }
        }
    }

    /**
     * Logs each drop on a tree of the Views window, taken or not.
     */
    public void handleFBDroppedObjectEvt(FBDroppedObjectEvt evt)
    {
        // Writes the drop target's name (resource, else place, else a root) and the drop action to
        // standard output; nothing else is done with the drop here.
        System.out.println("FolderBrowserMod: dropped on " + (evt._resourceInfo != null
            ? evt._resourceInfo.getResourceName() : evt._serverInfo != null
            ? evt._serverInfo.getServerName() : "a root") + ", action " + evt._dropEvent.getDropAction());
    }

    /**
     * Saves the style sheets dropped on a folder (FBTree) in it, each a style sheet resource
     * named as the sheet, else "Style Sheet".
     */
    public void handleCMapDroppedStyleEvt(CMapDroppedStyleEvt evt)
    {
        for (int i = 0; i < evt._styles.size(); i++)
        {
            // Each sheet becomes its own resource, a null sheet name falling back to a localized
            // default; a failed save is reported and the next sheet is still tried.
            StyleSheet ss = (StyleSheet)evt._styles.elementAt(i);
            ResourceInfo ri = _resourceManager.newResourceInfo(ss.getName() != null ? ss.getName()
                : _i18N.getString("Style Sheet"), new MIMEType("x-cmapstylesheet", "x-storable"));
            try
            {
                _resourceManager.saveResource(evt._serverId, evt._folderId, ri, ss, null);
            }
            catch (ResioXcp xcp)
            {
                showError(_activeWnd, ri.getResourceName(), ResioXcpHelper.getErrorMsg(xcp));
            }
        }
        // One refresh after all saves, even when some failed.
        refreshAfter(evt._serverId, evt._folderId);
    }

    //
    // Favorites
    //

    private File getFavoritesFile()
    {
        // Kept in the client's working directory.
        return new File(CMapSettings.getCMapSettings().getWorkingDirectory(), "favorites.ser");
    }

    private FavoritesFolderNode loadFavorites()
    {
        try
        {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFavoritesFile()));
            try
            {
                // The whole favorites tree, children included, comes back from one serialized
                // root.
                return (FavoritesFolderNode)in.readObject();
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception xcp)
        {
            // Any failure lands here, a missing file included; an existing but unreadable file is
            // renamed to .bak so the next save does not overwrite it, and an empty localized root
            // takes its place.
            xcp.printStackTrace();
            File file = getFavoritesFile();
            if (file.exists())
                file.renameTo(new File(file.getPath() + ".bak"));
            return new FavoritesFolderNode(_i18N.getString("favorites"));
        }
    }

    private void saveFavorites()
    {
        try
        {
            // Rewrites the file in full on each model change; a failure is only printed.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFavoritesFile()));
            out.writeObject(_favoritesRoot);
            out.close();
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }

    public FavoritesFolderNode getFavoritesRoot()
    {
        return _favoritesRoot;
    }

    /**
     * Adds resources, links and places to a folder of favorites; one that the folder holds
     * already is not added again.
     */
    public void handleAddFavoritesEvt(AddFavoritesEvt evt)
    {
        List entries = evt._entries;
        for (int i = 0; i < entries.size(); i++)
        {
            Object entry = entries.get(i);
            FavoritesNode node = null;
            // A link entry keeps the link's cached path with its cached resource name put first; a
            // place entry without ResourceInfo becomes a place favorite; any other entry, cast to
            // ViewEntry, is looked up by resource.
            try
            {
                if (entry instanceof LinkEntry)
                {
                    ResourceLink link = ((LinkEntry)entry).getResourceLink();
                    Vector path = new Vector(link.getCachedPathToResource());
                    path.insertElementAt(link.getCachedResourceName(), 0);
                    node = new FavoritesEntryNode(link.getResourceName(),
                                                  link.getResourceReferenceRef(),
                                                  link.getCachedResourceMIMEType(), path);
                }
                else if (((ViewEntry)entry).isPlace() && ((ViewEntry)entry).getResourceInfo() == null)
                    node = new FavoritesPlaceNode(((ViewEntry)entry).getServerInfo());
                else
                    node = newFavorite(((ViewEntry)entry).getResourceInfo());
            }
            catch (ResioXcp xcp)
            {
                // An entry whose folders can't be read is skipped and the others are still added.
                xcp.printStackTrace();
            }
            // Duplicates are judged by name and icon; the insertion index keeps folders first,
            // then names in collator order.
            if (node != null && !holds(evt._destination, node))
                _favoritesModel.insertNodeInto(node, evt._destination,
                                               node.getInsertionIndex(evt._destination));
        }
    }

    /**
     * Returns the favorite of a resource, with the names of its place and folders.
     */
    private FavoritesEntryNode newFavorite(ResourceInfo ri) throws ResioXcp
    {
        ObjectId sid = ri.getCachedServerId();
        // Parents run from the resource at index 0 up to the root at the end; the loop takes
        // size-2 down to 1, so the path lists folders root-down without the resource or the root
        // folder.
        Vector parents = _resourceManager.getParentResourceInfos(sid, ri.getResourceId());
        Vector path = new Vector();
        ServerInfo si = ServerList.getServerList().getServerInfo(sid);
        // The root's own name becomes My Cmaps for the local server or one missing from the
        // ServerList, else the place's name. Example: Paris in Trips on place X gives parents
        // [Paris, Trips, root], path [X, Trips], shown as X/Trips/Paris.
        path.add(ResourceManagerMod.isLocal(sid) || si == null ? _i18N.getString("myCMaps")
                 : si.getServerName());
        for (int i = parents.size() - 2; i > 0; i--)
            path.add(((ResourceInfo)parents.elementAt(i)).getResourceName());
        return new FavoritesEntryNode(ri.getResourceName(), new ResourceReference(
                                          sid, ri.getCachedProjectId(), ri.getResourceId()),
                                      ri.getResourceMIMETypeRef(), path);
    }

    private static boolean holds(FavoritesNode folder, FavoritesNode node)
    {
        for (int i = 0; i < folder.getChildCount(); i++)
        {
            FavoritesNode child = (FavoritesNode)folder.getChildAt(i);
            // Icons are compared by reference, names by exact equality.
            if (child.getName().equals(node.getName()) && child.getIcon() == node.getIcon())
                return true;
        }
        return false;
    }

    public void handleMoveFavoritesEvt(MoveFavoritesEvt evt)
    {
        for (int i = 0; i < evt._nodes.size(); i++)
        {
            FavoritesNode node = (FavoritesNode)evt._nodes.elementAt(i);
            // Skips the root, any node that is the destination or holds it, and nodes already
            // directly in the destination.
            if (node.isRoot() || node.isNodeDescendant(evt._destination)
                || node.getParent() == evt._destination)
                continue;
            // Removed through the model first so the trees get a removal event before the insert;
            // the insertion index leaves the node itself out.
            _favoritesModel.removeNodeFromParent(node);
            _favoritesModel.insertNodeInto(node, evt._destination,
                                           node.getInsertionIndex(evt._destination));
        }
    }

    public void handleCopyFavoritesEvt(CopyFavoritesEvt evt)
    {
        for (int i = 0; i < evt._nodes.size(); i++)
        {
            FavoritesNode node = (FavoritesNode)evt._nodes.elementAt(i);
            // Unlike adding, copying accepts duplicates; only the root is refused.
            if (node.isRoot())
                continue;
            FavoritesNode copy = copyOf(node);
            _favoritesModel.insertNodeInto(copy, evt._destination,
                                           copy.getInsertionIndex(evt._destination));
        }
    }

    /**
     * Returns a copy of a favorite, a folder with copies of all it holds.
     */
    private static FavoritesNode copyOf(FavoritesNode node)
    {
        // clone gives a node with the same fields but no parent or children, so children are
        // copied recursively; copies of entries share their reference, type and path objects.
        FavoritesNode copy = (FavoritesNode)node.clone();
        for (int i = 0; i < node.getChildCount(); i++)
            copy.add(copyOf((FavoritesNode)node.getChildAt(i)));
        return copy;
    }

    public void handleDeleteFavoritesEvt(DeleteFavoritesEvt evt)
    {
        deleteFavorites(evt._nodes);
    }

    private void deleteFavorites(Vector nodes)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            FavoritesNode node = (FavoritesNode)nodes.elementAt(i);
            // The root and nodes with no parent are skipped.
            if (!node.isRoot() && node.getParent() != null)
                _favoritesModel.removeNodeFromParent(node);
        }
    }

    //
    // Models
    //

    /**
     * The model of the My Places tree: the places the user prefers. The trees tell it apart by
     * its class.
     */
    public static class MyPlacesTreeModel extends SortableTreeModel
    {
        public MyPlacesTreeModel(TreeNode root)
        {
            super(root, SortableTreeModel.NAME);
        }
    }

    /**
     * The resources opened, the latest first: name, type, place and time.
     */
    public static class HistoryTableModel extends AbstractTableModel
    {
        /**
         * Bundle keys for the headers, in the column order getValueAt uses.
         */
        private static final String[] COLUMNS = {"name", "type", "place", "opened"};
        private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
        /**
         * _entries and _times are parallel: index i of each belongs to the same row.
         */
        private Vector _entries = new Vector();
        private Vector _times = new Vector();

        public int getRowCount()
        {
            return _entries.size();
        }

        public int getColumnCount()
        {
            return COLUMNS.length;
        }

        public String getColumnName(int column)
        {
            return _i18N.getString(COLUMNS[column]);
        }

        public Object getValueAt(int row, int column)
        {
            ResourceInfo ri = getResourceInfo(row);
            // Column 2 shows My Cmaps for the local server or one missing from the ServerList;
            // column 3 shows the Date the row was added.
            switch (column)
            {
                case 0:
                    return ri.getResourceName();
                case 1:
                    return IconMapper.getUserFriendlyName(ri.getResourceMIMETypeRef().toString());
                case 2:
                    ServerInfo si = ServerList.getServerList().getServerInfo(ri.getCachedServerId());
                    return ResourceManagerMod.isLocal(ri.getCachedServerId()) || si == null
                        ? _i18N.getString("myCMaps") : si.getServerName();
                default:
                    return _times.elementAt(row);
            }
        }

        public ResourceInfo getResourceInfo(int row)
        {
            return (ResourceInfo)_entries.elementAt(row);
        }

        /**
         * Puts an opened resource first; opened before, it moves up.
         */
        public void addEntry(ResourceInfo ri)
        {
            // An earlier row of the same resource id is removed first. Example: history B, A and
            // opening A gives A, B.
            for (int i = 0; i < _entries.size(); i++)
            {
                if (getResourceInfo(i).getResourceId().equals(ri.getResourceId()))
                    removeEntry(i);
            }
            _entries.insertElementAt(ri, 0);
            _times.insertElementAt(new Date(), 0);
            // Only row 0 is reported here; a removal above was reported on its own.
            fireTableRowsInserted(0, 0);
        }

        public void removeEntry(int row)
        {
            _entries.removeElementAt(row);
            _times.removeElementAt(row);
            fireTableRowsDeleted(row, row);
        }

        public void clearHistoryList()
        {
            // Both Vectors are cleared together so they stay parallel.
            _entries.clear();
            _times.clear();
            fireTableDataChanged();
        }
    }
}
