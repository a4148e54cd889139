/*
 * Backs a two-pane resource chooser: a combo box "navigator" shows the path of folder entries down
 * to the current folder, and a list "viewer" shows that folder's contents. Every navigation goes
 * through NavigatorModel, which rebuilds the path with the item listener muted, selects the target
 * and then calls updateView to refill the list. Desktop, place-list and remote-folder listings run
 * on SwingWorker threads; a shared lock and the _updateViewOwner field let only the worker started
 * by the latest updateView write its results. Folder contents and resource infos are cached in
 * hashtables keyed by server id text followed by resource id text, and parent lookups walk that
 * cache before asking the FolderFetcher. The list model inserts each entry at its sorted position
 * and drops files excluded by folder-only mode or the MIME type filter.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.ProgressReporter;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileSystemView;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.FolderFetcher;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.ServerList;

/**
 * This class encapsulates the general functionality of a two-pane
 * resource chooser, such as may be attached to JFileChoosers, etc.
 *
 * The JList and JComboBox components should be wrapped in JScrollPanes
 * before being incorporated into the layout.
 */
public class ResourceChooser
{
	/**
	 * Constructor without a MIME type filter.
	 */
	public ResourceChooser(FolderFetcher ff, CoreDialog dialog) {
		this(ff, dialog, null, false);
	}

	/**
	 * Constructor with an initial folder entry.
	 */		
	public ResourceChooser(FolderFetcher ff, CoreDialog dialog, FolderEntry fe) {
		this(ff, dialog, null, false, fe);
	}
	
	/**
	 * Full MIME-type-only constructor.
	 */	
	public ResourceChooser(FolderFetcher ff, CoreDialog dialog, String mimeTypeFilter, boolean isMajor)
	{
		this(ff, dialog, mimeTypeFilter, isMajor, null);
	}
	
	/**
	 * Full constructor.
	 */
	public ResourceChooser(
		FolderFetcher ff,
		CoreDialog dialog,
		String mimeTypeFilter,
		boolean isMajor,
		FolderEntry initialNicheEntry)
	{
		// Order matters here: the local root info must be fetched before the first go() below,
		// because updateView and NavigatorModel.go read _localRootResourceInfo. The navigator
		// listener must also exist before go(), since NavigatorModel.go toggles it.
		_isMajor = isMajor;
		_mimeTypeFilter = mimeTypeFilter;
		_folderFetcher = ff;
		_dialog = dialog;
		
		_i18N = new I18N("nlk.util.resourceChoosers.encodings.ResourceChooser");

		_viewerModel = new MyDefaultListModel();
		_viewer = new JList(_viewerModel);
		_navigatorModel = new NavigatorModel();
		_navigator = new JComboBox(_navigatorModel);
		_fsw = FileSystemView.getFileSystemView();

		// Get info of local instance
		try {
			// Fills the lazily cached _localRootResourceInfo. A failure is reported or printed and
			// construction carries on, so later navigation that reads the local root info can
			// fail.
			getLocalInfo();
		} catch (Exception ex) {
			if (ex instanceof ResioXcp)
				showResioXcp((ResioXcp) ex, _i18N.getString("getLocalInfoError"));
			else //just dump it into the console for now
				ex.printStackTrace();
		}
		
		// Both renderers expect every model element to be a FolderEntry, because they cast the
		// value and show its name and icon.
		_viewer.setCellRenderer(new MyListRenderer());
		_navigator.setRenderer(new MyComboBoxRenderer());

		// top entry objects: 0 = desktop, 1 = my concept maps, 2 = my places, 3 = all places
		_desktopEntry = new TopEntry(0);
		_myPlacesEntry = new TopEntry(2);
		_allPlacesEntry = new TopEntry(3);
		_myCMapsEntry = new TopEntry(1);

		// buttons
		try {
			// If any image in this block is missing, the ImageNotFoundXcp skips the rest of the
			// block, so any button not yet created stays null.
			_placesViewBtn = new JButton(ImageLoader.getImageAsImageIcon(this, "places.gif"));
			// The disabled icon is set to the normal icon so a disabled button looks the same as
			// an enabled one.
			_placesViewBtn.setDisabledIcon(_placesViewBtn.getIcon());
			_placesViewBtn.setRolloverIcon(ImageLoader.getImageAsImageIcon(this, "places_rollover.gif"));
			_placesViewBtn.setPressedIcon(ImageLoader.getImageAsImageIcon(this, "places_pressed.gif"));
			_placesViewBtn.setToolTipText(_i18N.getString("placesViewToolTipText"));
			_placesViewBtn.setRolloverEnabled(true);
			// With no margin, no border and no filled content area, only the icon itself is drawn.
			_placesViewBtn.setMargin(new Insets(0,0,0,0));
			_placesViewBtn.setBorderPainted(false);
			_placesViewBtn.setContentAreaFilled(false);
			_placesViewBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { showPlacesView(); }
			});

			_myViewBtn = new JButton(ImageLoader.getImageAsImageIcon(this, "myview.gif"));
			_myViewBtn.setDisabledIcon(_myViewBtn.getIcon());
			_myViewBtn.setRolloverIcon(ImageLoader.getImageAsImageIcon(this, "myview_rollover.gif"));
			_myViewBtn.setPressedIcon(ImageLoader.getImageAsImageIcon(this, "myview_pressed.gif"));
			_myViewBtn.setToolTipText(_i18N.getString("myViewToolTipText"));
			_myViewBtn.setRolloverEnabled(true);
			_myViewBtn.setMargin(new Insets(0,0,0,0));
			_myViewBtn.setBorderPainted(false);
			_myViewBtn.setContentAreaFilled(false);
			_myViewBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { showMyView(); }
			});

			_desktopBtn = new JButton(ImageLoader.getImageAsImageIcon(this, "desktop.gif"));
			_desktopBtn.setDisabledIcon(_desktopBtn.getIcon());
			_desktopBtn.setRolloverIcon(ImageLoader.getImageAsImageIcon(this, "desktop_rollover.gif"));
			_desktopBtn.setPressedIcon(ImageLoader.getImageAsImageIcon(this, "desktop_pressed.gif"));
			_desktopBtn.setToolTipText(_i18N.getString("desktopToolTipText"));
			_desktopBtn.setRolloverEnabled(true);
			_desktopBtn.setMargin(new Insets(0,0,0,0));
			_desktopBtn.setBorderPainted(false);
			_desktopBtn.setContentAreaFilled(false);
			_desktopBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { showDesktop(); }
			});
			
			_parentDirBtn = new JButton(ImageLoader.getImageAsImageIcon(this, "parent.gif"));
			_parentDirBtn.setDisabledIcon(_parentDirBtn.getIcon());
			_parentDirBtn.setRolloverIcon(ImageLoader.getImageAsImageIcon(this, "parent_rollover.gif"));
			_parentDirBtn.setPressedIcon(ImageLoader.getImageAsImageIcon(this, "parent_pressed.gif"));
			_parentDirBtn.setToolTipText(_i18N.getString("parentDirToolTipText"));
			_parentDirBtn.setRolloverEnabled(true);
			_parentDirBtn.setMargin(new Insets(0,0,0,0));
			_parentDirBtn.setBorderPainted(false);
			_parentDirBtn.setContentAreaFilled(false);			
			_parentDirBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { back(); }
			});			
		} catch (ImageNotFoundXcp infx) {
			infx.printStackTrace();
		}
		
		// Only a double click on a directory descends. goDown inserts the entry into the navigator
		// right after the current selection and lists its contents. Double clicks on leaf entries
		// do nothing.
		MouseAdapter mouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					FolderEntry selectedInViewer = (FolderEntry) _viewer.getSelectedValue();
					if (selectedInViewer instanceof FileSystemEntry) {
						if (((FileSystemEntry) selectedInViewer).isDir())
							_navigatorModel.goDown(selectedInViewer);
					} else if (selectedInViewer instanceof ViewEntry) {
						if (((ViewEntry) selectedInViewer).isDir())
							_navigatorModel.goDown(selectedInViewer);
					}
				}
			}
		};
		_viewer.addMouseListener(mouseListener);
		
		_navigatorListener = new NavigatorListener();
		_navigator.addItemListener(_navigatorListener);
		
		// Without an initial entry, the chooser opens on the local root folder's contents.
		if (initialNicheEntry != null)
			go(initialNicheEntry);
		else
			go(_myCMapsEntry);
	}

	/**
	 * Returns the JList used for viewing the contents of a specific folder.
	 */
	public JList getViewerComponent() { return _viewer; }

	/**
	 * Returns the navigator (combo box) component.
	 */
	public JComboBox getNavigatorComponent() { return _navigator; }

	/**
	 * Returns the preview component; none is provided.
	 */
	public Component getPreviewComponent() { return (Component) null; }

	/**
	 * grab the current folder
	 */
	public FolderEntry getCurrentFolder() {
		// The result may be a TopEntry, a FileSystemEntry or a ViewEntry, whichever is selected in
		// the navigator.
		return (FolderEntry) _navigator.getSelectedItem();
	}	

	/**
	 * Navigates to a specific resource in a specific server.  The container
	 * folder argument is not used.
	 */
	public void go(ObjectId serverId, ObjectId containerId, ObjectId id) {
		// The container id is dropped. The path is rebuilt from the resource's parents, as fetched
		// or cached for the server.
		_navigatorModel.go(serverId, id);
	}

	/**
	 * Navigates to a specific resource in a specific server.
	 */
	public void go(ObjectId serverId, ObjectId resourceId) {
		_navigatorModel.go(serverId, resourceId);
	}
	
	/**
	 * Navigates to the location corresponding to the passed in entry.
	 */
	public void go(FolderEntry fe) { _navigatorModel.go(fe); }
	
	/**
	 * Navigates one level down.
	 */
	public void goDown(FolderEntry fe) { _navigatorModel.goDown(fe); }
		
	/**
	 * Navigates one level back in the navigator combo box.
	 */
	public void back()
	{
		// A TopEntry has nothing above it in the path. Otherwise, selecting the previous index
		// fires NavigatorListener, which calls NavigatorModel.go on that entry and trims
		// everything below it. Example: with path [MyCMaps, A, B] and B selected, back selects A
		// and B is removed.
		if (_navigator.getSelectedItem() instanceof TopEntry)
			return;
		int index = _navigator.getSelectedIndex();
		if (index > 0)
			_navigator.setSelectedIndex(index-1);
	}

	/**
	 * Navigates to the desktop.
	 */
	public void showDesktop() { _navigatorModel.go(_desktopEntry); }

	/**
	 * Shows the contents of the local root folder.
	 */
	public void showMyView() { _navigatorModel.go(_myCMapsEntry); }

	/**
	 * Show all the places we know about.
	 */
	public void showPlacesView() { _navigatorModel.go(_myPlacesEntry); }
	
	/**
	 * Returns the button which takes you to the view
	 * where the places are listed.
	 */
	public JButton getPlacesViewBtn() { return _placesViewBtn; }

	/**
	 * Returns the button which takes you to the view of the
	 * local root folder.
	 */
	public JButton getMyViewBtn() { return _myViewBtn; }

	/**
	 * Returns the button which takes you to the desktop view,
	 * where file system entries are listed.
	 */
	public JButton getDesktopBtn() { return _desktopBtn; }

	/**
	 * Returns the button which takes you up
	 * to the parent directory of your current location.
	 */
	public JButton getParentDirBtn() { return _parentDirBtn; }
	
	/**
	 * Sets the chooser to only show folder entries.
	 */
	public void setOnlyShowFolders(boolean onlyShow) {
		// Only affects entries added after this call; entries already listed stay until the next
		// updateView refills the list.
		_onlyShowFolders = onlyShow;
	}
	
	/**
	 * Sets the "top-most" level from which the chooser may start/back.
	 */
	public void setRootFolder(ObjectId serverId, ObjectId projectId, ObjectId folderId)
	{
		// Only stores the reference. The next go(serverId, resourceId) uses it to cut the path at
		// the root folder, and LoadFolderThread uses it to hide the dialog when loading the root
		// fails.
		_navigatorModel.setRootFolder(serverId, projectId, folderId);
	}

	/**************************************************************************/
	
	// members
	
	private Collator _collator = Collator.getInstance();

	private MyDefaultListModel _viewerModel;
	private JList _viewer;

	private NavigatorModel _navigatorModel;
	private JComboBox _navigator;
	private NavigatorListener _navigatorListener;
	
	private FileSystemView _fsw;
	
	private FolderFetcher _folderFetcher;

	private TopEntry _desktopEntry;
	private TopEntry _allPlacesEntry;
	private TopEntry _myPlacesEntry;
	private TopEntry _myCMapsEntry;

	private boolean _allowDirectorySelection = false;
	
	/**
	 * This boolean is a switch that is updated any time setOnlyShowFolders
	 * is called.
	 *
	 */
	private boolean _onlyShowFolders = false;

	private CoreDialog _dialog;
	
	private JButton _placesViewBtn;
	private JButton _myViewBtn;
	private JButton _desktopBtn;
	private JButton _parentDirBtn;
	
	// local server info
	private ResourceInfo _localRootResourceInfo;
	
	// for i18n
	private I18N _i18N;
	
	private Vector _placeInfos;
	
	/**
	 * Folder contents keyed by server id text plus folder id text. The shown code never removes
	 * entries, so each folder is fetched at most once per chooser, and callers share the same
	 * cached Vector.
	 */
	private Hashtable _folderTOCs = new Hashtable();

	/**
	 * Maps the same kind of key to either a ResourceInfo or, for a place's root folder, a
	 * PlaceInfo. getParentResourceInfos walks this map upward.
	 */
	private Hashtable _infoCache = new Hashtable();

	private String _mimeTypeFilter;
	private boolean _isMajor;
		
	/**
	 * Returns the cached table of contents when present. Otherwise it fetches the contents, caches
	 * them, and also caches each child's ResourceInfo so a later parent walk can start from any
	 * listed child.
	 */
	private Vector getFolderTOC(ObjectId serverId, ObjectId folderId,
								String username, String password,
								ProgressReporter pr) throws Exception
	{
		Vector toc = null;
		// The two id strings are joined with no separator to form the key.
		String key = new StringBuffer().append(serverId.toString()).append(folderId.toString()).toString();
		if (_folderTOCs.containsKey(key))
			toc = (Vector) _folderTOCs.get(key);
		else
		{
			toc = _folderFetcher.getFolderTOC(serverId, folderId, username, password, pr);
			_folderTOCs.put(key, toc);

			// also, cache info objects locally
			for (Iterator iterator = toc.iterator(); iterator.hasNext();) {
				ResourceInfo ri = (ResourceInfo) iterator.next();
				key = new StringBuffer().append(serverId.toString()).append(ri.getResourceId().toString()).toString();
				_infoCache.put(key, ri);
			}
		}
		return toc;
	}

	/**
	 * The PlaceInfo is stored under its root folder's key, which is where a parent walk stops.
	 */
	private PlaceInfo getPlaceInfo(ServerInfo serviceInfo,
								   String username, String password,
								   ProgressReporter pr) throws Exception
	{
		PlaceInfo pi = _folderFetcher.getPlaceInfo(serviceInfo, "guest", "guest", pr);
		// cache in InfoCache
		ResourceInfo ri = pi.getRootFolderInfo();
		String key = new StringBuffer().append(ri.getCachedServerId().toString()).append(ri.getResourceId().toString()).toString();
		_infoCache.put(key, pi);
		return pi;
	}
	
	/**
	 * Fetched once. If the fetch throws, the field stays null and the next call tries again.
	 */
	private ResourceInfo getLocalInfo() throws Exception
	{
		if (_localRootResourceInfo == null) {
			_localRootResourceInfo = _folderFetcher.getLocalInfo();
		}
		return _localRootResourceInfo;
	}
	
	/**
	 * Returns the resource's own info first, then each ancestor in order up the tree;
	 * NavigatorModel.go relies on that order. Returns an empty Vector when the resource is the
	 * local root itself.
	 */
	private Vector getParentResourceInfos(ObjectId serverId, ObjectId resourceId) throws Exception
	{
		Vector parentResourceInfos = new Vector();
		// Reads _localRootResourceInfo without a null check, so it needs getLocalInfo to have
		// succeeded.
		if (resourceId.equals(_localRootResourceInfo.getResourceId()))
			return parentResourceInfos;
		else {
			boolean isRootAnsc = false;
			String key = new StringBuffer().append(serverId.toString()).append(resourceId.toString()).toString();
			// Walks the cache upward, using each info's cached project id as the next key. It
			// stops at a direct child of the local root or at a place root. Example: R in folder
			// F, F in local root L: the walk adds R, then F, whose project is L, and stops with
			// [R, F].
			while (_infoCache.containsKey(key))
			{
				// walk up the cached ancestors towards the root
				Object obj = _infoCache.get(key);
				parentResourceInfos.addElement(obj);
				if (obj instanceof ResourceInfo) {
					ResourceInfo ri = (ResourceInfo) obj;
					if (serverId.equals(_localRootResourceInfo.getCachedServerId()) &&
						ri.getCachedProjectId().equals(_localRootResourceInfo.getResourceId())) {
							isRootAnsc = true;
							break;
					} else {
						key = new StringBuffer().append(serverId.toString()).append(ri.getCachedProjectId().toString()).toString();
					}
				} else if (obj instanceof PlaceInfo) {
					isRootAnsc = true;
					break;
				}
			}
			// The cached chain broke before reaching a root. The partial walk is discarded and the
			// whole chain is fetched, then cached with the same key scheme used elsewhere.
			if (!isRootAnsc) {
				// the cache didn't lead to a root, so fetch the parents
				parentResourceInfos = _folderFetcher.getParentResourceInfos(serverId, null, resourceId);
				// cache 'em
				for (Iterator iterator = parentResourceInfos.iterator(); iterator.hasNext();) {
					Object obj = iterator.next();
					if (obj instanceof ResourceInfo) {
						ResourceInfo ri = (ResourceInfo) obj;
						key = new StringBuffer().append(ri.getCachedServerId().toString()).append(ri.getResourceId().toString()).toString();
						_infoCache.put(key, ri);
					}
					else if (obj instanceof PlaceInfo) {
						PlaceInfo pi = (PlaceInfo) obj;
						ResourceInfo ri = pi.getRootFolderInfo();
						key = new StringBuffer().append(ri.getCachedServerId().toString()).append(ri.getResourceId().toString()).toString();
						_infoCache.put(key, pi);
					}
				}
			}
		}
		return parentResourceInfos;
	}

	///////////////////////////////////////////////////////////////////////

	private void updateView(FolderEntry folder) { updateView(folder, null); }

	/**
	 * The lock shared by updateView and every worker's finished method, so list updates from
	 * different threads never interleave.
	 */
	private String _updateViewSync = "updateViewSync";
	/**
	 * The worker whose results may still be applied. Each updateView resets it first, so an older
	 * worker sees a mismatch in finished and discards its results.
	 */
	private SwingWorker _updateViewOwner;

	/**
	 * Clears the viewer, then fills it by the folder kind. Desktop, place lists and remote folders
	 * load on background workers behind a loading placeholder. The local root and file system
	 * directories load at once. When id is given, the entry with that resource id is selected
	 * after loading.
	 */
	private void updateView(FolderEntry folder, ObjectId id)
	{
		synchronized(_updateViewSync)
		{
			_updateViewOwner = null; //abort any current operations
			
			_viewer.clearSelection();
			// Scrolls back to the top so the new listing starts at its first row.
			_viewer.scrollRectToVisible(new Rectangle(0,0,1,1));

			if (!_viewerModel.isEmpty())
			{
				// A loading placeholder is only ever put at index 0, so only that slot needs
				// checking before clearing.
				Object firstElement = _viewerModel.elementAt(0);
				if (firstElement instanceof LoadingEntry)
					((LoadingEntry) firstElement).stopLoadingLabelThread();
				_viewerModel.clear();
			}

			ViewEntry viewEntrySelection = null;
			
			if (folder instanceof TopEntry)
			{
				TopEntry te = (TopEntry) folder;
				if (te.getType() == 0) // desktop
				{
					LoadingEntry loading = new LoadingEntry(_viewer);
					_viewerModel.add(0, loading);
					loading.startLoadingLabelThread();
					_updateViewOwner = new SwingWorker() {
						public Object construct() {
							return (Object) FileSystemHierarchy.getDesktopContent();
						}
						public void finished() {
							synchronized(_updateViewSync)
							{
								// Because the owner still matches, no later updateView has cleared
								// the list, so index 0 still holds this worker's placeholder.
								if (_updateViewOwner != this)
									//got cancelled, or somebody changed something later
									return;

								((LoadingEntry) _viewerModel.elementAt(0)).stopLoadingLabelThread();
								_viewerModel.clear();
								
								FolderEntry[] desktopContent = (FolderEntry[]) getValue();
								for (int i = 0; i < desktopContent.length; i++)
									_viewerModel.addElement(desktopContent[i]);
							}
						}
					};
					_updateViewOwner.start();
				}
				else if (te.getType() == 2 ||
						 te.getType() == 3) // my places / all places
				{
					// All places keeps every server except those whose status is "down" or
					// "unknown". My places keeps only preferred servers.
					final boolean allPlaces = te.getType() == 3;
					LoadingEntry loading = new LoadingEntry(_viewer);
					_viewerModel.add(0, loading);
					loading.startLoadingLabelThread();
					
					_updateViewOwner = new SwingWorker() {
						public Object construct() {
							try
							{
								if (allPlaces)
								{
									_serverInfos = ServerList.getServerList().getEntirePlacesList();
									//now remove all servers whose status is "down" or "unknown"
									for (Iterator iterator = _serverInfos.iterator(); iterator.hasNext();)
									{
										ServerInfo si = (ServerInfo) iterator.next();
										if (si.getStatus().equals("down")
											|| si.getStatus().equals("unknown"))
											iterator.remove();
									}
								}
								else
								{
									_serverInfos = ServerList.getServerList().getPlacesList();
									for (Iterator iterator = _serverInfos.iterator(); iterator.hasNext();)
									{
										ServerInfo si = (ServerInfo) iterator.next();
										if (!si.isPreferred())
											iterator.remove();
									}
								}
							}
							catch (Exception x)
							{
								// The exception is kept for finished, which reports it on the
								// event thread; any server list already fetched is still shown.
								_xcp = x;
							}
							return null;
						}

						public void finished() {
							synchronized(_updateViewSync)
							{
								if (_updateViewOwner != this)
									//got cancelled, or somebody changed something later
									return;

								((LoadingEntry) _viewerModel.elementAt(0)).stopLoadingLabelThread();
								_viewerModel.clear();

								if (_xcp != null)
								{
									_xcp.printStackTrace();
									if (_xcp instanceof ResioXcp)
										showResioXcp((ResioXcp) _xcp, _i18N.getString("getPlacesError"));
									else
										_xcp.printStackTrace();
									System.out.println("ResourceChooser::UpdateView: Even though an error occurred, we will still examine _serverInfos");
								}
								if (_serverInfos != null)
								{
									ViewEntry si = null;
									for (int i = 0; i < _serverInfos.size(); i++)
									{
										si = new ViewEntry((ServerInfo) _serverInfos.elementAt(i));
										_viewerModel.addElement(si);
									}
								}
								else
									System.out.println("ResourceChooser::UpdateView: _serverInfos is null!");
							}
						}

						private Vector _serverInfos = null;
						private Exception _xcp = null;
					};
					_updateViewOwner.start();
				}
				else if (te.getType() == 1) // my concept maps
				{
					// Loaded on the calling thread from the folder cache, using the local root's
					// server and resource ids.
					Vector resourceInfos = null;
					try
					{
						resourceInfos = getFolderTOC(
												_localRootResourceInfo.getCachedServerId(),
												_localRootResourceInfo.getResourceId(),
												"guest", "guest", null /* pr */);
					} catch (Exception ex) {
						if (ex instanceof ResioXcp)
							showResioXcp((ResioXcp) ex, _i18N.getString("getFolderTOCError"));
						else
							ex.printStackTrace();
					}
					if (resourceInfos != null)
						for (int i = 0; i < resourceInfos.size(); i++) {
							ResourceInfo ri = (ResourceInfo) resourceInfos.elementAt(i);
							ViewEntry ve = new ViewEntry(ri);
							_viewerModel.addElement(ve);
							if (id != null) {
								if (ri.getResourceId().equals(id))
									viewEntrySelection = ve;
							}
						}
				}
			}
			else if (folder instanceof FileSystemEntry)
			{
				FileSystemEntry fse = (FileSystemEntry) folder;
				if (fse.isDir())
				{
					// File system folders are listed on the calling thread, with no placeholder.
					FolderEntry[] folderContent = FileSystemHierarchy.getFolderContent(fse);
					for (int i = 0; i < folderContent.length; i++)
						_viewerModel.addElement(folderContent[i]);
				}
				else
					//should never get here on an FSE instance
					System.out.println("Error: updateView called with leaf entry");
			}
			else if (folder instanceof ViewEntry)
			{
				ViewEntry ve = (ViewEntry) folder;
				if (ve.isDir())
				{
					// The LoadFolderThread constructor adds its own loading placeholder before the
					// worker starts.
					_updateViewOwner = new LoadFolderThread(ve, id);
					_updateViewOwner.start();
				}
				else
					//should never get here on a leaf entry
					System.out.println("Error: updateView called with leaf entry");
			}
			
			// Only the local-root branch sets this; the background loaders select their entry in
			// their own finished methods.
			if (viewEntrySelection != null)
				_viewer.setSelectedValue(viewEntrySelection, true /* should scroll */);
		}
	}

	///////////////////////////////////////////////////////////////////////

	private class LoadFolderThread extends SwingWorker
	{
		public LoadFolderThread(ViewEntry ve) { this(ve, null); }
		
		/**
		 * Rejects leaf entries with an IllegalArgumentException. The placeholder is added right
		 * away, on the calling thread, so it shows before the load begins.
		 */
		public LoadFolderThread(ViewEntry ve, ObjectId id)
		{
			_id = id;
			if (ve.isDir()) {
				_ve = ve;
				LoadingEntry loading = new LoadingEntry(_viewer);
				_viewerModel.add(0, loading);
				loading.startLoadingLabelThread();
			} else
				throw new IllegalArgumentException("entry is not a directory");
		}
		
		/**
		 * Runs off the event thread. It may first contact a place to get its root folder info,
		 * then fetch or reuse the folder contents. Any exception is saved for finished.
		 */
		public Object construct() {
			try {
				ResourceInfo ri = getResourceInfo(_ve);
				_resourceInfos = getFolderTOC(ri.getCachedServerId(), ri.getResourceId(), "guest", "guest", null);
			} catch (Exception x) {
				_xcp = x;
			}
			return null;
		}
		
		public void finished() {
			synchronized(_updateViewSync)
			{
				if (_updateViewOwner != this) {
					System.out.println("LoadFolderThread no longer owns the update, aborting");
					return;
				}
				
				if (!_viewerModel.isEmpty()) {
					Object firstElement = _viewerModel.elementAt(0);
					if (firstElement instanceof LoadingEntry)
						((LoadingEntry) firstElement).stopLoadingLabelThread();
					_viewerModel.clear();
				}

				if (_xcp != null) {
					if (_xcp instanceof ResioXcp) {
						ResioXcp rex = (ResioXcp) _xcp;
						// Errors with code 55 get no dialog, but the automatic navigation below
						// still runs.
						if (rex.getCode() != 55)
							showResioXcp(rex, _i18N.getString("getFolderTOCError"));
					} else {
						_xcp.printStackTrace();
					}
				}

				ViewEntry viewEntrySelection = null;
				if (_resourceInfos != null)
					for (int i = 0; i < _resourceInfos.size(); i++) {
						ResourceInfo ri = (ResourceInfo) _resourceInfos.elementAt(i);
						ViewEntry ve = new ViewEntry(ri);
						_viewerModel.addElement(ve);
						if (_id != null) {
							if (ri.getResourceId().equals(_id))
								viewEntrySelection = ve;
						}
					}
				if (viewEntrySelection != null)
					_viewer.setSelectedValue(viewEntrySelection, true /* should scroll */);

				// if an error happened, navigate backwards automatically
				if (_xcp != null)
				{
					// when the failing folder is the root folder, close the dialog instead
					ResourceReference rootFolderRef = _navigatorModel._rootFolderRef;
					// back() re-selects the previous navigator entry, which navigates there
					// through NavigatorListener. When the failing folder is the configured root
					// folder, there is nothing above it to go back to.
					if (rootFolderRef == null ||
						_ve.getResourceInfo() == null ||
						!rootFolderRef.getServerId().equals(_ve.getResourceInfo().getCachedServerId()) ||
						!rootFolderRef.getResourceId().equals(_ve.getResourceInfo().getResourceId()))
						back();
					else
						_dialog.hide();
				}
			}
		}

		private ViewEntry _ve;
		private ObjectId _id;
		private Vector _resourceInfos = null;
		private Exception _xcp = null;
	}

	///////////////////////////////////////////////////////////////////////

	private void disableComponents()
	{
		_placesViewBtn.setEnabled(false);
		_myViewBtn.setEnabled(false);
		_desktopBtn.setEnabled(false);
		_parentDirBtn.setEnabled(false);
		_navigator.setEnabled(false);
		_viewer.setEnabled(false);
	}

	private void enableComponents()
	{
		_placesViewBtn.setEnabled(true);
		_myViewBtn.setEnabled(true);
		_desktopBtn.setEnabled(true);
		_parentDirBtn.setEnabled(true);
		_navigator.setEnabled(true);
		_viewer.setEnabled(true);
	}

	///////////////////////////////////////////////////////////////////////

	private void showResioXcp(ResioXcp ex, String msg)
	{
		// Passes the caller's message and ResioXcpHelper's text for the exception to the option
		// pane, with the chooser's dialog as parent.
		CoreOptionPane.showMessage(_dialog, msg, ResioXcpHelper.getErrorMsg(ex), 1);
	}

	///////////////////////////////////////////////////////////////////////

	private class NavigatorModel extends DefaultComboBoxModel
	{
		/**
		 * Rebuilds the path for fe. A TopEntry starts a fresh path, where either places entry
		 * shows both. An entry already in the path keeps everything up to it. A new file system
		 * entry gets the desktop plus its ancestor chain. A new ViewEntry is rebuilt from server
		 * data. The listener stays muted so these model edits don't navigate again.
		 */
		public void go(FolderEntry fe)
		{
			_navigatorListener.setEnabled(false);
			_dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			int index = getIndexOf(fe);
			if (fe instanceof TopEntry)
			{
				removeAllElements();
				TopEntry te = (TopEntry) fe;

				if (te.getType() == 3) { // all places
					addElement(_myPlacesEntry);
					addElement(fe);
				}
				else if (te.getType() == 2) { // my places
					addElement(fe);
					addElement(_allPlacesEntry);
				} else {
					addElement(fe);
				} 
			}
			else if (index > -1)
			{
				// if item is already there,
				// we need to remove everything
				// below the selected one
				
				int i = index+1;
				// i only moves past TopEntries, because removing an element shifts the next one
				// into slot i. Example: going to "C:" in [Desktop, C:, Docs, Work] removes Docs
				// and then Work.
				while (i < getSize())
				{
					if (!(getElementAt(i) instanceof TopEntry))
						removeElementAt(i);
					else
						i++;
				}
			}
			else if (fe instanceof FileSystemEntry)
			{
				FileSystemEntry fsefe = (FileSystemEntry) fe;

				removeAllElements();
				addElement(_desktopEntry);

				Vector fseDir = new Vector();
				// Collects fe and its parents, deepest first, until getParentDir returns null.
				// They are added in reverse so the path reads from root down. Entries that
				// FileSystemView reports as roots are flagged for sorting in the viewer.
				do {
					fseDir.addElement(fsefe);
				} while ((fsefe = (FileSystemEntry) FileSystemHierarchy.getParentDir(fsefe)) != null);
				for (int i = fseDir.size()-1; i >= 0; i--) {
					FileSystemEntry ancestor = (FileSystemEntry)fseDir.elementAt(i);
					if (_fsw.isRoot(ancestor.getFileRepresentation()))
						ancestor._isRoot = true;
					addElement(ancestor);					
				}
			}
			else if (fe instanceof ViewEntry) {
				ResourceInfo ri = ((ViewEntry)fe).getResourceInfo();
				// The other go handles the cursor, listener and view itself, so this branch
				// returns at once.
				go(ri.getCachedServerId(), ri.getResourceId());
				return;
			}

			// The selection is made while the listener is muted; the listener is turned back on
			// before the view refills.
			setSelectedItem(fe);
			_navigatorListener.setEnabled(true);
			updateView(fe);
			
			_dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		/**
		 * Builds the path from the parent chain. A null server means the local server. If the
		 * configured root folder is in the chain, the path starts there; otherwise a top entry
		 * comes first. The target's entry is selected and updateView then selects resourceId
		 * inside it.
		 */
		public void go(ObjectId serverId, ObjectId resourceId)
		{
			_navigatorListener.setEnabled(false);
			_dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			FolderEntry selection = null;				

			if (serverId == null)
				serverId = _localRootResourceInfo.getCachedServerId();

			Vector parents = new Vector();
			// On failure, parents stays empty, so the path holds only the top entry.
			try {
				parents = getParentResourceInfos(serverId, resourceId);
			} catch (Exception ex) {
				if (ex instanceof ResioXcp)
					showResioXcp((ResioXcp) ex, _i18N.getString("getParentFoldersError"));
				else
					ex.printStackTrace();
			}
		
			// adjust for root
			int truncate = -1;
			if (_rootFolderRef != null)
			{
				for (int i = 0; i < parents.size(); i++)
					if ((parents.elementAt(i) instanceof ResourceInfo) &&
						((ResourceInfo) parents.elementAt(i)).getResourceId().equals(_rootFolderRef.getResourceId()))
					{
						truncate = i;
						break;
					}
			}
			
			// The listener is muted, so emptying the model here triggers no navigation.
			removeAllElements();
			int entryPos = 0;
			
			// insert implicit container, if needed
			if (truncate == -1)
			{
				// For another server, both places entries are shown. All places is selected when
				// the server is known and not preferred.
				if (serverId == null || serverId.equals(_localRootResourceInfo.getCachedServerId())) {
					addElement(_myCMapsEntry);
					selection = _myCMapsEntry;
					entryPos = 1;
				} else {
					addElement(_myPlacesEntry);
					addElement(_allPlacesEntry);
					ServerInfo si = ServerList.getServerList().getServerInfo(serverId);
					if (si != null && !si.isPreferred()) {
						selection = _allPlacesEntry;
						entryPos = 2;
					} else {
						selection = _myPlacesEntry;
						entryPos = 1;
					}
				}
				truncate = parents.size()-1;
			}
			
			// Each entry is inserted at the same position, so later, higher entries end up above
			// earlier ones. Example, local server, parents [R, F]: [MyCMaps] becomes [MyCMaps, R]
			// and then [MyCMaps, F, R], with R selected.
			for (int i = 0; i <= truncate; i++)
			{
				Object o = parents.elementAt(i);
				
				// instantiate a new ViewEntry
				ViewEntry viewEntry = null;
				if (o instanceof PlaceInfo) {
						PlaceInfo pi = (PlaceInfo) o;
						viewEntry = new ViewEntry(pi);
				} else
					viewEntry = new ViewEntry((ResourceInfo) o);

				if (i == 0)
					selection = viewEntry;
				
				// insert at specified location
				insertElementAt(viewEntry, entryPos);
			}

			if (selection != null)
			{
				setSelectedItem(selection);
			}
			
			_navigatorListener.setEnabled(true);
			if (selection != null)
				updateView(selection, resourceId);

			_dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		
		/**
		 * Inserts fe right after the current selection, or at the end if nothing is selected. It
		 * then selects fe and lists its contents.
		 */
		public void goDown(FolderEntry fe)
		{
			_navigatorListener.setEnabled(false);
			_dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));			

			int position = getSize();
			Object selectedItem = getSelectedItem();
			if (selectedItem != null)
				position = getIndexOf(selectedItem)+1;
			
			insertElementAt(fe, position);
			setSelectedItem(fe);
			_navigatorListener.setEnabled(true);
			updateView(fe);

			_dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));			
		}
		
		public void setRootFolder(ObjectId serverId, ObjectId projectId, ObjectId folderId) {
			_rootFolderRef = new ResourceReference(serverId, projectId, folderId);
		}
		
		private nlk.base.ResourceReference _rootFolderRef = null;
	}

	/**
	 * Returns the entry's info, fetching it when missing, which happens for a place not yet
	 * contacted. The fetch runs under a progress dialog: the caller's, or one created here and
	 * disposed in finally. On failure, the error is shown and null is returned.
	 */
	public ResourceInfo getResourceInfo(ViewEntry ve, CoreProgressDialog pd)
	{
		ResourceInfo ri = ve.getResourceInfo();
		if (ri == null) {
			boolean showingDialog = false;
			
			// show a progress dialog of our own if none was passed in
			if (pd == null) {
				showingDialog = true;
				pd = new CoreProgressDialog(_i18N.getString("getPlaceInfoTitle"),
											_i18N.getString("getPlaceInfoText", new String[]{ve.getName()}),
											"",
											1,
											_dialog.getParentWnd(),
											true);
				pd.showDialog(0, true);
			} else {
				pd.updateLowerMessage(_i18N.getString("getPlaceInfoText", new String[]{ve.getName()}));
			}
			try {
				return getResourceInfo(ve);
			}
			catch (Exception x)
			{
				if (x instanceof ResioXcp) {
					showResioXcp((ResioXcp) x, _i18N.getString("getPlaceInfoError"));
				} else {
					x.printStackTrace();
				}
			}
			finally
			{
				if (showingDialog)
					pd.dispose();
			}
		}
		return ri;
	}
	
	/**
	 * Only a place may lack info. The fetched root folder info is stored on the entry, so later
	 * calls return it without fetching.
	 */
	public ResourceInfo getResourceInfo(ViewEntry ve) throws Exception
	{
		ResourceInfo ri = ve.getResourceInfo();
		if (ri == null) {
			if (!ve.isPlace())
				throw new IllegalArgumentException("ViewEntry is not a place, and RI is null!");
			PlaceInfo pi = getPlaceInfo(ve.getServerInfo(), "guest", "guest", null);
			ResourceInfo tmp = pi.getRootFolderInfo();
			ve.setResourceInfo(tmp);
			ri = tmp;
		}
		return ri;
	}
	
	///////////////////////////////////////////////////////////////////////

	// dynamically sorts viewer model whenever a new item gets added
	
	private class MyDefaultListModel extends DefaultListModel
	{
		/**
		 * Inserts each entry at its sorted place, comparing names with the locale Collator. File
		 * system roots come first, then folders, then files. Files are dropped in folder-only mode
		 * or when their MIME type doesn't match. Anything that is not a FolderEntry is silently
		 * ignored. Casts assume the list holds one entry kind at a time, which holds because
		 * updateView clears it between listings.
		 */
		public void addElement(Object obj)
		{
			boolean accepted = false;
			int pos = -1;
			if (obj instanceof FolderEntry)
			{
				if (obj instanceof FileSystemEntry)
				{
					FileSystemEntry x = (FileSystemEntry) obj;
					if (x._isRoot) {
						accepted = true;
						for (int i = 0; i < size(); i++)
						{
							FileSystemEntry y = ((FileSystemEntry) elementAt(i));
							// A root goes before the first non-root entry or the first root whose
							// name sorts after it.
							if (!y._isRoot ||
								_collator.compare(y.getName(), x.getName()) > 0)
							{
								pos = i;
								break;
							}
						}
					} else if (x.isDir())
					{
						accepted = true;
						for (int i = 0; i < size(); i++)
						{
							FileSystemEntry e = (FileSystemEntry) elementAt(i);
							// A folder goes before the first file or the first folder whose name
							// sorts after it.
							if (!e.isDir() ||
								_collator.compare(e.getName(), x.getName()) > 0)
							{
								pos = i;
								break;
							}
						}
					} else {
					/**********************************************************
						check that we should add entry, then continue on
					**********************************************************/
					
						if (_onlyShowFolders) {
							return;
						} else if (_mimeTypeFilter != null) {
							if (_isMajor) {
								// The filter is compared against the major type when _isMajor is
								// set, otherwise against the minor type.
								if (MIMETypeFileInfoMapper.getMIMEType(x.getFileRepresentation()).getMajorType().equals(_mimeTypeFilter))
									accepted = true;
							} else {
								if (MIMETypeFileInfoMapper.getMIMEType(x.getFileRepresentation()).getMinorType().equals(_mimeTypeFilter))
									accepted = true;
							}
						}else {
							accepted = true;
						}					
					
						for (int i = 0; i < size(); i++)
						{
							FileSystemEntry e = (FileSystemEntry) elementAt(i);
							// Files skip past all folders. Example: adding m.txt to [docs, a.txt,
							// z.txt] stops at z.txt, giving [docs, a.txt, m.txt, z.txt].
							if (!e.isDir() &&
								_collator.compare(e.getName(), x.getName()) > 0)
							{
								pos = i;
								break;
							}
						}
					}
				}
				else if (obj instanceof ViewEntry) {
					ViewEntry x = (ViewEntry) obj;
					
					if (x.isDir())
					{
						accepted = true;
						for (int i = 0; i < size(); i++)
						{
							ViewEntry e = (ViewEntry) elementAt(i);
							if (!e.isDir() ||
								_collator.compare(e.getName(), x.getName()) > 0)
							{
								pos = i;
								break;
							}
						}
					} else {
						/**********************************************************
							check that we should add entry, then continue on
						**********************************************************/
					
						if (_onlyShowFolders) {
							return;
						} else if (_mimeTypeFilter != null) {
							if (_isMajor) {
								if (x.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals(_mimeTypeFilter))
									accepted = true;
							} else {
								if (x.getResourceInfo().getResourceMIMETypeRef().getMinorType().equals(_mimeTypeFilter))
									accepted = true;
							}
						} else {
							accepted = true;
						}					
					
						for (int i = 0; i < size(); i++)
						{
							ViewEntry e = (ViewEntry) elementAt(i);
							if (!e.isDir() &&
								_collator.compare(e.getName(), x.getName()) > 0)
							{
								pos = i;
								break;
							}
						}
					}
				}
			}
			// -1 means no later element was found, so the entry is appended.
			if (pos < 0)
				pos = size();
			
			if (accepted)
				add(pos, obj);
		}
	}		

	///////////////////////////////////////////////////////////////////////

	private class MyListRenderer extends DefaultListCellRenderer
	{
		/**
		 * Captured once, so italic fonts set for alias rows never become the base for other rows.
		 */
		private Font _defaultFont = getFont();
		public MyListRenderer() { super(); }
		public Component getListCellRendererComponent(JList list,
													  Object value,
													  int index,
													  boolean isSelected,
													  boolean cellHasFocus)
		{
			FolderEntry fe = (FolderEntry) value;
			// The name is passed as the value so the default renderer shows text. Focus is forced
			// off, and the row is kept enabled so it does not grey out.
			super.getListCellRendererComponent(list, fe.getName(), index, isSelected, false);
			setIcon(fe.getIcon());
			setEnabled(true);
			
			// Entries whose MIME major type is "x-nlk-alias" are shown in italics.
			if (fe instanceof ViewEntry &&
				((ViewEntry) fe).getResourceInfo() != null &&
				((ViewEntry) fe).getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
			{
				// italicize!
				setFont(new Font(_defaultFont.getName(), Font.ITALIC, _defaultFont.getSize()));
			} else {
				setFont(_defaultFont);
			}
			
			return this;
		}
	}

	///////////////////////////////////////////////////////////////////////
	
	private class MyComboBoxRenderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list,
													  Object value,
													  int index,
													  boolean isSelected,
													  boolean cellHasFocus)
		{
			FolderEntry fe = (FolderEntry) value;
			super.getListCellRendererComponent(list, fe.getName(), index, isSelected, cellHasFocus);
			// Swing passes -1 for the closed combo box's display area, so that is treated like the
			// first row.
			if (index < 0)
				index = 0;
			// Top entries stay flush left; a path entry at index 3, for example, is indented 24
			// pixels.
			if (fe instanceof TopEntry)
				index = 0;
			// indent each level by 8 pixels
			setBorder(new EmptyBorder(0, 8*index, 0, 0));
			setIcon(fe.getIcon());
			setEnabled(true);
			Dimension d = getPreferredSize();
			// Keeps every row 18 pixels high whatever its icon or border.
			d.height = 18;
			setPreferredSize(d);
			return this;
		}
	}

	///////////////////////////////////////////////////////////////////////

	private class NavigatorListener implements ItemListener
	{
		public void setEnabled(boolean boo) { _enabled = boo; }
		public void itemStateChanged(ItemEvent ie) {
			// Only selections count. The flag is off while NavigatorModel changes the model
			// itself, so only user choices trigger navigation.
			if (_enabled && ie.getStateChange() == ItemEvent.SELECTED) {
				_navigatorModel.go((FolderEntry) ie.getItem());
			}		
		}

		private boolean _enabled = true;
	}
}
