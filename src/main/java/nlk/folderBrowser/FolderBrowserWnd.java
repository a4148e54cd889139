/*
 * Builds and runs a folder browser window in two layouts. buildViews makes a combined window: a
 * column of large or small rollover buttons switches between the my-view, places, favorites and
 * history panes, plus any tabs that addTab adds later. buildScrollPane, buildPlacesView, buildTab
 * and the table form of buildScrollPane each fill a single-view window with one pane and a trash
 * bar, some with a header. Four parallel Vectors hold each view's big button, small button,
 * framing panel and inner tree or table at index view - 1, and changeView swaps panels by that
 * index and posts a ChangedTabbedViewPaneEvt. In single-view tree windows a combo box lists the
 * ancestors of the tree's current root, and picking one re-roots the model, retitles the window
 * and trims the list. Nested renderers, editors and listeners paint nodes, check renames before
 * posting change events, turn drops on the trash button into delete events and add places through
 * a dialog.
 */
package nlk.folderBrowser;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.placeManager.PlaceInfo;
import nlk.placeManager.PlaceManagerMod;
import nlk.placeManager.gui.PrivatePlacePanel;
import nlk.placeManager.gui.PrivatePlacesProfilePanel;
import nlk.serverManager.ServerListManager;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * Module's windows class
 */
public class FolderBrowserWnd extends CoreWnd
{
    /**my views view type */
    public final static int MY_VIEW = 1;
    /**places view type*/
    public final static int PLACES_VIEW = 2;
    /**favorites view type*/
    public final static int FAVORITES_VIEW = 3;
    /**history view type*/
    public final static int HISTORY_VIEW = 4;
    /**other viewtype*/
    public final static int OTHER_VIEW = 5;

	/**
	 * The light background tint shared by view title bars, the selected rollover button, the
	 * history header border and the bottom trash bar, so that all of them match.
	 */
	private final static Color YELLOW_COLOR = new Color(225, 231, 237);

	/**
	 * The view currently shown. Values 1 to 4 (and tab numbers from addTab) index the parallel
	 * Vectors as view - 1, and OTHER_VIEW marks a window built by buildTab. MyRolloverButton
	 * declares its own _view field, which hides this one inside that class.
	 */
	private int _view = MY_VIEW;
    private CoreWnd _thisWnd;
	/**
	 * The tree or table the user is looking at. getComponentShowing returns it, and
	 * rootNodeChanged, showRootTree and the combo listeners cast it to JTree, so in tree windows
	 * it must hold a JTree whenever those run.
	 */
	private JComponent _componentShowing;
	private JTree _myViewTree = null;
	private JTree _myPlacesTree = null;
    private JTree _allPlacesTree = null;
    private JTree _favoritesTree = null;
    private I18N _i18N;
    private ImageIcon _myCMapsIcon;
    private ImageIcon _myCMapsIconGrey;
    private ImageIcon _placesIcon;
    private ImageIcon _placesIconGrey;
	/**
	 * Constraints object shared across buildViews and changeView. buildViews leaves it at gridx 1,
	 * gridy 0, fill BOTH, weights 1, and changeView reuses those values to place each newly shown
	 * panel. Reassigning its fields after buildViews would put later views in the wrong cell.
	 */
	private GridBagConstraints _gbc;
	private JPanel _myViewPanel;
	private JPanel _placesViewPanel;
	private JPanel _historyViewPanel;
	private JPanel _favoritesViewPanel;
	/**
	 * Grid for the combined window: the button column sits at gridx 0 and the current view panel
	 * at gridx 1, with exactly one of each present at a time.
	 */
	private JPanel _panel;
    /**
     * These icons are static and are loaded once by the first window constructed, after which
     * every later FolderBrowserWnd shares them.
     */
    private static ImageIcon _myViewIcon = null;
    private static ImageIcon _myViewBtnIcon = null;
    private static ImageIcon _placesViewIcon = null;
    private static ImageIcon _placesViewBtnIcon = null;
    private static ImageIcon _myViewBtnGreyIcon = null;
    private static ImageIcon _placesViewBtnGreyIcon = null;
    private static ImageIcon _smallPlacesViewBtnIcon = null;
    private static ImageIcon _smallMyViewBtnIcon = null;
    private static ImageIcon _trashIcon = null;
    private static ImageIcon _trashRolloverIcon = null;
    private static ImageIcon _upIcon = null;
    private static ImageIcon _upRolloverIcon = null;
    private static ImageIcon _upPressedIcon = null;
    private static ImageIcon _historyViewBtnIcon = null;
    private static ImageIcon _smallHistoryViewBtnIcon = null;
    private static ImageIcon _historyViewIcon = null;
    private static ImageIcon _favoritesViewBtnIcon = null;
    private static ImageIcon _smallFavoritesViewBtnIcon = null;
    private static ImageIcon _favoritesViewIcon = null;
    private static ImageIcon _upPlaceIcon = null;
    private static ImageIcon _haventTriedPlaceIcon = null;
    private static ImageIcon _downPlaceIcon = null;
    private static ImageIcon _myPlacesIcon = null;

    private MyRolloverButton _myViewBtn;
	private MyRolloverButton _placesViewBtn;
    private MyRolloverButton _bigMyViewBtn;
    private MyRolloverButton _bigPlacesViewBtn;
	private MyRolloverButton _smallMyViewBtn;
	private MyRolloverButton _smallPlacesViewBtn;
	private MyRolloverButton _historyViewBtn;
	private MyRolloverButton _smallHistoryViewBtn;
	private MyRolloverButton _bigHistoryViewBtn;
	private MyRolloverButton _smallFavoritesViewBtn;
	private MyRolloverButton _bigFavoritesViewBtn;
	private MyRolloverButton _favoritesViewBtn;

    private JTable _historyTable;
    private JPanel _smallBtnPanel;
    private JPanel _bigBtnPanel;
    /**
     * Whichever of _smallBtnPanel or _bigBtnPanel is currently inside _panel. It is removed by
     * reference before the other is added, so it must always point at the panel that is really
     * there.
     */
    private JPanel _btnPanel;
    private JButton _trashBtn;
    /**
     * Combo listing the current root of the shown tree and its ancestors. Only the single-view
     * builders create it. Items are ViewNodes compared by identity, and after a selection is
     * handled the selected entry is normally the last tree node in the list.
     */
    private JComboBox _parentNodeBox;
    private JButton _upBtn;
    /**
     * Two fixed entries shared by all windows and created once in the constructor. They stand for
     * the top of the my-places and all-places trees in the combo box, and the trimming loops never
     * remove them.
     */
    private static ViewNode _rootNodeMyPlaces;
    private static ViewNode _rootNodeAllPlaces;
    /**
     * Set only by buildViews. showRootTree skips its title and combo-box bookkeeping when this is
     * true, because the combined window has no _parentNodeBox.
     */
    private boolean _mainViews;
    private JScrollPane _placesPane;
    private JButton _addPlaceBtn;
    private JButton _removePlaceBtn;
    /**
     * Blank label given the same preferred size as the button it replaces, so the header keeps its
     * width when that button is hidden.
     */
    private JLabel _emptyLabel;
    private JButton _clearHistoryBtn;
    private static final String WND_TYPE = "FolderBrowserWnd";


    /**
     * Creates an empty window with a BorderLayout content pane. The content is added later by
     * exactly one of the build methods.
     */
    public FolderBrowserWnd(Core core)
	{
        super(core);
        _thisWnd = this;
        _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserWnd");
        // The first icon doubles as the "already loaded" flag, so the whole batch below, including
        // the two shared root nodes, is loaded only once. A failed load prints the stack trace and
        // leaves the remaining statics as they were.
        if (_placesViewBtnIcon == null)
        {
            try
            {
                _placesViewBtnIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "placesViewBtn.gif");
                _myViewBtnIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "myViewBtn.gif");
                _myViewBtnGreyIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "myViewBtnGrey.gif");
                _placesViewBtnGreyIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "placesViewBtnGrey.gif");
                _placesViewIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "placesView.gif");
                _myViewIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "myView.gif");
                _smallPlacesViewBtnIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "smallPlacesViewBtn.gif");
                _smallMyViewBtnIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "smallMyViewBtn.gif");
                _trashIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "trash.gif");
                _trashRolloverIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "trashRollover.gif");
                _upIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "parent.gif");
                _upRolloverIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "parent_rollover.gif");
                _upPressedIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "parent_pressed.gif");
                _historyViewBtnIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "historyBtn.gif");
                _smallHistoryViewBtnIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "smallHistoryBtn.gif");
                _historyViewIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "historyView.gif");
                _favoritesViewBtnIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "favoritesBtn.gif");
                _smallFavoritesViewBtnIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "smallFavoritesBtn.gif");
                _favoritesViewIcon =
                        ImageLoader.getImageAsImageIcon(_thisWnd, "favoritesView.gif");
                _upPlaceIcon = ImageLoader.getImageAsImageIcon(this, "up_place.gif");
                _haventTriedPlaceIcon = ImageLoader.getImageAsImageIcon(this, "havent_tried_place.gif");
                _downPlaceIcon = ImageLoader.getImageAsImageIcon(this, "down_place.gif");
                _myPlacesIcon = ImageLoader.getImageAsImageIcon(this, "myPlaces.gif");
                // The shared root nodes carry the localized "allPlaces" and "myPlaces" labels and
                // icons that the combo box and the title logic show for the top of each places
                // tree.
                _rootNodeAllPlaces = new ViewNode(_placesViewIcon, _i18N.getString("allPlaces"));
                _rootNodeMyPlaces = new ViewNode(_myPlacesIcon, _i18N.getString("myPlaces"));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // initialize window:
        getContentPane().setLayout(new BorderLayout());
    }

    public void setDefaultCloseOperation(int operation)
	{
        super.setDefaultCloseOperation(operation);
	}

    /**
     * Four parallel Vectors filled in the same order: my view, places, favorites, history, then
     * any addTab tabs. For view number v, element v - 1 of each holds that view's big button,
     * small button, framing panel and the tree or table inside it.
     */
    private Vector _bigButtons = new Vector();
    private Vector _smallButtons = new Vector();
    private Vector _displayComponents = new Vector();
    private Vector _actualComponents = new Vector();

    /**
     * Constructs all 4 views
     * @param myViewTree the my cmaps tree
     * @param myPlacesTree the my places tree
     * @param allPlacesTree the places view tree
     * @param historyTable the history view table
     * @param favoritesTree the favorites tree
     */
    public void buildViews
        (JTree myViewTree, JTree myPlacesTree,
         JTree allPlacesTree, JTable historyTable, JTree favoritesTree)
	{
        // Marks this as the combined layout, so that showRootTree leaves _parentNodeBox alone;
        // that combo box is never created here.
        _mainViews = true;
        _myViewTree = myViewTree;
        _myPlacesTree = myPlacesTree;
        _allPlacesTree = allPlacesTree;
        _historyTable = historyTable;
        _favoritesTree = favoritesTree;
        // Every tree gets the same selection mode, renderer and editor set-up. FBTree instances
        // get the view-node renderer and editor, and all others get the favorites ones.
        initTree(_myViewTree);
        initTree(_myPlacesTree);
        initTree(_allPlacesTree);
        initTree(_favoritesTree);
        // My view is the view shown first, which matches _view's initial MY_VIEW and the first
        // buttons being selected below.
        _componentShowing = _myViewTree;

        // Insertion order fixes the index rule: MY_VIEW 1 is index 0, PLACES_VIEW 2 is index 1,
        // FAVORITES_VIEW 3 is index 2 and HISTORY_VIEW 4 is index 3. showRootTree later replaces
        // index 1 with whichever places tree is displayed.
        _actualComponents.add(_myViewTree);
        _actualComponents.add(_myPlacesTree);
        _actualComponents.add(_favoritesTree);
        _actualComponents.add(_historyTable);

		// Big buttons show an icon plus one or two text rows. The favorites and history buttons
		// pass "" as the second label, which still adds an empty third row.
		_bigButtons.add(new MyRolloverButton (_i18N.getString("myViewBtnTxt1"),
		                                      _i18N.getString("myViewBtnTxt2"),
		                                      _myViewBtnGreyIcon, _myViewBtnIcon,
                                              MY_VIEW));
		_bigButtons.add(new MyRolloverButton(_i18N.getString("placesViewBtnTxt1"),
		                                     _i18N.getString("placesViewBtnTxt2"),
		                                     _placesViewBtnGreyIcon, _placesViewBtnIcon,
                                             PLACES_VIEW));
		_bigButtons.add(new MyRolloverButton(_i18N.getString("favoritesViewBtnTxt"),
		                                     "", _favoritesViewBtnIcon, _favoritesViewBtnIcon,
                                             FAVORITES_VIEW));
		_bigButtons.add(new MyRolloverButton(_i18N.getString("historyViewBtnTxt"),
		                                     "", _historyViewBtnIcon, _historyViewBtnIcon,
                                             HISTORY_VIEW));

        // Small buttons are icon only, because the constructor skips both label rows for null
        // labels, so the view name goes into the tooltip instead.
        MyRolloverButton smallMyView =
				new MyRolloverButton(_smallMyViewBtnIcon,
				                     _smallMyViewBtnIcon, MY_VIEW);
		smallMyView.setToolTipText(_i18N.getString("myViewTxt"));
        _smallButtons.add(smallMyView);
        MyRolloverButton smallPlacesView =
				new MyRolloverButton(_smallPlacesViewBtnIcon,
				                     _smallPlacesViewBtnIcon, PLACES_VIEW);
		smallPlacesView.setToolTipText(_i18N.getString("placesViewTxt"));
        _smallButtons.add(smallPlacesView);
        MyRolloverButton smallFavoritesView =
				new MyRolloverButton(_smallFavoritesViewBtnIcon,
				                     _smallFavoritesViewBtnIcon, FAVORITES_VIEW);
		smallFavoritesView.setToolTipText(_i18N.getString("favoritesViewTxt"));
        _smallButtons.add(smallFavoritesView);
        MyRolloverButton smallHistoryView =
				new MyRolloverButton(_smallHistoryViewBtnIcon,
				                     _smallHistoryViewBtnIcon, HISTORY_VIEW);
		smallHistoryView.setToolTipText(_i18N.getString("historyViewTxt"));
        _smallButtons.add(smallHistoryView);

        // Both panels are built now so the icons-only checkbox can swap between them instantly.
        // createBtnPanel squares every button in a panel to that panel's largest dimension.
        _smallBtnPanel = createBtnPanel(_smallButtons);
        _bigBtnPanel = createBtnPanel(_bigButtons);

        ((MyRolloverButton) _bigButtons.elementAt(0)).setSelected(true);
        ((MyRolloverButton) _smallButtons.elementAt(0)).setSelected(true);

        // The checkbox starts unchecked, so the big panel is the one placed in _panel below.
        _btnPanel = _bigBtnPanel;
		_panel = new JPanel(new GridBagLayout());
        _gbc = new GridBagConstraints();
        
		JLabel myViewTab = new JLabel(_i18N.getString("myViewTxt"));
        // Besides building the header, this creates _addPlaceBtn and _removePlaceBtn, which the
        // icons-only listener added by addIconsOnlyBar later changes. It must therefore run before
        // addIconsOnlyBar.
        JPanel placesViewTab = buildMainPlacesViewHeader();
        placesViewTab.setBackground(YELLOW_COLOR);
        placesViewTab.setOpaque(true);
        JLabel favoritesViewTab = new JLabel(_i18N.getString("favoritesViewTxt"));
        myViewTab.setBackground(YELLOW_COLOR);
        favoritesViewTab.setBackground(YELLOW_COLOR);
        MatteBorder tabBorder = new MatteBorder(3, 3, 3, 3, YELLOW_COLOR);
        myViewTab.setBorder(tabBorder);
        favoritesViewTab.setBorder(tabBorder);
        myViewTab.setOpaque(true);
        favoritesViewTab.setOpaque(true);
        myViewTab.setIcon(_myViewIcon);
        favoritesViewTab.setIcon(_favoritesViewIcon);
        // Each tree sits in a borderless scroll pane. The places pane is kept in a field because
        // showRootTree swaps its viewport between the my-places and all-places trees.
        JScrollPane myCMapsPane = new JScrollPane(myViewTree);
		myCMapsPane.setBorder(null);
        myCMapsPane.setViewportBorder(null);
        _placesPane = new JScrollPane();
        _placesPane.setBorder(null);
        _placesPane.setViewportBorder(null);
        _placesPane.getViewport().setView(_myPlacesTree);
        JScrollPane favoritesPane = new JScrollPane(favoritesTree);
		favoritesPane.setBorder(null);
        favoritesPane.setViewportBorder(null);
        _myViewPanel = new JPanel(new GridBagLayout());
		_placesViewPanel = new JPanel(new GridBagLayout());
        _favoritesViewPanel = new JPanel(new GridBagLayout());
		_myViewPanel.setBorder(new LineBorder(Color.WHITE));
		_placesViewPanel.setBorder(new LineBorder(Color.WHITE));
        _favoritesViewPanel.setBorder(new LineBorder(Color.WHITE));
		// Needs _historyTable, which was assigned above, and creates _clearHistoryBtn, which the
		// icons-only listener also uses.
		_historyViewPanel = buildHistoryViewPanel();
		// Same order as _actualComponents, so changeView can look up the framing panel with the
		// same view - 1 index.
		_displayComponents.add(_myViewPanel);
        _displayComponents.add(_placesViewPanel);
        _displayComponents.add(_favoritesViewPanel);
        _displayComponents.add(_historyViewPanel);
        // Row 0 of every view panel is its title strip: it stretches horizontally but never
        // vertically.
        _gbc.anchor = GridBagConstraints.NORTHWEST;
        _gbc.fill = GridBagConstraints.HORIZONTAL;
		_gbc.gridx = 0;
		_gbc.gridy = 0;
		_gbc.weightx = 1;
        _gbc.insets = new Insets(0,0,0,0);
        _myViewPanel.add(myViewTab, _gbc);
		_placesViewPanel.add(placesViewTab, _gbc);
        _favoritesViewPanel.add(favoritesViewTab, _gbc);
        
        // Row 1 holds the scroll pane and takes all extra space in both directions.
        _gbc.gridy = 1;
        _gbc.fill = GridBagConstraints.BOTH;
		_gbc.weighty = 1;
        _gbc.insets = new Insets(0,0,0,0);
        _myViewPanel.add(myCMapsPane, _gbc);
		_placesViewPanel.add(_placesPane, _gbc);
        _favoritesViewPanel.add(favoritesPane, _gbc);

		// A throwaway JTable supplies the default table background, so the places panel matches
		// the history table behind its rows.
		JTable temp = new JTable();
        _placesViewPanel.setBackground(temp.getBackground());

        // Button column: fixed size, pinned to the top-left.
        _gbc.anchor = GridBagConstraints.NORTHWEST;
        _gbc.gridx = 0;
		_gbc.gridy = 0;
        _gbc.fill = GridBagConstraints.NONE;
		_gbc.weightx = 0;
        _gbc.weighty = 0;
        _gbc.insets = new Insets(0,0,0,0);
        _panel.add(_bigBtnPanel, _gbc);
        
        // View column. These are the last values written to _gbc, and changeView depends on them
        // still being in place.
        _gbc.gridx = 1;
		_gbc.gridy = 0;
        _gbc.fill = GridBagConstraints.BOTH;
		_gbc.weightx = 1;
        _gbc.weighty = 1;
        _gbc.insets = new Insets(0,0,0,0);
        _panel.add(_myViewPanel, _gbc);
        getContentPane().add(_panel, BorderLayout.CENTER);
        // Called last because its checkbox listener touches _addPlaceBtn, _removePlaceBtn and
        // _clearHistoryBtn, all of which must already exist.
        addIconsOnlyBar();
	}

	/**
	 * A scroll pane that stays borderless: the constructor clears the border through super, and
	 * the override below ignores any later setBorder call.
	 */
	public static class NoBorderScrollPane extends JScrollPane
	{
        public NoBorderScrollPane(Component comp)
		{
			super(comp);
            super.setBorder(null);
		}

		public void setBorder(Border border)
		{
		}
    }


    /**
     * Created only by addIconsOnlyBar, so it is null in single-view windows. setIconsOnly checks
     * for that, but getIconsOnly and addTab assume buildViews has run.
     */
    protected JCheckBox _iconsOnlyBox;

    // create buttons and action listeners for places tree
    private JPanel buildMyPlacesButtons()
    {
        // Each call creates new buttons and overwrites the fields, so the field always refers to
        // the button from the most recent call.
        _addPlaceBtn = new JButton(_i18N.getString("addPlace"));
        _removePlaceBtn = new JButton(_i18N.getString("removePlace"));
        Color back = new JTree().getBackground();
        _addPlaceBtn.setBackground(null);
        _addPlaceBtn.setBorder(new EmptyBorder(3,3,3,3));
        _removePlaceBtn.setBackground(back);

        // Opens the place-picker dialog and, only when it returns OK_SELECTED, marks every chosen
        // server as preferred through the place manager. Cancel or closing the dialog leaves the
        // preferences unchanged.
        _addPlaceBtn.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        MyPlacesDlg dlg = new MyPlacesDlg(FolderBrowserWnd.this);
                        dlg.centerOnCoreWnd();
                        int select = dlg.showDlg();
                        if (select == MyPlacesDlg.OK_SELECTED)
                        {
                            Vector servers = dlg.getSelectedPlaces();
                            for (Iterator it = servers.iterator(); it.hasNext(); )
                            {
                                ServerInfo info = (ServerInfo)it.next();
                                PlaceManagerMod.getPlaceManager()
                                    .setPreferred(info.getServerId(), true);
                            }
                        }
                    }
                });

        // Clears the preferred flag for each selected place in the my-places tree. No selection
        // returns at once, and selected nodes that are not PlaceNodes are skipped.
        _removePlaceBtn.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        TreePath[] paths = _myPlacesTree.getSelectionPaths();
                        if (paths == null)
                        {
                            return;
                        }
                        for (int i = 0; i < paths.length; i++)
                        {
                            Object pathComp = paths[i].getLastPathComponent();
                            if (pathComp instanceof PlaceNode)
                            {
                                PlaceNode node = (PlaceNode)pathComp;
                                PlaceManagerMod.getPlaceManager()
                                    .setPreferred(node.getServerInfo().getServerId(), false);
                            }
                        }
                    }
                });

        // If the icon cannot be loaded, the error is printed and the button still works with its
        // text label.
        try
        {
            _addPlaceBtn.setIcon(ImageLoader.getImageAsImageIcon(this, "addPlaceIcon.gif"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Rollover is enabled but the border and fill are turned off, so the button looks like a
        // flat icon link in the header.
        _addPlaceBtn.setRolloverEnabled(true);
        _addPlaceBtn.setMargin(new Insets(0, 0, 0, 0));
        _addPlaceBtn.setBorderPainted(false);
        _addPlaceBtn.setContentAreaFilled(false);

        // Callers use the field buttons directly, placing _addPlaceBtn in their own layout, so the
        // returned panel is not needed to reach them.
        JPanel panel = new JPanel();
        panel.add(_addPlaceBtn);
        panel.add(_removePlaceBtn);
        panel.setOpaque(false);
        return panel;
    }

    /**
     * build history panel
     * @return the panel
     */
	private JPanel buildHistoryViewPanel()
	{
        // Requires _historyTable to be set and its model to be a
        // FolderBrowserMod.HistoryTableModel; the cast below and the clear-button listener both
        // throw ClassCastException otherwise.
        _historyTable.setShowGrid(false);
        _historyTable.getTableHeader().setDefaultRenderer
			(new HistoryTableHeaderRenderer());
        FolderBrowserMod.HistoryTableModel model =
            (FolderBrowserMod.HistoryTableModel) _historyTable.getModel();

        // 18-pixel scroll steps in both directions. The viewport takes the table's background so
        // the area below the last row blends with the rows.
        JScrollPane scrollPane = new NoBorderScrollPane(_historyTable);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(18);
        scrollPane.getVerticalScrollBar().setUnitIncrement(18);
        scrollPane.getViewport().setBackground(_historyTable.getBackground());

        JLabel temp = new JLabel(_i18N.getString("historyViewTxt"));
        temp.setBackground(YELLOW_COLOR);
        temp.setBorder(new MatteBorder(3, 3, 3, 3, YELLOW_COLOR));
        temp.setOpaque(true);
        temp.setIcon(_historyViewIcon);
        // The button starts with text. The history buildScrollPane and the icons-only toggle later
        // blank the text and move it into the tooltip.
        _clearHistoryBtn = new JButton(_i18N.getString("clearHistory"));

        try
        {
            _clearHistoryBtn
                .setIcon(ImageLoader.getImageAsImageIcon(this, "clearHistory.gif"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        _clearHistoryBtn.setRolloverEnabled(true);
        _clearHistoryBtn.setMargin(new Insets(0, 0, 0, 0));
        _clearHistoryBtn.setBorderPainted(false);
        _clearHistoryBtn.setContentAreaFilled(false);

        _clearHistoryBtn.setBorder(new EmptyBorder(3,3,3,3));

        // Asks the table model to empty its history list; the table refreshes from whatever events
        // that model fires.
        _clearHistoryBtn.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        ((FolderBrowserMod.HistoryTableModel)_historyTable.getModel()).clearHistoryList();
                    }
                });

        // Title strip: the label stretches to fill the row while the clear button keeps its own
        // size at the east edge.
        JPanel combPanel = new JPanel(new GridBagLayout());
        JPanel histPanel = new JPanel(new GridBagLayout());
        combPanel.setBackground(YELLOW_COLOR);
        combPanel.setOpaque(true);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
		gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        combPanel.add(temp, gbc);

        gbc.gridx = 1;
		gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        combPanel.add(_clearHistoryBtn, gbc);

        // The outer panel stacks the title strip over the scroll pane, the same two-row pattern
        // used for the other views.
        histPanel.setBorder(new LineBorder(Color.WHITE));
        gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.gridx = 0;
        gbc.insets = new Insets(0,0,0,0);
        histPanel.add(combPanel, gbc);
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        histPanel.add(scrollPane, gbc);

        return histPanel;
    }

    private class TestFBTab implements FolderBrowserTab
    {
        private JButton _testBtn = new JButton("Test");

        public TestFBTab()
        {
        }

        public Icon getBigIcon()
        {
            return _historyViewBtnIcon;
        }

        public JComponent getDisplayComponent()
        {
            return _historyTable;
        }

        public String getIconLabel()
        {
            return "TestTab";
        }

        public Icon getSmallIcon()
        {
            return _smallHistoryViewBtnIcon;
        }

        public String getTitle()
        {
            return "TestTabTitle";
        }

        public Icon getTitleIcon()
        {
            return _historyViewIcon;
        }

        public JComponent getTitlebarComponent()
        {
            return _testBtn;
        }

        public int getTitlebarComponentAnchor()
        {
            return 0;
        }

        public void tabSelectionChanged(boolean isBeingSelected)
        {
        }
    }

    /**
     * switch displayed view to view
     * @param view one of the constants MY_VIEW, PLACES_VIEW, FAVORITES_VIEW, HISTORY_VIEW
     */
	public void changeView(int view)
	{
        // Reselecting the current view does nothing, which avoids removing and re-adding the same
        // panel and posting a redundant change event.
        if (view == _view)
        {
            return;
        }
        ((MyRolloverButton) _smallButtons.elementAt(_view - 1)).setSelected(false);
        ((MyRolloverButton) _bigButtons.elementAt(_view - 1)).setSelected(false);

		// Example: going from MY_VIEW (1) to HISTORY_VIEW (4) deselects the buttons at index 0,
		// removes the panel at index 0, then selects the buttons and adds the panel at index 3.
		_panel.remove((JComponent) _displayComponents.elementAt(_view-1));

        ((MyRolloverButton) _smallButtons.elementAt(view - 1)).setSelected(true);
        ((MyRolloverButton) _bigButtons.elementAt(view - 1)).setSelected(true);
		// The panel goes back into the view cell because _gbc still holds the gridx 1, fill BOTH
		// values left by buildViews.
		JComponent temp = (JComponent) _displayComponents.elementAt(view - 1);
		_panel.add(temp, _gbc);
		_panel.revalidate();
		_panel.repaint();
		// _view must be updated before _componentShowing is looked up, because both use the same
		// view - 1 index.
		_view = view;
		_componentShowing = (JComponent) _actualComponents.elementAt(_view - 1);

        // notify that the view changed:
        ChangedTabbedViewPaneEvt wndEvt = new ChangedTabbedViewPaneEvt(_thisWnd);
        // Posted after the swap, so listeners querying getComponentShowing see the new view's tree
        // or table.
        _core.postWndEvt(_thisWnd, wndEvt);
	}

    // when the root node changes, have to change the "current view" label
    private void rootNodeChanged()
    {
        // Assumes the shown component is a JTree with a DefaultTreeModel. When the combo box ends
        // with the current root, that last entry is replaced by the model's current root;
        // otherwise the box is repainted to show the new label. The title and icon follow it.
        ViewNode rootNode =
            (ViewNode)((DefaultTreeModel)((JTree)_componentShowing).getModel())
                .getRoot();
        setTitle(getTitleForNode(rootNode));
        setIcon(rootNode.getIcon(true).getImage());
        if (_parentNodeBox.getItemAt(_parentNodeBox.getItemCount() - 1) == rootNode)
        {
            _parentNodeBox.removeItemAt(_parentNodeBox.getItemCount() - 1);
            _parentNodeBox.insertItemAt(rootNode, _parentNodeBox.getItemCount());
        }
        else
        {
            _parentNodeBox.repaint();
        }
    }    

    /**
     * constructs a single tab view
     * @param tab a single tab
     */
    public void buildTab(FolderBrowserTab tab)
    {
        // Single-tab window: the tab's component fills the center in a borderless scroll pane,
        // with the trash bar below and no header or button column.
        setTitle(tab.getTitle());
        _view = OTHER_VIEW;
        JScrollPane scrollPane = new JScrollPane(tab.getDisplayComponent());
        scrollPane.setBorder(null);
        scrollPane.setViewportBorder(null);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        JPanel trashPanel = createTrashPanel();
        getContentPane().add(trashPanel, BorderLayout.SOUTH);
        _componentShowing = tab.getDisplayComponent();
    }

    /**
     * add a tab
     * @param tab tab to add
     * @return the number of the tab
     */
    public int addTab(FolderBrowserTab tab)
    {
        // Tab numbers continue after the views already registered. Right after buildViews there
        // are 4 big buttons, so the first tab gets number 5 and its entries sit at index 4 in all
        // four Vectors.
        int tabNum = _bigButtons.size() + 1;
        _bigButtons.addElement(new MyRolloverButton(tab.getIconLabel(), "",
                                                    tab.getBigIcon(), tab.getBigIcon(),
                                                    tabNum));
        MyRolloverButton tempBtn =
            new MyRolloverButton(tab.getSmallIcon(), tab.getSmallIcon(), tabNum);
        tempBtn.setToolTipText(tab.getTitle());
        _smallButtons.addElement(tempBtn);
        // The raw component goes into _actualComponents now and its framed panel goes into
        // _displayComponents further down, keeping both at the same index.
        JComponent dispComponent = tab.getDisplayComponent();
        _actualComponents.add(dispComponent);

        // contruct the title panel:
        // put a JLabel containing the title label
        JLabel titleLabel = new JLabel(tab.getTitle());
        // The title strip mirrors the built-in views: an opaque tinted label with the tab's title
        // icon.
        titleLabel.setBackground(YELLOW_COLOR);
        titleLabel.setBorder(new MatteBorder(3, 3, 3, 3, YELLOW_COLOR));        
        titleLabel.setOpaque(true);
        titleLabel.setIcon(tab.getTitleIcon());

        JPanel titlePanel = new JPanel(new GridBagLayout());
        titlePanel.setBackground(YELLOW_COLOR);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
		gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        titlePanel.add(titleLabel, gbc);

        // The optional extra component sits to the right of the title without stretching.
        JComponent titlebarComponent = tab.getTitlebarComponent();
        if (titlebarComponent != null)
        {
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.anchor = tab.getTitlebarComponentAnchor();
            // GridBagConstraints anchor constants are all positive, so zero or a negative value
            // from the tab falls back to EAST.
            if (gbc.anchor <= 0)
            {
                // an invalid value, use default
                gbc.anchor = GridBagConstraints.EAST;
            }
            gbc.insets = new Insets(0,0,0,3);
            titlePanel.add(titlebarComponent, gbc);
        }
        
        // Same two-row frame as the built-in views: title strip on top, borderless scroll pane
        // filling the rest.
        NoBorderScrollPane sp = new NoBorderScrollPane(dispComponent);
        JPanel splitPanel = new JPanel(new GridBagLayout());
        splitPanel.setBorder(new LineBorder(Color.WHITE));
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets(0,0,0,0);
        splitPanel.add(titlePanel, gbc);
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        gbc.insets = new Insets(0,0,0,0);
        splitPanel.add(sp, gbc);
        _displayComponents.addElement(splitPanel);
        // Both button panels are rebuilt so the new button is included and every button is
        // re-squared to the new largest size.
        _bigBtnPanel = createBtnPanel(_bigButtons);
        _smallBtnPanel = createBtnPanel(_smallButtons);

        // only one can be in panel at a time!
        _panel.remove(_btnPanel);
        // The fresh constraints place the button column back in cell 0,0. The shared _gbc is left
        // untouched so changeView keeps working.
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
		gbc.gridy = 0;
        // The rebuilt panel matching the checkbox state is inserted. This reads _iconsOnlyBox,
        // which exists only after buildViews.
        if (_iconsOnlyBox.isSelected())
        {
            _panel.add(_smallBtnPanel, gbc);
            _btnPanel = _smallBtnPanel;
        }
        else
        {
            _panel.add(_bigBtnPanel, gbc);
            _btnPanel = _bigBtnPanel;
        }
        _panel.revalidate();
        _panel.repaint();

        // The returned number is the value to pass to changeView to show this tab.
        return tabNum;
    }

    /**
     * Header for the single-view places window. Together with buildPlacesView it sets up the
     * ancestor combo box, the add-place button and a placeholder label of the same size.
     */
    private JPanel buildPlacesViewHeader()
    {
        
        _parentNodeBox = new JComboBox();
        _parentNodeBox.setRenderer(new ParentNodeCellRenderer());
        // The box starts with the two fixed roots at indices 0 and 1. buildPlacesView inserts
        // ancestor nodes after one of them.
        _parentNodeBox.addItem(_rootNodeMyPlaces);
        _parentNodeBox.addItem(_rootNodeAllPlaces);
        // The minimum height is raised to the preferred height so the box does not collapse
        // vertically in a tight layout.
        Dimension d = _parentNodeBox.getMinimumSize();
        _parentNodeBox.setMinimumSize
            (new Dimension(d.width, _parentNodeBox.getPreferredSize().height));
        _parentNodeBox.addItemListener(new ItemListener()
                {
                    public void itemStateChanged(ItemEvent itemEvent)
                    {
                        JComboBox jcb = (JComboBox)itemEvent.getSource();
                        // Reads the current selection rather than the event's item. A selection
                        // change fires both a deselect and a select event, so this handler usually
                        // runs twice, and the second run has to be harmless.
                        ViewNode newRoot = (ViewNode)_parentNodeBox.getSelectedItem();
                        if (newRoot == null)
                        {
                            // nothing selected; leave everything as is
                            return;
                        }
                        JTree shownTree = (JTree)_componentShowing;
                        // Switching to all places shows the other tree and hides the add button.
                        // The same-size empty label takes its place so the header does not shift.
                        // _upBtn may still be null here, because buildPlacesView selects an item
                        // before calling initUpBtn.
                        if (newRoot == _rootNodeAllPlaces)
                        {
                            showRootTree(_allPlacesTree);                        
                            int w = _addPlaceBtn.getSize().width;
                            _emptyLabel.setVisible(true);
                            _addPlaceBtn.setVisible(false);
                            if (_upBtn != null)
                            {
                                _upBtn.setVisible(false);
                            }
                        }
                        else if (newRoot == _rootNodeMyPlaces)
                        {
                            // Back to my places: the add button returns and the placeholder hides.
                            // The up button hides because the tree is at its top.
                            showRootTree(_myPlacesTree);
                            _addPlaceBtn.setEnabled(true);
                            _emptyLabel.setVisible(false);
                            _addPlaceBtn.setVisible(true);
                            if (_upBtn != null)
                            {
                                _upBtn.setVisible(false);
                            }
                        }
                        else
                        {
                            
                            // change trees root and remove all items in
                            // combo box greater than newRoot
                            if (newRoot == shownTree.getModel().getRoot())
                            {
                                // ignore selection
                                return;
                            }
                            ((DefaultTreeModel)shownTree.getModel()).setRoot(newRoot);
                            // Title and icon follow the new root, for example "Alpha - Docs" when
                            // Docs lies under the place Alpha.
                            setTitle(getTitleForNode(newRoot));
                            setIcon(newRoot.getIcon(true).getImage());
                            // Entries after the selection are deeper nodes and are dropped,
                            // stopping at the first fixed root. Example: [MyPlaces, B, C,
                            // AllPlaces] with B chosen removes C, then stops at AllPlaces, leaving
                            // [MyPlaces, B, AllPlaces].
                            int spot = _parentNodeBox.getSelectedIndex() + 1;
                            Object root = null;
                            while (spot < _parentNodeBox.getItemCount())
                            {
                                root = _parentNodeBox.getItemAt(spot);
                                // never remove the original roots
                                if (root == _rootNodeMyPlaces
                                    || root == _rootNodeAllPlaces)
                                {
                                    return;
                                }
                                _parentNodeBox.removeItemAt(spot);
                            }
                        }
                    }
                });

        // The box stretches while the add button and the placeholder share the next cell at a
        // fixed width.
        JPanel boxPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
		gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets(0,0,0,0);
        boxPanel.add(_parentNodeBox, gbc);

        gbc.gridx = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
        // Called for its side effect of creating _addPlaceBtn and _removePlaceBtn; only the add
        // button is placed in this header.
        JPanel btnPanel = buildMyPlacesButtons();
        gbc.insets = new Insets(0,5,0,0);

        // In this header the add button is always icon only, with its label moved into the
        // tooltip.
        _addPlaceBtn.setText("");
        _addPlaceBtn.setToolTipText(_i18N.getString("addPlace"));
        boxPanel.add(_addPlaceBtn, gbc);
        // Placeholder sized like the add button and hidden at first; the combo listener shows it
        // whenever the add button is hidden.
        _emptyLabel = new JLabel("");
        _emptyLabel.setPreferredSize(_addPlaceBtn.getPreferredSize());
        _emptyLabel.setVisible(false);
        boxPanel.add(_emptyLabel, gbc);
        
        return boxPanel;
    }

    /**
     * Places title strip for the combined window: the view chooser on the left, a stretching
     * transparent spacer, and the add-place button pinned east.
     */
    private JPanel buildMainPlacesViewHeader()
    {
        // The chooser replaces the combo box used in single-view windows and switches trees by
        // calling showRootTree.
        PlacesViewChooser boxPanel = new PlacesViewChooser();
        JPanel h = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
		gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        h.add(boxPanel, gbc);
        
        gbc.gridx = 1;
        JPanel emp = new JPanel();
        emp.setOpaque(false);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
        h.add(emp, gbc);
        // Creates the add and remove buttons. Only _addPlaceBtn is laid out here, and the
        // icons-only listener later relabels it.
        JPanel btnPanel = buildMyPlacesButtons();
        gbc.gridx = 2;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
        gbc.insets = new Insets(0,5,0,0);
        h.add(_addPlaceBtn, gbc);

        h.setOpaque(false);
        return h;
    }

    // places view options            
    private class PlacesViewChooser extends JPanel implements ActionListener
    {
        /**
         * Two-item menu: index 0 is my places and index 1 is all places. actionPerformed relies on
         * this order when arming the current choice.
         */
        private JPopupMenu _popupMenu;
        private JLabel _placesLabel;
        
        /**
         * A label that shows the current places tree plus a drop-down arrow. Clicking either one
         * opens the popup that chooses between the two trees.
         */
        public PlacesViewChooser()
        {
            super(new GridBagLayout());
            setOpaque(false);
            _placesLabel = new JLabel(_i18N.getString("allPlaces"));
            _placesLabel.setIcon(_myPlacesIcon);
            _placesLabel.setOpaque(false);
            _placesLabel.setBackground(YELLOW_COLOR);
            MatteBorder b = new MatteBorder(3, 3, 3, 3, YELLOW_COLOR);
            _placesLabel.setBorder(b);
            // Measures the label with both texts and fixes its size to the wider one, so switching
            // trees never resizes the header. Example: 90 px for all places and 70 px for my
            // places pins the label at 90 px. With equal widths nothing is pinned.
            Dimension allPlacesDim = _placesLabel.getPreferredSize();
            _placesLabel.setText(_i18N.getString("myPlaces"));
            Dimension myPlacesDim = _placesLabel.getPreferredSize();
            if (allPlacesDim.width > myPlacesDim.width)
            {
                _placesLabel.setMinimumSize
                    (new Dimension(allPlacesDim.width, allPlacesDim.height));
                _placesLabel.setPreferredSize
                        (new Dimension(allPlacesDim.width, allPlacesDim.height));
            }
            else if (myPlacesDim.width > allPlacesDim.width)
            {
                _placesLabel.setMinimumSize
                    (new Dimension(myPlacesDim.width, myPlacesDim.height));
                _placesLabel.setPreferredSize
                        (new Dimension(myPlacesDim.width, myPlacesDim.height));
            }
            
            JButton dropDownButton = new JButton();
            // A plain label has no action events, so clicks are routed into actionPerformed as a
            // synthetic "showMenu" command.
            _placesLabel.addMouseListener(new MouseInputAdapter()
                    {
                        public void mouseClicked(MouseEvent evt)
                        {
                            PlacesViewChooser.this
                                .actionPerformed(new ActionEvent
                                                 (_placesLabel, 100,
                                                  "showMenu"));
                        }
                    });
            try
            {
                // If the arrow icon cannot be loaded, the error is printed and the button has no
                // icon.
                dropDownButton.setIcon
                    (ImageLoader.getImageAsImageIcon(_thisWnd, "down_arrow.gif"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            dropDownButton.setRolloverEnabled(true);
            dropDownButton.setMargin(new Insets(0, 0, 0, 0));
            dropDownButton.setBorderPainted(false);
            dropDownButton.setContentAreaFilled(false);
            dropDownButton.setActionCommand("showMenu");
            dropDownButton.addActionListener(this);

            _popupMenu = new JPopupMenu();
            JMenuItem myPlacesItem1 = new JMenuItem(_i18N.getString("myPlaces"),
                                                    _myPlacesIcon);
            myPlacesItem1.setActionCommand("myPlacesSelected");
            myPlacesItem1.addActionListener(this);
            JMenuItem allPlacesItem1 = new JMenuItem(_i18N.getString("allPlaces"),
                                                     _placesViewIcon);
            allPlacesItem1.setActionCommand("allPlacesSelected");
            allPlacesItem1.addActionListener(this);
            _popupMenu.add(myPlacesItem1);
            _popupMenu.add(allPlacesItem1);
            
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = 0;
            gbc.gridy = 0;
            add(_placesLabel, gbc);
            dropDownButton.setBorder(new EmptyBorder(2, 3, 0, 0));
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.gridx = 1;
            add(dropDownButton, gbc);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Opens the popup and arms the item for the tree now shown (index 0 when the my-places
            // tree is showing, index 1 otherwise), so the current choice is highlighted.
            if (evt.getActionCommand().equals("showMenu"))
            {
                _popupMenu.show
                    (this, getLocation().x, getLocation().y + getSize().height);
                if (_componentShowing == _myPlacesTree)
                {
                    MenuSelectionManager.defaultManager()
                        .setSelectedPath
                        (new MenuElement[]{_popupMenu,
                                           (JMenuItem)_popupMenu.getComponent(0)});
                }
                else
                {
                    MenuSelectionManager.defaultManager()
                        .setSelectedPath
                        (new MenuElement[]{_popupMenu,
                                           (JMenuItem)_popupMenu.getComponent(1)});
                }
            }
            else if (evt.getActionCommand().equals("myPlacesSelected"))
            {
                // Updates the label and icon, swaps in the my-places tree through showRootTree and
                // shows the add button, which only applies to my places.
                _placesLabel.setText(_i18N.getString("myPlaces"));
                _placesLabel.setIcon(_myPlacesIcon);
                showRootTree(_myPlacesTree);
                _addPlaceBtn.setVisible(true);
            }
            else if (evt.getActionCommand().equals("allPlacesSelected"))
            {
                // All places: the label changes, the tree swaps and the add button hides.
                _placesLabel.setText(_i18N.getString("allPlaces"));
                _placesLabel.setIcon(_placesViewIcon);
                showRootTree(_allPlacesTree);
                _addPlaceBtn.setVisible(false);
            }
        }        
    }

    // show newRoot:
    private void showRootTree(JTree newRoot)
    {
        // Either swaps in a different places tree, or resets the same tree to its top. If the same
        // tree is requested while it already shows its top node, the call returns early with no
        // event.
        JTree shownTree = (JTree)_componentShowing;
        boolean newTree = false;        
        if (shownTree == newRoot)
        {
            if (((ViewNode)shownTree.getModel().getRoot()).isRoot())
            {
                // already at the top--ignore selection
                return;
            }
        }
        else
        {
            // The scroll pane now shows the new tree. Its slot in _actualComponents is overwritten
            // in place, so changeView(PLACES_VIEW) keeps returning the visible tree. In
            // single-view windows the Vector is empty, indexOf gives -1 and the slot update is
            // skipped.
            _placesPane.getViewport().setView(newRoot);
            int loc = _actualComponents.indexOf(_componentShowing);
            if (loc >= 0)
            {
                _actualComponents.removeElementAt(loc);
                _actualComponents.insertElementAt(newRoot, loc);
            }
            shownTree = newRoot;
            _componentShowing = newRoot;
            newTree = true;
        }
        // A tree that was re-rooted to a subtree is reset to the node's getRoot(), so the user
        // always lands at the top of the newly chosen tree.
        ViewNode shownNode = (ViewNode)shownTree.getModel().getRoot();
        if (!shownNode.isRoot())
        {
            ViewNode root = (ViewNode)shownNode.getRoot();
            ((DefaultTreeModel)shownTree.getModel()).setRoot(root);
        }

        // Only single-view windows have the ancestor combo box and a window title tied to the tree
        // position, so only they need this reset.
        if (!_mainViews)
        {
            ViewNode parentNode;
            if (shownTree == _allPlacesTree)
            {
                parentNode = _rootNodeAllPlaces;
            }
            else
            {
                parentNode = _rootNodeMyPlaces;
            }
            // change header panel to display parent in newRoot
            setTitle(getTitleForNode(parentNode));
            setIcon(parentNode.getIcon(true).getImage());

            // Removes every tree node from the box and keeps only the two fixed roots. Example:
            // [MyPlaces, B, C, AllPlaces] becomes [MyPlaces, AllPlaces]. The index only advances
            // past entries that are kept.
            int index = 0;
            while (index < _parentNodeBox.getItemCount())
            {
                ViewNode root = (ViewNode)_parentNodeBox.getItemAt(index);
                if (root != _rootNodeMyPlaces && root != _rootNodeAllPlaces)
                {
                    _parentNodeBox.removeItemAt(index);
                }
                else
                {
                    index++;
                }
            }
        }
        
        // The event is posted only when the displayed tree object changed; a reset to the top of
        // the same tree posts nothing.
        if (newTree)
        {
            ChangedTabbedViewPaneEvt wndEvt = new ChangedTabbedViewPaneEvt(_thisWnd);
            _core.postWndEvt(_thisWnd, wndEvt);
        }
    }
    
    /**
     * Constructs the single scroll pane used by the places view.
     *
     * The variable <code>showMyPlaces</code> determines which
     * tree is shown here; both trees can be obtained by calling getTrees().
     *
     * @param myPlacesTree my place node tree
     * @param allPlacesTree all places node tree
     * @param showMyPlaces if true, show my places tree
     * @see #getTrees
     */
    public void buildPlacesView(JTree myPlacesTree, JTree allPlacesTree,
                                boolean showMyPlaces)
    {
        // Both trees are stored and initialized so either can be swapped in later, but only the
        // tree chosen by showMyPlaces is displayed now.
        _myPlacesTree = myPlacesTree;
        _allPlacesTree = allPlacesTree;

        initTree(_myPlacesTree);
        initTree(_allPlacesTree);

        JTree displayTree;
        DefaultTreeModel dtm;
        if (showMyPlaces)
        {
            displayTree = _myPlacesTree;
            dtm = (DefaultTreeModel)myPlacesTree.getModel();
        }
        else
        {
            displayTree = _allPlacesTree;
            dtm = (DefaultTreeModel)allPlacesTree.getModel();
        }

        // have to listen to changes in root node 
        dtm.addTreeModelListener(new RootNodeChangedListener(dtm));
        
        // Setting _view to PLACES_VIEW makes getTitleForNode prefix titles with the enclosing
        // place's label.
        _view = PLACES_VIEW;
        _componentShowing = displayTree;

        _placesPane = new JScrollPane();
        _placesPane.setBorder(null);
        _placesPane.setViewportBorder(null);
        _placesPane.getViewport().setView(displayTree);

        getContentPane().add(_placesPane, BorderLayout.CENTER);
        GridBagConstraints gbc = new GridBagConstraints();
        // Creates _parentNodeBox holding [MyPlaces, AllPlaces]. _componentShowing is already set
        // above because the box's listener reads it.
        JPanel headerPanel = buildPlacesViewHeader();
        // Ancestors are inserted just after the fixed root of their tree: index 1 puts them after
        // MyPlaces, and index 2 puts them after AllPlaces, at the end.
        int parentIndex = 0;
        if (showMyPlaces)
        {
            parentIndex = 1;
        }
        else
        {
            parentIndex = 2;
        }
        // insert parent to selectedNode in the
        // combomodel and select it, and set the title:
        ViewNode selectedNode = (ViewNode)displayTree.getModel().getRoot();
        // If the tree already shows its top node, the fixed root entry stands for it in the box
        // and in the title.
        ViewNode parentNode = selectedNode;
        if (parentNode.isRoot())
        {
            if (showMyPlaces)
            {
                parentNode = _rootNodeMyPlaces;
                parentIndex = 1;
            }
            else
            {
                parentNode = _rootNodeAllPlaces;
            }
        }
        // Inserting each ancestor at the same index puts parents before children. Example: root C
        // under B under the top node A, with showMyPlaces, inserts C then B at index 1, giving
        // [MyPlaces, B, C, AllPlaces]. A itself is represented by MyPlaces.
        ViewNode root = selectedNode;
        while (!root.isRoot())
        {
            _parentNodeBox.insertItemAt(root, parentIndex);
            root = (ViewNode)root.getParent();
        }
        // If this changes the selection, the box listener runs now, before initUpBtn, which is why
        // that listener checks _upBtn for null. It then finds the node already shown and returns.
        _parentNodeBox.setSelectedItem(parentNode);

        setTitle(getTitleForNode(parentNode));
        setIcon(parentNode.getIcon(true).getImage());

        initUpBtn();
        // Moves one entry up the box. Example: with [MyPlaces, B, C, AllPlaces] and C selected, it
        // selects B. With B selected, it selects MyPlaces, which resets the tree to its top. When
        // a fixed root is selected, nothing happens.
        _upBtn.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        Object root = _parentNodeBox.getSelectedItem();
                        // if one of the places roots is selected, do nothing
                        if (root == _rootNodeAllPlaces || root == _rootNodeMyPlaces)
                        {
                            return;
                        }
                        int loc = _parentNodeBox.getSelectedIndex() - 1;
                        if (loc >= 0)
                        {
                            _parentNodeBox.setSelectedIndex(loc);
                        }
                    }
                });
        
        JPanel outerPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        outerPanel.add(headerPanel, gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
        gbc.insets = new Insets(0,5,0,0);
        // The up button is only added when the view starts below the top. In that case the
        // add-place button is hidden, since adding places applies to the top of my places.
        if (!parentNode.isRoot())
        {        
            headerPanel.add(_upBtn, gbc);
            _addPlaceBtn.setVisible(false);
        }        

        outerPanel.setBorder(new EmptyBorder(0,0,5,0));
        getContentPane().add(outerPanel, BorderLayout.NORTH);
        JPanel trashPanel = createTrashPanel();
        getContentPane().add(trashPanel, BorderLayout.SOUTH);
    }

    /**
     * Flat icon-only up button. Each builder attaches its own action listener after calling this.
     */
    private void initUpBtn()
    {
        _upBtn = new JButton(_upIcon);
        _upBtn.setBorder(new EmptyBorder(3,3,3,3));
        _upBtn.setToolTipText(_i18N.getString("upToolTipText"));
        _upBtn.setRolloverEnabled(true);
        _upBtn.setMargin(new Insets(0, 0, 0, 0));
        _upBtn.setBorderPainted(false);
        _upBtn.setContentAreaFilled(false);

    }
    
    /**
     * Constructs the favorites or mycmaps tree, depending on the value of <code>view</code>.
     * @param tree the tree to show
     * @param view either MY_VIEW or FAVORITES_VIEW
     */
    public void buildScrollPane(JTree tree, int view)
    {
        // Single-view window for a my-view or favorites tree. The model gets a listener so
        // renaming the node currently used as root refreshes the title and the box.
        initTree(tree);
        DefaultTreeModel dtm = (DefaultTreeModel)tree.getModel();
        
        dtm.addTreeModelListener(new RootNodeChangedListener(dtm));
        
        // now assign tree to appropriate variable:
        if (view == MY_VIEW)
        {
            _myViewTree = tree;
        }
        else if (view == FAVORITES_VIEW)
        {
            _favoritesTree = tree;
        }
        else
        {
            // Only MY_VIEW and FAVORITES_VIEW are accepted. The tree is initialized and its
            // listener attached before this check, so a bad view still leaves those changes on the
            // tree.
            throw new IllegalArgumentException
                ("unexpected view: " + view);
        }
        // check type of tree: either FBTree or FavoritesTree
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setViewportBorder(null);
		GridBagConstraints gbc = new GridBagConstraints();
        // The content depends on the tree's class, not on view: an FBTree gets the ancestor
        // combo-box header, a FavoritesTree gets a fixed title strip.
        if (tree instanceof FBTree)
        {
            scrollPane.setBorder(new LineBorder(Color.WHITE));
            getContentPane().add(scrollPane, BorderLayout.CENTER);
            _parentNodeBox = new JComboBox();
            // set rendering of boxView; only draw items within a single tree
            // at a time
            _parentNodeBox.setRenderer(new ParentNodeCellRenderer());

            // Re-roots the tree at the chosen ancestor and drops the deeper entries after it. The
            // selected entry therefore stays last, which the up button and rootNodeChanged rely
            // on.
            _parentNodeBox.addItemListener(new ItemListener()
                    {
                        public void itemStateChanged(ItemEvent itemEvent)
                        {
                            ViewNode newRoot = (ViewNode)_parentNodeBox.getSelectedItem();
                            if (newRoot == null)
                            {
                                // nothing selected; leave everything as is
                                return;
                            }
                            // At the top there is no parent, so the up button is swapped for its
                            // same-size placeholder. Selecting a deeper entry does not bring the
                            // button back.
                            if (newRoot.isRoot())
                            {
                                _emptyLabel.setVisible(true);
                                _upBtn.setVisible(false);
                            }
                            // The root comparison makes the second event of a select/deselect pair
                            // a no-op for the model, title and icon.
                            JTree shownTree = (JTree)_componentShowing;
                            if (newRoot != shownTree.getModel().getRoot())
                            {
                                ((DefaultTreeModel)shownTree.getModel()).setRoot(newRoot);
                                setTitle(getTitleForNode(newRoot));
                                setIcon(newRoot.getIcon(true).getImage());
                            }
                            // remove all descendants of newRoot listed after it
                            int spot = _parentNodeBox.getSelectedIndex() + 1;
                            // Only descendants of the new root are removed, and the loop stops at
                            // the first entry that isn't one. Example: [A, B, C] with B selected
                            // removes C and leaves [A, B].
                            while (spot < _parentNodeBox.getItemCount())
                            {
                                if (newRoot.isNodeDescendant
                                    ((ViewNode)_parentNodeBox.getItemAt(spot)))
                                {
                                    _parentNodeBox.removeItemAt(spot);
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                    });
            // The title and icon come from the node the tree currently uses as its root.
            ViewNode myviewRoot = (ViewNode)tree.getModel().getRoot();
            ViewNode root = myviewRoot;
            boolean isRoot = false;
            if (root.isRoot())
            {
                isRoot = true;
            }

            setTitle(getTitleForNode(root));
            setIcon(root.getIcon(true).getImage());
            // Walks up to a null parent, inserting each node at index 0, so the list runs from the
            // top down to the current root. Example: C under B under A gives [A, B, C].
            while (root != null)
            {
                _parentNodeBox.insertItemAt(root, 0);
                root = (ViewNode)root.getParent();
            }
            initUpBtn();
            // Since the current root is always last, selecting count - 2 moves to its parent.
            // Example: [A, B, C] selects B. With a single entry the index is -1 and nothing
            // happens.
            _upBtn.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evt)
                        {
                            int newIndex = _parentNodeBox.getItemCount() - 2;
                            if (newIndex >= 0)
                            {
                                _parentNodeBox.setSelectedIndex(newIndex);
                            }
                        }
                    });
            
            JPanel boxPanel = new JPanel(new GridBagLayout());

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            gbc.insets = new Insets(0,0,0,0);
            boxPanel.add(_parentNodeBox, gbc);
            
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.insets = new Insets(0,5,0,0);
            // The placeholder is sized like the up button and both share a cell. At the top only
            // the placeholder shows; otherwise the up button is added and the placeholder hidden.
            _emptyLabel = new JLabel("");
            _emptyLabel.setPreferredSize(_upBtn.getPreferredSize());
            boxPanel.add(_emptyLabel, gbc);
            if (!isRoot)
            {
                boxPanel.add(_upBtn, gbc);
                _emptyLabel.setVisible(false);
            }
            boxPanel.setBorder(new EmptyBorder(0,0,5,0));
            getContentPane().add(boxPanel, BorderLayout.NORTH);
        }
        // favorites view chosen
        else if (tree instanceof FavoritesTree)
        {
            // Favorites has no navigation, so the window gets a fixed localized title and icon and
            // a tinted title strip above the tree.
            setTitle(_i18N.getString("favoritesViewTxt"));
            setIcon(_favoritesViewIcon.getImage());
            _favoritesTree = tree;
            JLabel favoritesViewTab = new JLabel(_i18N.getString("favoritesViewTxt"));
            favoritesViewTab.setBackground(YELLOW_COLOR);
            favoritesViewTab.setBorder(new MatteBorder(3, 3, 3, 3, YELLOW_COLOR));
            favoritesViewTab.setOpaque(true);
            favoritesViewTab.setIcon(_favoritesViewIcon);
            JPanel contPanel = new JPanel(new BorderLayout());
            contPanel.add(favoritesViewTab, BorderLayout.NORTH);
            scrollPane.setBorder(null);
            contPanel.add(scrollPane, BorderLayout.CENTER);
            contPanel.setBorder(new LineBorder(Color.WHITE));
            getContentPane().add(contPanel, BorderLayout.CENTER);
        }
        // Every single-view layout ends with the trash bar at the bottom.
        JPanel trashPanel = createTrashPanel();
        getContentPane().add(trashPanel, BorderLayout.SOUTH);
        _componentShowing = tree;
    }

    /**
     * Single-view history window. The clear button is shown icon only, with its text moved into
     * the tooltip.
     */
    public void buildScrollPane(JTable historyTable)
    {
        setTitle(_i18N.getString("historyTitle"));
        _view = HISTORY_VIEW;
        _historyTable = historyTable;
        _historyViewPanel = buildHistoryViewPanel();
        _clearHistoryBtn.setText("");
        _clearHistoryBtn.setToolTipText(_i18N.getString("clearHistory"));
        getContentPane().add(_historyViewPanel, BorderLayout.CENTER);
        JPanel trashPanel = createTrashPanel();
        getContentPane().add(trashPanel, BorderLayout.SOUTH);
        _componentShowing = historyTable;
    }

    /**
     * Builds the bottom bar. Each call creates a new _trashBtn and overwrites the field, so the
     * drag listener and addIconsOnlyBar act on the latest button.
     */
    private JPanel createTrashPanel()
    {
        JPanel trashPanel = new JPanel(new GridBagLayout());
        trashPanel.setBackground(YELLOW_COLOR);
        trashPanel.setOpaque(true);

        JLabel opLabel = new JLabel();
        opLabel.setOpaque(false);
        // The rollover icon is swapped in manually by the drop listener while a drag hovers over
        // the button.
        _trashBtn = new JButton(_trashIcon);
        _trashBtn.setRolloverEnabled(true);
        _trashBtn.setMargin(new Insets(0, 0, 0, 0));
        _trashBtn.setBorderPainted(false);
        _trashBtn.setContentAreaFilled(false);

        _trashBtn.setBorder(new EmptyBorder(3,3,3,3));
        _trashBtn.setToolTipText(_i18N.getString("trashLabel"));
        // Drags onto the trash button are handled by MyTrashDropTargetListener and accept only the
        // move action.
        DropTarget dt =
            new DropTarget(_trashBtn,
                           DnDConstants.ACTION_MOVE,
                           new MyTrashDropTargetListener());
        // delete the selection:
        _trashBtn.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        try
                        {
                            // A click is handled like the Edit/Delete menu item of this window, so
                            // deletion follows the same path as the menu. Failures are printed and
                            // otherwise ignored.
                            _core.postWndMenuItemEvt
                                (_thisWnd, "Edit/Delete", new MenuItemChosenEvt());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
        // The stretching empty label in the lower column pushes the trash button to the right
        // edge. Column 0 stays free for the icons-only checkbox added by addIconsOnlyBar.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 10;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        trashPanel.add(opLabel, gbc);
        gbc.gridx = 11;
        gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        trashPanel.add(_trashBtn, gbc);
        trashPanel.setBorder(new LineBorder(Color.WHITE));
        return trashPanel;
    }

    
    /**
     * Returns the component currently showing in the window.
     * @return the component showing
     */
    public JComponent getComponentShowing()
	{
        return _componentShowing;
    }

    /**
     * Returns the trees of the given view.
     * @param view one of the the constants MY_VIEW, FAVORITES_VIEW, or PLACES_VIEW
     * @return the trees of the view
     */
    public Vector getTrees(int view)
    {
        // Returns a new Vector, empty for unknown views or trees not yet built. PLACES_VIEW can
        // return up to two trees, my places first.
        Vector retval = new Vector();
        if (view == MY_VIEW)
        {
            if (_myViewTree != null)
            {
                retval.add(_myViewTree);
            }
        }
        else if (view == PLACES_VIEW)
        {
            if (_myPlacesTree != null)
            {
                retval.add(_myPlacesTree);
            }
            if (_allPlacesTree != null)
            {
                retval.add(_allPlacesTree);
            }
        }
        else if (view == FAVORITES_VIEW)
        {
            if (_favoritesTree != null)
            {
                retval.add(_favoritesTree);
            }
        }
        return retval;
    }

    /**
     * Top nodes and place nodes use their bare label. Other nodes get a prefix: in the places
     * view, the label of the nearest enclosing PlaceNode (for example "Alpha - Docs"); in any
     * other view, the localized myCMaps text.
     */
    private String getTitleForNode(ViewNode node)
    {
        String title = null;
        if (node.isRoot() || node instanceof PlaceNode)
        {
            title = node._label;
        }
        else
        {
            if (_view == PLACES_VIEW)
            {
                // find the node's place and prepend its name
                // to the node's label
                ViewNode parent = (ViewNode)node.getParent();
                // Climbs parents until it reaches a PlaceNode or runs out of parents.
                while (!(parent instanceof PlaceNode) && parent != null) {
                    parent = (ViewNode)parent.getParent();
                }
                // No enclosing place was found: an error is printed and the bare label is used.
                if (parent == null) {
                    System.err.println("FBWnd: error generating title, parent is null!");
                    title = node.getLabel();
                }
                else
                {
                    title = parent.getLabel() + " - " + node.getLabel();
                }
            }
            else
            {
                title = _i18N.getString("myCMaps") + " - " + node.getLabel();
            }
        }
        return title;
    }

	/**
     * Returns the module's window type
     * @return the module's window type
     */
    public static String getStaticWndType()
	{
        return WND_TYPE;
    }

    /**
     * Returns the module's window  type.
     * @return the module's window type
     */
    public String getContainerType()
	{
        return WND_TYPE;
    }

	/**
	 * Every button in the panel is set to the same square size, namely the largest width or height
	 * among their preferred sizes. Example: buttons of 60x50 and 48x70 both become 70x70.
	 */
	private JPanel createBtnPanel(Vector buttons)
	{
		// compute the largest button size:
		int largestDim = 0;
		for (Iterator it = buttons.iterator(); it.hasNext(); )
		{
			MyRolloverButton tempBtn = (MyRolloverButton)it.next();
			Dimension d = tempBtn.getPreferredSize();
			if (d.width > largestDim)
			{
				largestDim = d.width;
			}
			if (d.height > largestDim)
			{
				largestDim = d.height;
			}
		}
		// The buttons are stacked vertically. The panel's minimum size is pinned to its preferred
		// size so the column never shrinks.
		JPanel smallButtonPanel = new JPanel();
		smallButtonPanel.setLayout
			(new BoxLayout(smallButtonPanel, BoxLayout.Y_AXIS));
		for (Iterator it = buttons.iterator(); it.hasNext(); )
		{
			MyRolloverButton tempBtn = (MyRolloverButton)it.next();
			Dimension setDim = new Dimension(largestDim, largestDim);
			tempBtn.setPreferredSize(new Dimension(setDim));
			tempBtn.setMinimumSize(new Dimension(setDim));
            smallButtonPanel.add(tempBtn);
		}
        smallButtonPanel.setMinimumSize(smallButtonPanel.getPreferredSize());
        return smallButtonPanel;
    }

    /**
     * Adds the bottom bar with the trash button and the icons only box.
     */
    private void addIconsOnlyBar()
    {
        // The combined window's bottom bar. Because the checkbox starts unchecked, the trash
        // button starts in text mode, labelled and without a tooltip.
        JPanel trashPanel = createTrashPanel();
        _trashBtn.setText(_i18N.getString("trashLabel"));
        _trashBtn.setToolTipText(null);
        _iconsOnlyBox = new JCheckBox(_i18N.getString("iconsOnly"));
        _iconsOnlyBox.setOpaque(false);
        _iconsOnlyBox.setFocusPainted(false);
        // set action listeners for the box
        _iconsOnlyBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // The current button panel is removed by reference before the other one is
                    // added, so the column always holds a single panel.
                    _panel.remove(_btnPanel);
                    
                    GridBagConstraints c = new GridBagConstraints();
                    c.anchor = GridBagConstraints.NORTHWEST;
                    c.gridx = 0;
                    c.gridy = 0;
                    
                    // need to remove and readd the views according to
                    // if the box is checked
                    if (_iconsOnlyBox.isSelected())
                    {
                        // Icons-only mode blanks the text of the trash, add-place and
                        // clear-history buttons and moves each label into its tooltip.
                        _panel.add(_smallBtnPanel, c);
                        _btnPanel = _smallBtnPanel;

                        _trashBtn.setText("");
                        _trashBtn.setToolTipText(_i18N.getString("trashLabel"));
                        _addPlaceBtn.setText("");
                        _addPlaceBtn.setToolTipText(_i18N.getString("addPlace"));
                        _clearHistoryBtn.setText("");
                        _clearHistoryBtn.setToolTipText(_i18N.getString("clearHistory"));
                    }
                    else
                    {
                        // Text mode restores the labels, drops the tooltips and also sets the
                        // remove-place button's text.
                        _panel.add(_bigBtnPanel, c);
                        _btnPanel = _bigBtnPanel;
                        
                        _trashBtn.setText(_i18N.getString("trashLabel"));
                        _trashBtn.setToolTipText(null);
                        _addPlaceBtn.setText(_i18N.getString("addPlace"));
                        _addPlaceBtn.setToolTipText(null);
                        _clearHistoryBtn.setText(_i18N.getString("clearHistory"));
                        _clearHistoryBtn.setToolTipText(null);
                        _removePlaceBtn.setText(_i18N.getString("removePlace"));
                    }
                    _panel.revalidate();
                    _panel.repaint();
                }
            });

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        trashPanel.add(_iconsOnlyBox, gbc);
        getContentPane().add(trashPanel, BorderLayout.SOUTH);
    }

    /**
     * The checkbox fires its item listener only when the state actually changes, so passing the
     * current value does nothing. In single-view windows there is no checkbox and the call is
     * ignored.
     */
    public void setIconsOnly(boolean value)
    {
        if (_iconsOnlyBox != null)
        {
            _iconsOnlyBox.setSelected(value);
        }
    }

    /**
     * Valid only after buildViews has created the checkbox.
     */
    public boolean getIconsOnly()
    {
        return _iconsOnlyBox.isSelected();
    }

    /**
     * This inner class creates the buttons which switch
     * between the views
     *
     */
	public class MyRolloverButton extends JPanel implements MouseListener,
															DropTargetListener
	{
        /**
         * Icon-only form used for the small button column: both label rows are skipped.
         */
        public MyRolloverButton(Icon defaultIcon, Icon rolloverIcon, int view)
		{
            this(null, null, defaultIcon, rolloverIcon, view);
        }

        /**
         * A panel made to act as a view button. It registers itself for mouse and drag events, and
         * clicking or hovering a drag over it calls changeView with the view number it was built
         * with.
         */
        public MyRolloverButton(String label1, String label2,
								Icon defaultIcon, Icon  rolloverIcon, int view)
        {
            super (new GridBagLayout());
			this.setOpaque(true);
			// Registers this panel as its own drop target, so hovering a drag over it can switch
			// views, as the dragOver handler does.
			new DropTarget(this, this);
			// This assigns the button's own _view field, which hides the window's field of the
			// same name throughout this class.
			_view = view;
			_defaultIcon = defaultIcon;
			_rolloverIcon = rolloverIcon;
			GridBagConstraints gbc = new GridBagConstraints();
            _iconLbl = new JLabel(rolloverIcon);
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(3,3,1,3);
			add(_iconLbl, gbc);
            if (label1 != null)
			{
                JLabel label1Lbl = new JLabel(label1);
				gbc.gridy = 1;
                gbc.insets = new Insets(0,3,0,3);
				add(label1Lbl, gbc);
            }
            if (label2 != null)
			{
                JLabel label2Lbl = new JLabel(label2);
                gbc.insets = new Insets(0,3,1,3);
				gbc.gridy = 2;
				add(label2Lbl, gbc);
            }
            _raisedBorder = new SoftBevelBorder(BevelBorder.RAISED);
            _loweredBorder = new SoftBevelBorder(BevelBorder.LOWERED);
			_selectedBorder = new LineBorder(Color.WHITE);
			// The empty border copies the white line border's insets, so toggling selection
			// changes the look without changing the button's size.
			_emptyBorder = new EmptyBorder(_selectedBorder.getBorderInsets(this));
			addMouseListener(this);
		}

        /**
         * A double-click opens a "TabbedPanePopup" popup for this button and posts its "Open" item
         * straight away, without showing the popup.
         */
        public void mouseClicked(MouseEvent e)
		{
            if (e.getClickCount() >= 2)
			{
				CorePopup cp =
                    _core.createPopup(_thisWnd, _thisWnd.getViewInFocus(),
                                      "TabbedPanePopup", this);
				MenuItemChosenEvt evt = new MenuItemChosenEvt();
                evt.menuSpec = "Open";
                cp.postMenuItemEvt("Open", evt);
            }
		}
        /**
         * Only a left press counts. It shows the selected border right away as feedback, even
         * before the view changes.
         */
        public void mousePressed(MouseEvent e)
		{
            if (SysUtils.isLeftClick(e))
			{
                this.setBorder(_selectedBorder);
				_isPressed = true;
            }
		}

        /**
         * The view changes only if the press started here and the pointer is still over the
         * button; dragging off before releasing cancels it.
         */
        public void mouseReleased(MouseEvent e)
		{
            if (_isMouseOver && _isPressed)
			{
                FolderBrowserWnd.this.changeView(_view);
            }
            _isPressed = false;
        }
                
        public void mouseEntered(MouseEvent e)
		{
			_isMouseOver = true;
        }

        /**
         * Leaving the button undoes the pressed look unless this view is selected, and it clears
         * the pressed flag so a later release does nothing.
         */
        public void mouseExited(MouseEvent e)
		{
			if (!_isSelected)
			{
				this.setBorder(_emptyBorder);
			}
			_isMouseOver = false;
            _isPressed = false;
        }

        /**
         * Selected buttons get the white line border and the tinted background; deselected ones
         * get the same-size empty border and the parent's background.
         */
        public void setSelected(boolean value)
		{
			if (value == true)
			{
				this.setBorder(_selectedBorder);
				this.setBackground(YELLOW_COLOR);
			} else {
				this.setBorder(_emptyBorder);
				this.setBackground(null);
			}
			_isSelected = value;
		}

		public boolean isSelected()
		{
			return _isSelected;
		}

        protected boolean _isSelected = false;
        protected Border _raisedBorder;
        protected Border _loweredBorder;
		protected Border _emptyBorder;
		protected Border _selectedBorder;
		private int _view;
		private boolean _isMouseOver = false;
		private boolean _isPressed = false;

        /**
         * label showing the button's icon
         */
        private JLabel _iconLbl;
		private Icon _rolloverIcon;
		private Icon _defaultIcon;

		/**
		 * When a drag entered, in milliseconds; 0 means no pending switch.
		 */
		private long _dragEnterTime;
		private static final long DRAG_DELAY = 500; //millisec

		public void dragEnter(DropTargetDragEvent event)
		{
			_dragEnterTime = System.currentTimeMillis();
        }

        public void dragExit(DropTargetEvent event)
		{
			_dragEnterTime = 0;
        }

        /**
         * A drag that stays over the button longer than DRAG_DELAY switches to its view once per
         * entry. Example: entering at 1000 ms, a dragOver at 1400 ms does nothing, one at 1600 ms
         * (600 > 500) switches and resets the time to 0.
         */
        public void dragOver(DropTargetDragEvent event)
		{
            if (_dragEnterTime > 0 &&  // drag entered first
				System.currentTimeMillis() - _dragEnterTime > DRAG_DELAY)
			{
				FolderBrowserWnd.this.changeView(_view);
                _dragEnterTime = 0;
            }
        }

        public void drop(DropTargetDropEvent event)
		{
        }

        public void dropActionChanged(DropTargetDragEvent event)
		{
        }
    } // class MyRolloverButton

	/**
	 * Header renderer for the history table: centered text on white with a thin tinted border. One
	 * instance is reused for every column.
	 */
	public static class HistoryTableHeaderRenderer extends JLabel
		implements TableCellRenderer
	{
        public HistoryTableHeaderRenderer()
		{
			setOpaque(true);
			setBackground(Color.WHITE);
			setBorder(new LineBorder(YELLOW_COLOR, 1));
			setHorizontalAlignment(CENTER);
		}

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected,
                                                       boolean hasFocus, int row,
                                                       int column)
		{
			// Strings are used as they are; other values are shown through toString().
			if (value instanceof String)
			{
                this.setText((String)value);
            }
            else
			{
                this.setText(value.toString());
            }
			return this;
		}
	}
								  
    private class MyMouseListener implements MouseListener
    {
        private JTabbedPane _tabbedPane;
        public MyMouseListener(JTabbedPane tp)
        {
            _tabbedPane = tp;
        }

        public void mouseClicked(MouseEvent e)
        {
            if (SysUtils.isRightClick(e)
                && _tabbedPane.getBoundsAt
                (_tabbedPane.getSelectedIndex()).contains(e.getPoint()))
            {
                CorePopup cp =
                    _core.createPopup(_thisWnd, _thisWnd.getViewInFocus(),
                                      "TabbedPanePopup", _tabbedPane);
                cp.show(_tabbedPane, e.getX(), e.getY());
            }
        }
        public void mousePressed(MouseEvent e)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
        }
                
        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }
    }

    /**
     * Shows each combo entry as the node's label and icon, indented 8 pixels per list position so
     * the ancestor chain reads as a staircase.
     */
    private class ParentNodeCellRenderer extends DefaultListCellRenderer
    {
        public ParentNodeCellRenderer()
        {
        }

        public Component getListCellRendererComponent(JList list, Object obj,
                                                      int i, boolean isSelected,
                                                      boolean cellHasFocus)
        {
            if (obj == null)
            {
                return this;
            }
            ViewNode vn = (ViewNode)obj;
            super.getListCellRendererComponent
                (list, vn.getLabel(), i, isSelected, cellHasFocus);
            setIcon(vn.getIcon(true));
            // JComboBox renders its closed display with index -1, and the fixed roots are never
            // indented. Example: a node at index 3 gets a 24-pixel left inset, while the closed
            // box shows no indent.
            if (i < 0 || vn == _rootNodeMyPlaces || vn == _rootNodeAllPlaces)
            {
                // don't indent the two original roots, indent everything else
                i = 0;
            }
            setBorder(new EmptyBorder(0,8 * i,0,0));
            getPreferredSize();
            return this;
        }
    }

    /**
     * Listener to detect change of root node.
     */
    private class RootNodeChangedListener implements TreeModelListener
    {
        /**
         * The model being watched, used to read its current root each time an event arrives.
         */
        private DefaultTreeModel _dtm;

        public RootNodeChangedListener(DefaultTreeModel dtm)
        {
            _dtm = dtm;
        }
        
        /**
         * Reacts only when the node the model currently uses as its root is among the changed
         * children, by identity, and then refreshes the title, icon and combo entry through
         * rootNodeChanged. Events without children return early.
         */
        public void treeNodesChanged(TreeModelEvent tme)
        {
            Object[] children = tme.getChildren();
            if (children == null)
            {
                return;
            }
            Object root = _dtm.getRoot();
            for (int i = 0; i < children.length; i++)
            {
                if (children[i] == root)
                {
                    rootNodeChanged();
                    break;
                }
            }
        }
        
        public void treeNodesInserted(TreeModelEvent tme)
        {
        }
        
        public void treeNodesRemoved(TreeModelEvent tme)
        {
        }

        public void treeStructureChanged(TreeModelEvent tme)
        {
        }
    }

    /**
     * One renderer instance paints every cell, so colors and font are set again for each node
     * rather than carried over from the previous one.
     */
    private class MyTreeCellRenderer extends DefaultTreeCellRenderer
    {
        /**
         * The look-and-feel's default colors, captured at construction so nodes after a greyed-out
         * place can restore them.
         */
        private Color _textSelectionColor = getTextSelectionColor();
        private Color _textNonSelectionColor = getTextNonSelectionColor();

        public MyTreeCellRenderer()
        {
        }

        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value, boolean sel,
                                                      boolean expand, boolean leaf,
                                                      int row, boolean hasFocus)
        {
            ViewNode vn = (ViewNode)value;
            String tooltipStr = null;
            if (vn instanceof PlaceNode)
            {
                PlaceNode temp = (PlaceNode)vn;
                String status = temp._serverInfo.getStatus();
                boolean inactive = false;
                // Known status codes are replaced by localized text, and any other status is shown
                // unchanged in the tooltip. Only "down" and "unknown" grey out the place's text.
                if (status.equals("up"))
                {
                    status = _i18N.getString("statusUp");
                }
                else if (status.equals("down"))
                {
                    status = _i18N.getString("statusDown");
                    inactive = true;
                }
                else if (status.equals("trying"))
                {
                    status = _i18N.getString("statusTrying");
                }
                else if (status.equals("unknown"))
                {
                    status = _i18N.getString("statusUnknown");
                    inactive = true;
                }
                else if (status.equals("havent_tried"))
                {
                    status = _i18N.getString("statusHaventTried");
                }
                if (inactive)
                {
                    setTextNonSelectionColor(SystemColor.textInactiveText);
                    setTextSelectionColor(SystemColor.textInactiveText);
                }
                else
                {
                    setTextNonSelectionColor(_textNonSelectionColor);
                    setTextSelectionColor(_textSelectionColor);
                }

                // HTML tooltip with one paragraph each for name, status, host:port with the web
                // server port in parentheses, and version.
                tooltipStr = "<html><p>"
                    + _i18N.getString("placeTooltipName",
                                      new String[]{temp._serverInfo.getServerName()})
                    + "</p>" + "<p>"
                    + _i18N.getString("placeTooltipStatus", new String[]{status}) + "</p>"
                    + "<p>" + _i18N.getString
                    ("placeTooltipAddress", new String[] {temp._serverInfo.getHostName()
                                                          + ":" + temp._serverInfo.getPortNumber()
                                                          + " (" + temp._serverInfo.getWebserverPortNumber() + ")"}) + "</p>"
                    + "<p>"
                    + _i18N.getString("placeTooltipVersion",
                                      new String[]{temp._serverInfo.getServerVersion()})
                    + "</html>";
            }
            else
            {
                setTextNonSelectionColor(_textNonSelectionColor);
                setTextSelectionColor(_textSelectionColor);
            }
            this.setToolTipText(tooltipStr);
            // The node's own _sel and _focus flags can force the selected or focused look even
            // when the tree has not selected the row.
            super.getTreeCellRendererComponent(tree, vn.getLabel(),
                                               sel || vn._sel, expand, leaf, row,
                                               hasFocus || vn._focus);
            // Invalid nodes are painted disabled. The node's icon replaces the default one only
            // when it is non-null.
            this.setEnabled(vn.isValid());
            ImageIcon icon = vn.getIcon(expand);
            if (icon != null)
            {
                this.setIcon(icon);
            }
            // Resources whose MIME major type matches the alias type are italic. Every other node
            // gets setFont(null), which lets the tree's font show through again.
            if (vn instanceof ResourceNode
                && ((ResourceNode)vn).getResourceInfo().
                    getResourceMIMETypeRef().
                    getMajorType().equals("x-nlk-alias"))
            {
                Font f = getFont();
                setFont(new Font(f.getName(), Font.ITALIC, f.getSize()));
            }
            else
            {
                setFont(null);
            }
            return this;
        }
        
    }

    /**
     * Draws favorites by name and their own icon. The node's _pseudoSelected flag can force the
     * selected look, and the tooltip shows an entry's path string.
     */
    private class FavoritesTreeCellRenderer extends DefaultTreeCellRenderer
    {
        public FavoritesTreeCellRenderer()
        {
        }
        
        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value, boolean sel,
                                                      boolean expand, boolean leaf,
                                                      int row, boolean hasFocus)
        {
            FavoritesNode favNode = (FavoritesNode)value;
            Icon icon = favNode.getIcon();
            String toolTipStr = null;
            if (favNode instanceof FavoritesEntryNode)
            {
                toolTipStr = ((FavoritesEntryNode)favNode).getPathString();
            }
            this.setToolTipText(toolTipStr);
            Component comp =
                super.getTreeCellRendererComponent(tree, favNode.getName(),
                                                   sel || favNode._pseudoSelected,
                                                   expand, leaf, row, hasFocus);
            if (icon != null)
            {
                this.setIcon(icon);
            }
            comp.setEnabled(favNode.isValid());
            return comp;
        }
    }

    /**
     * Rename editor for favorites. It hands each edited node to its listener so the listener knows
     * which node to validate and move.
     */
    private class FavoritesTreeCellEditor extends DefaultTreeCellEditor
    {
        private FavoritesCellEditorListener _listener;
        
        public FavoritesTreeCellEditor(JTree tree, DefaultTreeCellRenderer reader)
        {
            super(tree, reader);
            _listener =
                new FavoritesCellEditorListener((DefaultTreeModel)tree.getModel());
            addCellEditorListener(_listener);
        }

        public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                    boolean sel, boolean expand,
                                                    boolean leaf, int row)
        {
            // The node is registered with the listener before editing starts, and the editor is
            // given the node's name rather than the node itself.
            FavoritesNode favNode = (FavoritesNode)value;
            _listener.setNode(favNode);
            Component comp =
                super.getTreeCellEditorComponent(tree, favNode.getName(), sel, expand,
                                                 leaf, row);
            editingIcon = favNode.getIcon();
            // highlight all text:
            DefaultTreeCellEditor.DefaultTextField textField =
                (DefaultTreeCellEditor.DefaultTextField)editingComponent;
            // The caret is put at the end and the whole name selected, so typing replaces it.
            textField.setCaretPosition(favNode.getName().length());
            textField.setSelectionStart(0);
            textField.setSelectionEnd(favNode.getName().length());
            return comp;
        }
        
        /**
         * Returning true asks the tree to select the cell being edited.
         */
        public boolean shouldSelectCell(EventObject eo)
        {
            return true;
        }
    }
    
    /**
     * Rename editor for the view-node trees. Only ResourceNode and FolderNode can be edited, and
     * place nodes are blocked entirely.
     */
    private class MyTreeCellEditor extends DefaultTreeCellEditor
    {
        private MyCellEditorListener _mcel;
        private JTree _tree;
        
        public MyTreeCellEditor(JTree tree, DefaultTreeCellRenderer reader)
        {
            super(tree, reader);
            _tree = tree;
            _mcel = new MyCellEditorListener();
            addCellEditorListener(_mcel);
        }

        public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                      boolean sel, boolean expand,
                                                      boolean leaf, int row)
        {
            ViewNode vn = (ViewNode)value;
            // Any other node type returns null, so no editor component is supplied for it.
            if (!(vn instanceof ResourceNode) && !(vn instanceof FolderNode))
            {
                return null;
            }
            
            // The listener needs the node to compare the old label with the new name when editing
            // stops.
            _mcel.setViewNode(vn);
            Component comp =
                super.getTreeCellEditorComponent(tree, vn.getLabel(), sel, expand, leaf,
                                                 row);
            // The node's icon is used while editing only when it exists; otherwise the default
            // editing icon stays.
            if (vn.getIcon(expand) != null)
            {
                editingIcon = vn.getIcon(expand);
            }
            // highlight all text:
            DefaultTreeCellEditor.DefaultTextField textField =
                (DefaultTreeCellEditor.DefaultTextField)editingComponent;
            textField.setCaretPosition(vn.getLabel().length());
            textField.setSelectionStart(0);
            textField.setSelectionEnd(vn.getLabel().length());
            return comp;
        }

        public boolean isCellEditable(EventObject eventObj)
        {
            // always return false for place nodes
            ViewNode vn = (ViewNode)_tree.getLastSelectedPathComponent();
            // Checks the tree's last selected node, not the node under the event, so a selected
            // place blocks editing.
            if (vn instanceof PlaceNode)
            {
                return false;
            }
            return super.isCellEditable(eventObj);
        }
    }

    /**
     * Validates a finished rename and, if it passes, asks the rest of the program to apply it by
     * posting a ChangeViewNodeLabelEvt. The node's label is not changed here.
     */
    private class MyCellEditorListener implements CellEditorListener
    {
        private ViewNode _viewNode;
        
        public void editingStopped(ChangeEvent ce)
        {
            AbstractCellEditor editor = (AbstractCellEditor)ce.getSource();
            // The edited text is trimmed, so a name of only spaces counts as empty.
            String newName = ((String)editor.getCellEditorValue()).trim();
            String dialogMsg = null;
            if (newName.length() == 0)
            {
                dialogMsg = _i18N.getString("noName");
            }
            else if (!EditLinkDialog.isResourceNameValid(newName))
            {
                dialogMsg = _i18N.getString("nameContainsInvalidCharacter");
            }
            // An invalid name shows an error and stops without posting anything.
            if (dialogMsg != null)
            {
                CoreOptionPane.showMessage(_thisWnd,
                                           _i18N.getString("invalidName"),
                                           dialogMsg, JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Unchanged names post nothing; otherwise the window posts the rename, and any failure
            // is printed.
            if (!_viewNode._label.equals(newName))
            {
                ChangeViewNodeLabelEvt cvnlEvt =
                    new ChangeViewNodeLabelEvt(_thisWnd, _viewNode, newName);
                try
                {
                    _core.postWndEvt(_thisWnd, cvnlEvt);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }                
            }
        }
        
        public void editingCanceled(ChangeEvent ce)
        {
        }
                
        public void setViewNode(ViewNode vn)
        {
            _viewNode = vn;
        }
    }

    /**
     * Validates and applies favorite renames directly on the model. It keeps siblings unique by
     * name and reinserts the node so it lands in the position getInsertionIndex gives.
     */
    private class FavoritesCellEditorListener implements CellEditorListener
    {
        private FavoritesNode _node;
        private Object _userObj;
        private DefaultTreeModel _model;
            
        public FavoritesCellEditorListener(DefaultTreeModel treeModel)
        {
            _model = treeModel;
        }

        public void editingStopped(ChangeEvent ce)
        {
            AbstractCellEditor editor = (AbstractCellEditor)ce.getSource();
            String newName = ((String)editor.getCellEditorValue()).trim();
            Vector labels = new Vector();

            // Only siblings with an equal icon are collected, so a duplicate is a name clash
            // within the same kind of entry. Example: renaming to "Docs" fails if a same-icon
            // sibling is already called "Docs", but passes if only a sibling with a different icon
            // is.
            Enumeration en = _node.getParent().children();
            String oldName = _node.getName();
            while (en.hasMoreElements())
            {
                FavoritesNode next = (FavoritesNode)en.nextElement();
                if (next != _node && next.getIcon().equals(_node.getIcon()))
                {
                    labels.addElement(next.getName());
                }
            }
            // Both the empty check and the duplicate check use the trimmed name; the duplicate
            // check is exact and case-sensitive.
            String dialogMsg = null;
            if (newName.length() == 0)
            {
                dialogMsg = _i18N.getString("noNameFavorite");
            }
            else if (labels.contains(newName))
            {
                dialogMsg =
                    _i18N.getString("duplicateFavoriteName", new String[]{newName});
            }

            if (dialogMsg != null)
            {
                CoreOptionPane.showMessage(_thisWnd,
                                           _i18N.getString("invalidName"),
                                           dialogMsg, JOptionPane.ERROR_MESSAGE);
                // After the error message, editing restarts on the same node so the user can
                // correct the name.
                _favoritesTree.startEditingAtPath(new TreePath(_node.getPath()));
                return;
            }
            if (oldName.equals(newName))
            { 
                return;
            } 
            else 
            {
                FavoritesNode parent = ((FavoritesNode)_node.getParent());
                // remove node, set new name, insert it back in at correct position:
                _model.removeNodeFromParent(_node);
                // The node is first removed from the model, so getInsertionIndex computes its new
                // slot without counting the node itself.
                _node.setName(newName);
                _model.insertNodeInto
                    (_node, parent, _node.getInsertionIndex(parent));
                // When the root gains its first child, the root is expanded so the renamed entry
                // becomes visible.
                if (parent.isRoot() && parent.getChildCount() == 1)
                {
                    _favoritesTree.expandPath(new TreePath(parent));
                }
            }
        }
                
        public void editingCanceled(ChangeEvent ce)
        {
        }
                
        /**
         * Called by the editor before each edit, so _node always refers to the node being edited.
         */
        public void setNode(FavoritesNode node)
        {
            _node = node;
            _userObj = _node.getUserObject();
        }
    }

    /**
     * Sets up every browser tree: multiple discontiguous selection, autoscroll while dragging, and
     * a renderer and editor pair chosen by the tree's class.
     */
    private void initTree(JTree tree)
    {
        tree.setAutoscrolls(true);
        tree.getSelectionModel().setSelectionMode
            (TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        TreeCellRenderer tcr;
        if (tree instanceof FBTree)
        {
            tcr = new MyTreeCellRenderer();
            tree.setCellRenderer(tcr);
            tree.setCellEditor(new MyTreeCellEditor(tree, (MyTreeCellRenderer)tcr));
        }
        else // favorites view tree
        {
            tcr = new FavoritesTreeCellRenderer();
            tree.setCellRenderer(tcr);
            tree.setCellEditor(new FavoritesTreeCellEditor(tree, (FavoritesTreeCellRenderer)tcr));
        }
        // Interrupting an edit, for example by changing the selection, stops editing rather than
        // cancelling it. The editor listeners' editingStopped checks therefore also run in that
        // case.
        tree.setInvokesStopCellEditing(true);
        tree.setEditable(true);
    }
    
    /**
     * Drop handling for the trash button: it highlights while a drag is over it and turns dropped
     * view nodes, favorites or my-places entries into deletions.
     */
    private class MyTrashDropTargetListener implements DropTargetListener
    {
        /**
         * On entry the button switches to the rollover icon. The drag is accepted only if it
         * carries view nodes or favorites.
         */
        public void dragEnter(DropTargetDragEvent event)
        {
            _trashBtn.setIcon(_trashRolloverIcon);
            if (!(event.getCurrentDataFlavorsAsList().contains
                  (TransferableViewNodes.TVN_FLAVOR)
                  || event.getCurrentDataFlavorsAsList().contains
                  (FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR)))
            {
                event.rejectDrag();
            }
			else
			{
                event.acceptDrag(DnDConstants.ACTION_MOVE);
            }
        }

        public void dragExit(DropTargetEvent event)
        {
            _trashBtn.setIcon(_trashIcon);
        }

        /**
         * During the hover, the my-places flavor is accepted as well.
         */
        public void dragOver(DropTargetDragEvent event)
        {
            if (!(event.getCurrentDataFlavorsAsList().contains
                  (TransferableViewNodes.TVN_FLAVOR)
                  || event.getCurrentDataFlavorsAsList().contains
                  (FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR)
                  || event.getCurrentDataFlavorsAsList().contains
                  (TransferableViewNodes.MY_PLACES_FLAVOR)))
            {
                event.rejectDrag();
            }
			else
			{
                event.acceptDrag(DnDConstants.ACTION_MOVE);
            }
        }

        public void drop(DropTargetDropEvent event)
		{
			Transferable transferable = event.getTransferable();
            // View nodes become a DeleteViewNodesEvt posted to this window.
            if (transferable.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
			{
                event.acceptDrop(DnDConstants.ACTION_MOVE);
				try
				{
                    Vector nodes = (Vector)transferable.getTransferData
                        (TransferableViewNodes.TVN_FLAVOR);
                    DeleteViewNodesEvt dvne =
                        new DeleteViewNodesEvt(_thisWnd, nodes);
                    _core.postWndEvt(_thisWnd, dvne);            
                }
                catch (Exception e)
				{
                    e.printStackTrace();
                }
            }
            else if (transferable.isDataFlavorSupported
                     (FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR))
            {
                event.acceptDrop(DnDConstants.ACTION_MOVE);
				try
				{
                    Vector nodes =
                        (Vector)transferable.getTransferData
                        (FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
                    // Favorites are deleted through a module-wide DeleteFavoritesEvt with a null
                    // source window.
                    DeleteFavoritesEvt dfe =
                        new DeleteFavoritesEvt(null, nodes);
                    _core.postModuleEvt(dfe);            
                }
                catch (Exception e)
				{
                    e.printStackTrace();
                }
            }
            else if (transferable.isDataFlavorSupported(TransferableViewNodes.MY_PLACES_FLAVOR))
            {
                // Dropping my-places entries does not delete anything: it clears the preferred
                // flag of each carried ServerInfo, read as a Vector.
                event.acceptDrop(DnDConstants.ACTION_MOVE);
                try
                {
                    Vector servers = (Vector)transferable.getTransferData
                        (TransferableViewNodes.SERVER_INFOS_FLAVOR);
                    for (Iterator it = servers.iterator(); it.hasNext(); )
                    {
                        ServerInfo si = (ServerInfo)it.next();
                        PlaceManagerMod.getPlaceManager().setPreferred(si.getServerId(), false);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                event.rejectDrop();
            }
            // The normal icon is restored after every drop, whichever branch ran.
            _trashBtn.setIcon(_trashIcon);
        }

        public void dropActionChanged(DropTargetDragEvent event)
        {
        }
    }
    
    /**
     * Dialog for adding places. The user either picks non-preferred known servers from a list or
     * enters a private place that is checked before being added. The result is read through
     * showDlg and getSelectedPlaces.
     */
    private class MyPlacesDlg extends CoreDialog
    {
        public final static int OK_SELECTED = 1;
        public final static int CANCEL_SELECTED = 0;
        private CoreDialog _thisDlg;
        /**
         * Stays at its default 0, which equals CANCEL_SELECTED, unless an OK path sets it, so
         * closing the window without OK reports cancel.
         */
        private int _select;
        private JButton _okBtn;
        private JList _placesList;
        
        public MyPlacesDlg(CoreWnd parent)
        {
            super(parent, true);
            _thisDlg = this;
            _thisDlg.setTitle(_i18N.getString("selectMyPlaces"));
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            _thisDlg.getContentPane().setLayout(gbl);
            _okBtn = new JButton(_i18N.getString("ok"));
            // OK starts disabled. The list selection listener or the private-place panel enables
            // it.
            _okBtn.setEnabled(false);
            JButton cancelBtn = new JButton(_i18N.getString("cancel"));
            JPanel buttonPanel = new JPanel(gbl);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(0,0,0,5);
            gbl.setConstraints(_okBtn, gbc);
            buttonPanel.add(_okBtn);
            gbc.gridx = 1;
            gbc.insets = new Insets(0,5,0,0);
            gbl.setConstraints(cancelBtn, gbc);
            buttonPanel.add(cancelBtn);
            _okBtn.setDefaultCapable(true);
            // OK is the default button, so Enter acts like clicking it.
            _thisDlg.getRootPane().setDefaultButton(_okBtn);
            
            _okBtn.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evt)
                        {
                            doOK();
                        }
                    });
            cancelBtn.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evt)
                        {
                            _select = CANCEL_SELECTED;
                            _thisDlg.hide();
                        }
                    });
            // get list of servers:
            ServerList sl = ServerList.getServerList();
            // Servers already marked as preferred are removed from the returned list, and the rest
            // are sorted by name with the locale collator.
            Vector serverList = sl.getEntirePlacesList();
            // remove all preferred places
            for (Iterator it = serverList.iterator(); it.hasNext(); )
            {
                ServerInfo curInfo = (ServerInfo)it.next();
                if (curInfo.isPreferred())
                {
                    it.remove();
                }
            }
            Collections.sort(serverList, new ServerInfoCollator());
            DefaultListModel listModel = new DefaultListModel();
            for (Iterator it = serverList.iterator(); it.hasNext(); )
            {
                listModel.addElement(it.next());
            }
            _placesList = new JList(listModel);
            // A double-click in the list acts as clicking OK, which does nothing while OK is
            // disabled.
            _placesList.addMouseListener(new MouseAdapter()
                    {
                        public void mouseClicked(MouseEvent evt)
                        {
                            if (evt.getClickCount() >= 2)
                            {
                                _okBtn.doClick();
                            }
                        }
                    });
            _placesList.setCellRenderer(new ServerInfoCellRenderer());
            _placesList.setToolTipText(_i18N.getString("selectMultipleHint"));
            JScrollPane pane = new JScrollPane(_placesList);
            pane.setSize(_placesList.getPreferredScrollableViewportSize());
            Dimension paneDim = pane.getSize();
            // Events during an ongoing selection gesture are skipped; when it settles, OK is
            // enabled only if something is selected.
            _placesList.addListSelectionListener(new ListSelectionListener()
                    {
                        public void valueChanged(ListSelectionEvent evt)
                        {
                            if (evt.getValueIsAdjusting())
                            {
                                return;
                            }
                            _okBtn.setEnabled(!_placesList.isSelectionEmpty());
                        }
                    });
            
            JRadioButton fromListBtn =
                new JRadioButton(_i18N.getString("selectFromList"));
            JRadioButton privatePlaceBtn =
                new JRadioButton(_i18N.getString("enterPrivatePlace"));
            ButtonGroup grp = new ButtonGroup();
            grp.add(fromListBtn);
            grp.add(privatePlaceBtn);
            // Each radio button enables one input mode and disables the other, then recomputes
            // whether OK may be pressed for that mode.
            fromListBtn.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evt)
                        {
                            _placesList.setEnabled(true);
                            _privatePlacePanel.setEnabled(false);
                            _okBtn.setEnabled(!_placesList.isSelectionEmpty());

                        }
                    });
            privatePlaceBtn.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evt)
                        {
                            _placesList.setEnabled(false);
                            _privatePlacePanel.setEnabled(true);
                            _privatePlacePanel.checkOKEnabled();
                        }
                    });
            // The panel must exist before the doClick below, because the list-mode listener
            // dereferences _privatePlacePanel.
            _privatePlacePanel = new MyPrivatePlacePanel();
            // The dialog starts in list mode.
            fromListBtn.doClick();

            // Rows from top: 1 is the list radio, 2 the indented list that takes all extra space,
            // 3 the private radio, 4 the private place fields, 5 the buttons at the bottom right.
            gbc.gridy = 1;
            gbc.gridx = 0;
            gbc.insets = new Insets(13,13,0,13);
            _thisDlg.getContentPane().add(fromListBtn, gbc);
            gbc.gridy = 3;
            gbc.insets = new Insets(5,13,0,13);
            _thisDlg.getContentPane().add(privatePlaceBtn, gbc);
            
            gbc.gridy = 2;
            gbc.gridx = 0;
            gbc.insets = new Insets(5,35,5,13);
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbl.setConstraints(pane, gbc);
            _thisDlg.getContentPane().add(pane);
            gbc.weighty = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 4;
            _thisDlg.getContentPane().add(_privatePlacePanel, gbc);

            gbc.anchor = GridBagConstraints.SOUTHEAST;
            gbc.gridy = 5;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.insets = new Insets(5,5,13,13);
            gbl.setConstraints(buttonPanel, gbc);
            _thisDlg.getContentPane().add(buttonPanel);
            _thisDlg.pack();
        }

        /**
         * Returns _select once show() returns; the OK and cancel handlers set it before hiding the
         * dialog.
         */
        public int showDlg()
        {
            _thisDlg.show();
            return _select;
        }

        /**
         * Filled by doOK or by the validator. It is cleared at the start of each OK, so it holds
         * only the last confirmed choice.
         */
        public Vector getSelectedPlaces()
        {
            return _placesToAdd;
        }

        private Vector _placesToAdd = new Vector();

        private MyPrivatePlacePanel _privatePlacePanel;
        
        /**
         * In list mode OK copies the selection and closes at once. In private mode it builds a
         * PlaceInfo from the fields and starts the validator; invalid fields return null and the
         * dialog simply stays open.
         */
        private void doOK()
        {
            _placesToAdd.clear();
            if (_placesList.isEnabled())
            {
                Object[] selected = _placesList.getSelectedValues();
                for (int i = 0; i < selected.length; i++)
                {
                    _placesToAdd.addElement(selected[i]);
                }
                _select = OK_SELECTED;
                _thisDlg.hide();
            }
            else
            {
                PlaceInfo pi = _privatePlacePanel.getPlaceInfo();
                if (pi != null)
                {
                    PrivatePlacesProfilePanel.PlaceValidator pv = new MyPlaceValidator(pi);
                    pv.start();
                }
            }
        }

        private class MyPlaceValidator extends PrivatePlacesProfilePanel.PlaceValidator
        {
            private PlaceInfo _pi;
            
            public MyPlaceValidator(PlaceInfo pi)
            {
                _pi = pi;
            }
            
            /**
             * Checks the entered place under a localized title, with this dialog as its parent.
             */
            public void run()
            {            
                checkPlace(_i18N.getString("checkPlaceTitle"), _pi, MyPlacesDlg.this);
            }

            /**
             * Registers the checked place's ServerInfo with ServerListManager, queues it for the
             * caller and closes the dialog with OK_SELECTED. If the manager cannot be obtained,
             * the error is printed and the dialog stays open.
             */
            public void acceptPlace(PlaceInfo pi)
            {
                ServerInfo si = pi.getServerInfo();
                // since the check succeeded, add the server:
                ServerListManager slm = null;
                try
                {
                    slm = ServerListManager.getInstance();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }
                slm.addServer(si);
                _placesToAdd.addElement(si);
                _select = OK_SELECTED;
                _thisDlg.hide();
            }
        }
        
        private class MyPrivatePlacePanel extends PrivatePlacePanel
        {
            /**
             * Pre-fills both port fields with default values.
             */
            public MyPrivatePlacePanel()
            {
                // default values:
                setPort(4447);
                setWebServerPort(80);
            }

            /**
             * Routes the panel's own OK-enabling and OK-triggering hooks to this dialog's button
             * and doOK.
             */
            protected void enableOKBtn(boolean value)
            {
                _okBtn.setEnabled(value);
            }
            
            protected void doOK()
            {
                MyPlacesDlg.this.doOK();
            }

            /**
             * Returns null when the entered values fail validation. Otherwise it builds a
             * PlaceInfo using the host name for both name fields and status "havent_tried".
             */
            public PlaceInfo getPlaceInfo()
            {
                if (validateValues())
                {
                    String hostName = getInetHostName();
                    PlaceInfo pi =
                        new PlaceInfo("cmapV3", hostName, hostName,
                                      getPort(), getWebServerPort(), "havent_tried", false, true);
                    return pi;
                }
                return null;
            }
        }


        /**
         * Compares ServerInfo objects by server name through the default-locale collator, so the
         * list sorts in locale order.
         */
        private class ServerInfoCollator extends Collator
        {
            private Collator _collator = Collator.getInstance();
            
            public int compare(Object obj1, Object  obj2)
            {
                return compare(((ServerInfo)obj1).getServerName(),
                               ((ServerInfo)obj2).getServerName());
            }

            public int compare(String source, String target)
            {
                return _collator.compare(source, target);
            }

            public CollationKey getCollationKey(String str)
            {
                return _collator.getCollationKey(str);
            }

            public int hashCode()
            {
                return _collator.hashCode();
            }
        }

        /**
         * Lists servers by name with a status icon. "up" gets the up icon, "trying" and
         * "havent_tried" the haven't-tried icon, and any other status gets the down icon with
         * greyed text.
         */
        private class ServerInfoCellRenderer extends DefaultListCellRenderer
        {
            public ServerInfoCellRenderer()
            {
            }
            
            public Component getListCellRendererComponent(JList list, Object value,
                                                          int index, boolean isSelected,
                                                          boolean cellHasFocus)
            {
                ServerInfo info = (ServerInfo)value;
                if (info == null)
                {
                    return null;
                }
                // The focus flag is always passed as false, so list rows never draw a focus
                // border.
                JLabel comp =
                    (JLabel)super.getListCellRendererComponent(list, info.getServerName(),
                                                               index, isSelected,
                                                               false);

                SystemColor foreground = null;
                ImageIcon icon;
                if (info.getStatus().equals("up"))
                {
                    icon = _upPlaceIcon;
                }
                else if (info.getStatus().equals("trying")
                         || info.getStatus().equals("havent_tried"))
                {
                    icon = _haventTriedPlaceIcon;
                }
                else
                {
                    icon = _downPlaceIcon;
                    foreground = SystemColor.textInactiveText;
                }
                if (foreground != null)
                {
                    comp.setForeground(foreground);
                }
                comp.setIcon(icon);
                return comp;
            }
        }
    }    
}
