/*
 * Builds a search side panel: a search bar with an options menu drawn over a background image, a
 * combo box for moving up a tree's ancestor chain, and a results table whose rows can be dragged
 * out as concept-map propositions. Pressing Enter in the query field starts the spinner and runs
 * BaseSearch's search on a new thread, and the table filled through the shared result model. The
 * search-option getters read their answers from the magnifier popup's checkbox items by matching
 * each item's text. A drag from a result row reads the result's concept map through PrivServer and
 * sends its graphical entities, root concept first.
 */
package nlk.indexer;

import core.base.Core;
import core.base.Module;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.DragOverListener;

public class PropSidePanel extends BaseSearch implements DragOverListener,DragSourceListener,DragGestureListener{
	
	String _initialSpacing = "         ";
	BackgroundPanel _topPanel;
	/**
	 * Used both to recognise drag gestures on this panel and to start the drag, with this panel as
	 * the source listener.
	 */
	DragSource _dragSource;
	/**
	 * Lists the current tree root's ancestors, topmost first and the current root last; picking an
	 * entry re-roots _componentShowing and trims the entries after it.
	 */
	private JComboBox _parentNodeBox;
	private JButton _upBtn;
	/**
	 * Tree whose model root is replaced when an entry is chosen in _parentNodeBox; its model must
	 * be a DefaultTreeModel for that cast to hold.
	 */
	private JTree _componentShowing;
	
	/**
	 * The result table and its model are assigned to the BaseSearch fields _results and _rtm,
	 * which the search and the stop label share; _componentShowing must exist before
	 * createParentBox, which reads its root.
	 */
	public PropSidePanel(Core core,Module module) {
		super(core,module);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		_results = new ResultTable();
		_results.setUpDrag(this);
		_results.setShowGrid(false);
		_results.addMouseListener(this.generateMouseListener());
		_results.setRowHeight(80);
		_results.setDefaultRenderer(CellTextArea.class, new CellAreaRenderer());
		_rtm = new ResultTableModel(IndexerMod.getIndexerMod()._i18n);
		_results.setModel(_rtm);
		_topPanel = new BackgroundPanel();
		JScrollPane jScrollPane = new JScrollPane(_results);
		createComponentShowing();
		JPanel parentBox = createParentBox();
		JPanel fullTop=new JPanel();
		fullTop.setLayout(new BoxLayout(fullTop,BoxLayout.Y_AXIS) );
		fullTop.add(parentBox);
		
		fullTop.add(_topPanel);
		this.add(fullTop);
		this.add(jScrollPane);
		this.setMinimumSize(new Dimension(255,100));
		// The gesture recognizer is attached to the panel itself; dragGestureRecognized then maps
		// the drag origin to a table row.
		_dragSource = new DragSource();
		_dragSource.createDefaultDragGestureRecognizer(this, 2, this);
	}
	/**
	 * Starts the spinner timer in the search bar; called on each Enter before the search thread
	 * starts.
	 */
	public void startProgress(){
		System.out.println("Starting spinIcon");
		_topPanel._timer.start();
	}
	/**
	 * Stops the spinner and builds a fresh Timer, so a later startProgress starts a new timer; the
	 * icon parity in _oneShowing carries over.
	 */
	public void stopProgress(){
		System.out.println("Done spinning icon");
		_topPanel._timer.stop();
		_topPanel.CreateTimer();
	}
	/**
	 * Scans only the popup's top-level elements and returns the first JMenuItem whose text equals
	 * name exactly; the Fields and Result Type submenus are searched only by their own titles.
	 * Returns null when nothing matches, and the separator is skipped because it is not a
	 * JMenuItem.
	 */
	public MenuElement getMagComponent(String name){
		MenuElement[] magSubComp = _topPanel._magMenu.getSubElements();
		for(int i=0;i<magSubComp.length;i++){
			if(magSubComp[i] instanceof JMenuItem){
				String thisName = ((JMenuItem)magSubComp[i]).getText();
				if(thisName != null && thisName.equals(name))
				return magSubComp[i];
			}
		}
		return null;
	}
	/**
	 * Returns true only if the "Local" item was found and updated. The cast assumes the named item
	 * is a checkbox item, which holds for the four search scope entries.
	 */
	public boolean setLocal(boolean yes){
		JCheckBoxMenuItem local = (JCheckBoxMenuItem) getMagComponent("Local");
		if(local!=null){
			local.setSelected(yes);
			return true;
		}
		return false;
	}
	public boolean setPlaces(boolean yes){
		JCheckBoxMenuItem places = (JCheckBoxMenuItem) getMagComponent("Places");
		if(places!=null){
			places.setSelected(yes);
			return true;
		}
		return false;
	}
	public boolean setWeb(boolean yes){
		JCheckBoxMenuItem web = (JCheckBoxMenuItem) getMagComponent("Web");
		if(web!=null){
			web.setSelected(yes);
			return true;
		}
		return false;
	}
	/**
	 * Reports the "Local" checkbox state; a missing item is logged and read as not selected.
	 */
	public boolean searchLocal(){
		JCheckBoxMenuItem local = (JCheckBoxMenuItem) getMagComponent("Local");
		if(local != null)
			return local.isSelected();
		else System.out.println("Could not find menu item Local");
		return false;
	}
	public boolean searchPlaces(){
		JCheckBoxMenuItem places = (JCheckBoxMenuItem) getMagComponent("Places");
		if(places != null)
			return places.isSelected();
		else System.out.println("Could not find menu item Places");
		return false;
	}
	public boolean searchWeb(){
		JCheckBoxMenuItem web = (JCheckBoxMenuItem) getMagComponent("Web");
		if(web != null)
			return web.isSelected();
		else System.out.println("Could not find menu item Web");
		return false;
	}
	public boolean isSearchRestricted(){
		JCheckBoxMenuItem selection = (JCheckBoxMenuItem) getMagComponent("Selection");
		if(selection != null){
			return selection.isSelected();
		}
		else System.out.println("Could not find menu item Selection");
		return false;
	}
	/**
	 * These restriction queries report fixed values, empty Vectors and false, whatever is ticked
	 * in the Fields and Result Type menus.
	 */
	public Vector getRestrictedLocations(){
		return new Vector();
	}
	public boolean isPlacesRestriction(){
		return false;
	}
	public boolean isMyCmapsRestriction(){
		return false;
	}
	public boolean isTypeRestricted(){
		return false;
	}
	public Vector getTypeRestrictions(){
		return new Vector();
	}
	public boolean isFieldRestricted(){
		return false;
	}
	public Vector getFieldRestrictions(){
		return new Vector();
	}
	public void setSearchMsg(String s){
	}
	/**
	 * Reads the editable combo's current selection as the query text.
	 */
	public String getQuery(){
		return _topPanel._tf.getSelectedItem().toString();
	}
	/**
	 * JTree(Vector) builds a model with a hidden root whose children are the Vector's elements;
	 * the nested Vector becomes a branch node with its own children.
	 */
	public void createComponentShowing() {
		Vector x = new Vector();
		x.add("a");
		x.add("b");
		Vector y = new Vector();
		y.add("c");
		y.add("d");
		y.add("e");
		x.add(y);
		x.add("z");
		_componentShowing = new JTree(x);
		
	}
	/**
	 * Returns the header row holding the ancestor combo and the up button; relies on
	 * _componentShowing already being created.
	 */
	public JPanel createParentBox() {
		_parentNodeBox = new JComboBox();
		_parentNodeBox.setRenderer(new ParentNodeCellRenderer());
		_parentNodeBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A null selection, as while items are being removed, is ignored.
				TreeNode val = (TreeNode) _parentNodeBox.getSelectedItem();
				if (val == null)
					return;
				JTree jTree = _componentShowing;
				if (val != jTree.getModel().getRoot()) {
					((DefaultTreeModel) jTree.getModel()).setRoot(val);
				}
				// Everything after the chosen entry is removed so the last entry is always the
				// node now at the root; choosing the last entry removes nothing.
				int i = _parentNodeBox.getSelectedIndex();
				// drop every entry below the selected one
				while (i < _parentNodeBox.getItemCount() - 1) {
					_parentNodeBox.removeItemAt(_parentNodeBox.getItemCount() - 1);
				}
			}
		});
		// Walks from the current root up through getParent, inserting each node at index 0, so the
		// topmost ancestor ends up first and the current root last.
		TreeNode root = (TreeNode) _componentShowing.getModel().getRoot();
		while (root != null) {
			_parentNodeBox.insertItemAt(root, 0);
			root = root.getParent();
		}
		//set up buttons
		ImageIcon atIcon = null;
		ImageIcon rolloverIcon = null;
		ImageIcon pressedIcon = null;
		Class clazz;
		// The Class object is loaded once and cached in a static field; the icon images are
		// resolved relative to that class's package.
		if (folderBrowserWndClass == null) {
			clazz = folderBrowserWndClass = loadClass("nlk.folderBrowser.FolderBrowserWnd");
		} else {
			clazz = folderBrowserWndClass;
		}
		URL atUrl = clazz.getResource("images/parent.gif");
		URL rolloverUrl = clazz.getResource("images/parent_rollover.gif");
		URL pressedUrl = clazz.getResource("images/parent_pressed.gif");
		atIcon = new ImageIcon(atUrl);
		rolloverIcon = new ImageIcon(rolloverUrl);
		pressedIcon = new ImageIcon(pressedUrl);
		_upBtn = new JButton(atIcon);
		_upBtn.setDisabledIcon(atIcon);
		_upBtn.setRolloverIcon(rolloverIcon);
		_upBtn.setPressedIcon(pressedIcon);
		_upBtn.setToolTipText("up");
		_upBtn.setRolloverEnabled(true);
		_upBtn.setMargin(new Insets(0, 0, 0, 0));
		_upBtn.setBorderPainted(false);
		_upBtn.setContentAreaFilled(false);
		_upBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selects the entry just before the last, the parent of the current root, and the
				// item listener then trims the list. Example: with three entries, index 1 is
				// chosen and the third entry removed. With one entry, i is -1 and nothing happens.
				int i = _parentNodeBox.getItemCount() - 2;
				if (i >= 0)
					_parentNodeBox.setSelectedIndex(i);
			}
		});
		// The combo takes all extra width; the button keeps its natural size at the right edge
		// with a 5-pixel gap.
		JPanel header = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		header.add(_parentNodeBox, gbc);
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 5, 0, 0);
		header.add(_upBtn, gbc);
		return header;
	}
	/**
	 * Maps the drag origin to a table row and starts a move drag only when the model returns a
	 * result for that row; the payload carries the result plus the nodes from getNodesToDrag.
	 */
	public void dragGestureRecognized(DragGestureEvent evt) {
		System.out.println("In PropSidePanel::dragGestureRecognized");
		Point pt = evt.getDragOrigin();
		int row = _results.rowAtPoint(pt);
		ResultTableModel rtm = (ResultTableModel) _results.getModel();
		SearchResult sr = rtm.getResult(row);
		if (sr != null) {
			Vector objToDrag = null;
			objToDrag = getNodesToDrag(sr);
			_dragSource.startDrag(evt, DragSource.DefaultMoveDrop, new TransferableProposition(sr, objToDrag), this);
		}
	}
	/**
	 * Casts the result to ResourceSearchResult and reads its concept map by pid and rid. Returns
	 * null if no resource reader is found; on an I/O or ResioXcp failure it logs the error and
	 * returns whatever was collected so far, possibly an empty Vector.
	 */
	private Vector getNodesToDrag(SearchResult sr) {
		Vector arr = new Vector();
			ResourceSearchResult rsr = (ResourceSearchResult) sr;
			ObjectId sid = new ObjectId(rsr.getSid());
			ObjectId pid = new ObjectId(rsr.getPid());
			ObjectId rid = new ObjectId(rsr.getRid());
			try {
				System.out.println("Reading template...");
				PrivServer ps = PrivServer.getPrivServer();
				ResourceReader rr = ps.getResourceReader(pid, rid);
				if (rr == null) {
					System.out.println("Could not get resource reader for " + pid + ", " + rid);
					return null;
				}
				ConceptMap aConMap = (ConceptMap) rr.readResource();
				CMapComponent comp = new CMapComponent((GraphicalConceptMap) aConMap.getSelectedGraphicalRepRef());
				GraphicalConcept aGraphCon = null;
				// When the map names no root concept, the highest concept on the canvas is used
				// instead.
				Concept aConcept = aConMap.getRootConceptRef();
				if (aConcept == null) {
					aConcept = findRootConcept(comp);
				}
				ObjectId conID = aConcept == null ? null : aConcept.getId();
				// Every graphical entity except the GraphicalConceptMap is kept, and the root's
				// graphical concept is held back to be put at index 0. If conID is null, no
				// concept matches, all concepts go into the list in order, and "could not find
				// root" is logged.
				Enumeration e = comp.getGraphicalEntities();
				Object obj = null;
				while (e.hasMoreElements()) {
					obj = e.nextElement();
					if (obj instanceof GraphicalConcept) {
						GraphicalConcept gConcept = (GraphicalConcept) obj;
						if (gConcept.getConceptRef().getId().equals(conID)) {
							aGraphCon = gConcept;
						} else 
							arr.addElement(obj);
					} else if (!(obj instanceof GraphicalConceptMap))
						arr.addElement(obj);
				}
				if (aGraphCon != null)
					arr.insertElementAt(aGraphCon, 0);
				else
					System.out.println("could not find root");
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (ResioXcp xcp) {
				xcp.printStackTrace();
			}
		return arr;
	}
	/**
	 * Picks the concept with the smallest y, meaning the highest one on the canvas. Because the
	 * comparison is strict, ties keep the first concept found. Only concepts with y below 99999
	 * are considered; when no such concept exists, null is returned.
	 */
	private Concept findRootConcept(CMapComponent comp) {
		// 99999 is the cut-off y value; concepts at or below it are never chosen.
		int largest = 99999;
		int min = largest;
		GraphicalConcept aGraphCon = null;
		Enumeration e = comp.getGraphicalEntities();
		while (e.hasMoreElements()) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalConcept) {
				GraphicalConcept gc = (GraphicalConcept) ge;
				int y = gc.getY();
				if (y < min) {
					min = y;
					aGraphCon = gc;
				}
			}
		}
		return aGraphCon == null ? null : aGraphCon.getConceptRef();
	}
	/**
	 * Accepts a drag as a move only when it offers the template flavor; anything else gets
	 * ACTION_NONE.
	 */
	public int getDropAction(DropTargetDragEvent e) {
		if (e.getCurrentDataFlavorsAsList().contains(TransferableTemplate._transferableTemplateFlavor)) {
			System.out.println("Drop action is Move");
			return DnDConstants.ACTION_MOVE;
		}
		return DnDConstants.ACTION_NONE;
	}
	/**
	 * The source-side drag callbacks need no handling here; only dragGestureRecognized does work.
	 */
	public void dragDropEnd(DragSourceDropEvent arg0) {
		
	}
	public void dragExit(DragSourceEvent arg0) {
		
	}
	public void dropActionChanged(DragSourceDragEvent arg0) {
		
	}
	public void dragOver(DragSourceDragEvent arg0) {
		
	}
	public void dragEnter(DragSourceDragEvent arg0) {
		
	}
	
	/**
	 * Search bar painted over a fixed-size background image, holding the magnifier label with the
	 * options popup, the editable query combo and the stop label that doubles as the progress
	 * spinner.
	 */
	public class BackgroundPanel extends JPanel implements ActionListener,ItemListener {
		ImageIcon _bg;
		JComboBox _tf;
		JLabel _stop;
		JLabel _mag;
		JPopupMenu _magMenu;
		/**
		 * In both arrays index 0 is the "All" entry, which SymItem keeps exclusive of the other
		 * entries.
		 */
		JCheckBoxMenuItem[] _fieldMenuItems;
		JCheckBoxMenuItem[] _typeMenuItems;
		ImageIcon _searchingIcon1;
		ImageIcon _searchingIcon2;
		public static final int ONE_SECOND = 1000;
		Timer _timer;
		
		boolean _stopTimer = false;
		/**
		 * Tracks which of the two loading icons is shown so each timer tick swaps to the other.
		 */
		private boolean _oneShowing = true;
		public BackgroundPanel( ) {
			super( );
			Class clazz;
			// Loaded once and cached in the outer class's static field; the icons are resolved
			// relative to the nlk.indexer package.
			if(propSidePanelClass == null){
				clazz = propSidePanelClass = loadClass("nlk.indexer.PropSidePanel");
			}
			else
				clazz = propSidePanelClass;
			URL bgUrl = clazz.getResource("images/icons/searchFieldBlank.gif");
			URL magGUrl = clazz.getResource("images/icons/magGlass.gif");
			URL loadingUrl1 = clazz.getResource("images/icons/loading1.gif");
			URL loadingUrl2 = clazz.getResource("images/icons/loading2.gif");
			_searchingIcon1 = new ImageIcon(loadingUrl1);
			_searchingIcon2 = new ImageIcon(loadingUrl2);
			this.setBackground(Color.WHITE);
			this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
			this.setOpaque(false);
			_bg = new ImageIcon(bgUrl);
			
			// The panel's minimum and maximum size are pinned to the image's size, so the outer
			// BoxLayout cannot stretch it.
			int ht = _bg.getIconHeight();
			int wd = _bg.getIconWidth();
			System.out.println("Icon is "+wd+", "+ht);
	
			this.setMinimumSize(new Dimension(wd,ht));
			this.setMaximumSize(new Dimension(wd,ht));
			this._tf = new JComboBox();
			this._tf.setBorder(null);
			this._tf.setOpaque(false);
			
			this._tf.setEditable(true);
			this._tf.getEditor().getEditorComponent().addKeyListener(new lSymKey());
			// The query field is 60 pixels narrower than the image to leave room for the
			// magnifier, stop label and spacers in the same row.
			this._tf.setMinimumSize(new Dimension(wd-60,ht));
			this._tf.setMaximumSize(new Dimension(wd-60,ht));
			this._tf.setAlignmentY(Component.CENTER_ALIGNMENT);
			_magMenu = new JPopupMenu();
			// Local, Places and Web start ticked and Selection unticked; the outer class's search
			// getters read exactly these texts.
			JMenuItem item = new JCheckBoxMenuItem("Local");
			item.addItemListener(this);
			item.setSelected(true);
			_magMenu.add(item);
			item = new JCheckBoxMenuItem("Places");
			item.addItemListener(this);
			item.setSelected(true);
			_magMenu.add(item);
			item = new JCheckBoxMenuItem("Selection");
			item.addItemListener(this);
			_magMenu.add(item);
			item = new JCheckBoxMenuItem("Web");
			item.addItemListener(this);
			item.setSelected(true);
			_magMenu.add(item);
			_magMenu.add(new JSeparator());
			item = new JMenuItem("Add Condition");
			item.addActionListener(this);
			_magMenu.add(item);
			_fieldMenuItems = new JCheckBoxMenuItem[8];
			_fieldMenuItems[0] = new JCheckBoxMenuItem("All");
			_fieldMenuItems[1] = new JCheckBoxMenuItem("Title");
			_fieldMenuItems[2] = new JCheckBoxMenuItem("concept");
			_fieldMenuItems[3] = new JCheckBoxMenuItem("linking phrase");
			_fieldMenuItems[4] = new JCheckBoxMenuItem("Description");
			_fieldMenuItems[5] = new JCheckBoxMenuItem("Hidden Comment");
			_fieldMenuItems[6] = new JCheckBoxMenuItem("Displayed Comment");
			_fieldMenuItems[7] = new JCheckBoxMenuItem("Keywords");
			// One SymItem per group, so the All-versus-others rule applies separately to Fields
			// and to Result Type.
			SymItem lSymItem = new SymItem(_fieldMenuItems);
			JMenu fields = new JMenu("Fields");
			JCheckBoxMenuItem x = null;
			for (int i = 0; i < _fieldMenuItems.length; i++) {
				x = _fieldMenuItems[i];
				x.addItemListener(lSymItem);
				fields.add(x);
			}
			_typeMenuItems = new JCheckBoxMenuItem[13];
			_typeMenuItems[0] = new JCheckBoxMenuItem("All");
			_typeMenuItems[1] = new JCheckBoxMenuItem("Concept Map");
			_typeMenuItems[2] = new JCheckBoxMenuItem("Project");
			_typeMenuItems[3] = new JCheckBoxMenuItem("Discussion Thread");
			_typeMenuItems[4] = new JCheckBoxMenuItem("Image");
			_typeMenuItems[5] = new JCheckBoxMenuItem("PDF");
			_typeMenuItems[6] = new JCheckBoxMenuItem("Word");
			_typeMenuItems[7] = new JCheckBoxMenuItem("Movie");
			_typeMenuItems[8] = new JCheckBoxMenuItem("Sound");
			_typeMenuItems[9] = new JCheckBoxMenuItem("Knowledge Model");
			_typeMenuItems[10] = new JCheckBoxMenuItem("Soup");
			_typeMenuItems[11] = new JCheckBoxMenuItem("Text File");
			_typeMenuItems[12] = new JCheckBoxMenuItem("Proposition");
			SymItem rSymItem = new SymItem(_typeMenuItems);
			JMenu resultType = new JMenu("Result Type");
			for (int i = 0; i < _typeMenuItems.length; i++) {
				x = _typeMenuItems[i];
				x.addItemListener(rSymItem);
				resultType.add(x);
			}
			// "All" starts ticked in both groups; this fires SymItem, which keeps the others
			// cleared.
			_fieldMenuItems[0].setSelected(true);
			_typeMenuItems[0].setSelected(true);
			_magMenu.add(fields);
			_magMenu.add(resultType);
			_magMenu.setMaximumSize(new Dimension(30,0));
			_magMenu.setMinimumSize(new Dimension(30,0));
			_mag = new JLabel();
			_mag.setIcon(new ImageIcon(magGUrl));
			_mag.setMinimumSize(new Dimension(30,0));
			_mag.addMouseListener(new PopupListener(_magMenu));
			_stop = new JLabel();
			// The stop label starts on the first loading icon, which matches _oneShowing being
			// true.
			_stop.setIcon(new ImageIcon(loadingUrl1));
			_stop.addMouseListener(new SymMouse());
			this.add(Box.createRigidArea(new Dimension(10,30)));
			this.add(_mag);
			this.add(_tf);
			this.add(Box.createRigidArea(new Dimension(7,0)));
			this.add(_stop);
			
			CreateTimer();
		}
		/**
		 * Each 250 ms tick swaps the stop label between the two loading icons; the _stopTimer
		 * check comes after the swap, so the tick that stops the timer still shows its frame.
		 */
		private void CreateTimer(){
			_timer = new Timer(250, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					if(_oneShowing){
						_stop.setIcon(_searchingIcon2);
						_oneShowing = false;
					}
					else{
						_stop.setIcon(_searchingIcon1);
						_oneShowing = true;
					}
					if(_stopTimer)
						_timer.stop();
				}
			});
		}
		public void rp(){
			System.out.println("In RP");
			repaint();
		}
		/**
		 * Same start and stop steps as the outer startProgress and stopProgress, including
		 * building a new timer after stopping.
		 */
		public void startSearchingThread(){
			System.out.println("Starting spinIcon");
			_timer.start();
		}
		public void stopSearchingThread(){
			System.out.println("Done spinning icon");
			_timer.stop();
			CreateTimer();
		}

		
		/**
		 * Only logs the changed checkbox; the search getters read the item state directly instead.
		 */
		public void itemStateChanged(ItemEvent e){
			Object obj = e.getItem();
			if(obj instanceof JCheckBoxMenuItem){
				JCheckBoxMenuItem m = (JCheckBoxMenuItem) obj;
				String name = m.getText();
				System.out.print(name);
				if(m.isSelected()){
					System.out.println(" is selected");
				}else
					System.out.println(" is not selected");
			}
		}
		/**
		 * Shows the popup at the mouse position on both press and release, without checking
		 * isPopupTrigger.
		 */
		class PopupListener extends MouseAdapter {
			JPopupMenu popup;
			PopupListener(JPopupMenu popupMenu) {
				popup = popupMenu;
			}
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}
			private void maybeShowPopup(MouseEvent e) {
					popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		/**
		 * Handles the event.
		 *
		 * @param event ActionEvent - details of event
		 */
		public void actionPerformed(ActionEvent event) {
			// The cast assumes a JMenuItem source; this listener is registered only on "Add
			// Condition", and it only logs.
			JMenuItem m = (JMenuItem) event.getSource();
			String str = "Action event detected."
			+ "\n   Event source: " + m.getText();
			System.out.println(str);
		}
		/**
		 * Clears every item, "All" included, but only when "All" is currently ticked; otherwise
		 * nothing changes.
		 */
		public void resetMenuItems(JCheckBoxMenuItem[] items) {
			if (items[0].isSelected()) {
				for (int i = 0; i < items.length; i++) {
					((JCheckBoxMenuItem) items[i]).setSelected(false); //uncheck all
				}
			}
		}
		/**
		 * Returns the texts of the ticked items in array order, for example ["Title", "Keywords"],
		 * or an empty Vector if none are ticked.
		 */
		public Vector getSelected(JCheckBoxMenuItem[] items) {
			Vector v = new Vector();
			System.out.println("looking at selections");
			for (int i = 0; i < items.length; i++) {
				if (items[i].isSelected()) {
					System.out.println("Selected "+ items[i].getText());
					v.add(items[i].getText());
				}
			}
			return v;
		}
		/**
		 * Accessor for the 'maximumSize' property.
		 *
		 *@return Returns a Dimension instance containing the desired size of the component or container.
		 */
		public Dimension getMaximumSize() {
			// Tracks the background image each time, so the size follows the image even if _bg is
			// replaced.
			int ht = _bg.getIconHeight();
			int wd = _bg.getIconWidth();
			return new Dimension(wd, ht);
		}
		/**
		 * Accessor for the 'minimumSize' property.
		 *
		 *@return Returns a Dimension instance containing the minimum size the component or container must have to display its contents
		 * in an effective layout.
		 */
		public Dimension getMinimumSize() {
			int ht = _bg.getIconHeight();
			int wd = _bg.getIconWidth();
			return new Dimension(wd, ht);
		}
		/**
		 * The image is drawn before the JPanel painting; because the panel is not opaque, the
		 * JPanel painting does not fill over it, and the children appear on top.
		 */
		protected void paintComponent(Graphics g) {
			g.drawImage(this._bg.getImage(), 0, 0, this);
			super.paintComponent(g);
		}
		class lSymKey extends KeyAdapter {
			public void keyTyped(KeyEvent event) {
				// Only keys typed into the combo's editor start a search.
				if (event.getSource() == _tf.getEditor().getEditorComponent())
					queryField_keyTyped(event);
			}
		}
		/**
		 * On Enter, starts the spinner, adds the query to the combo's history, which repeats on
		 * each search, and runs startSearch on a new thread so the event thread is not blocked.
		 */
		void queryField_keyTyped(KeyEvent event) {
			char c = event.getKeyChar();
			if (c == '\n') {
				startProgress();
				final String query = getQuery();
				System.out.println("You typed " + query);
				_tf.addItem(query);
				new Thread("Indexer-PropSidePanel") {
					public void run() {
						startSearch(false);
					}
				}.start();
			}
		}
		/**
		 * Keeps "All" (index 0) and the other entries of one group apart: ticking any other entry
		 * clears All, clearing the last one re-ticks All, and ticking All clears the rest.
		 */
		class SymItem implements ItemListener {
			JCheckBoxMenuItem[] list;
			public SymItem(JCheckBoxMenuItem[] itmLst) {
				list = itmLst;
			}
			public void itemStateChanged(ItemEvent event) {
				Object object = event.getSource();
				if (object == list[0])
					allBox_itemStateChanged(event);
				else
					checkBox_itemStateChanged(event);
			}
			void checkBox_itemStateChanged(ItemEvent event) {
				checkBox_itemStateChanged_Interaction1(event);
			}
			/**
			 * setSelected on list[0] fires this listener again and goes to the All handler.
			 * Example: All ticked, user ticks Title; All is cleared, the All handler does nothing
			 * because All is now off, and the loop finds Title, so nothing more changes.
			 */
			void checkBox_itemStateChanged_Interaction1(ItemEvent event) {
				//If any of the other boxes are selected remove the all
				if (((JCheckBoxMenuItem) event.getSource()).isSelected()) {
					((JCheckBoxMenuItem) list[0]).setSelected(false); //uncheck all
				}
				//if nothing is selected select all again.
				boolean selected = false;
				for (int i = 0; i < this.list.length;
	            i++) {
					if (((JCheckBoxMenuItem) list[i]).isSelected())
						selected = true;
				}
				if (!selected) {
					((JCheckBoxMenuItem) list[0]).setSelected(true);
				}
			}
			void allBox_itemStateChanged(ItemEvent event) {
				allBox_itemStateChanged_Interaction1(event);
			}
			/**
			 * Re-ticking All after clearing the others keeps it on even if a nested event cleared
			 * it.
			 */
			void allBox_itemStateChanged_Interaction1(ItemEvent event) {
				//If allis selected uncheck others
				if (((JCheckBoxMenuItem) list[0]).isSelected()) {
					for (int i = 1; i < this.list.length; i++) {
						((JCheckBoxMenuItem) list[i]).setSelected(false); //uncheck all
					}
					((JCheckBoxMenuItem) list[0]).setSelected(true);
				}
			}
		}
		/**
		 * Registered on the stop label; clicking it clears the shared result model and invalidates
		 * the table.
		 */
		class SymMouse extends MouseAdapter {
		    public SymMouse() {
		    }
		    public void mousePressed(MouseEvent e){
		        super.mousePressed(e);
		    }
		    public void mouseReleased(MouseEvent e){
		        super.mouseReleased(e);
		    }
		    public void mouseClicked(MouseEvent e){
		    	if(e.getSource().equals(_mag)){
		    		System.out.println("You click on the mag glass");
		    		Point loc = _mag.getLocationOnScreen();
		    		loc.translate(0,20);
		    		_magMenu.setLocation(loc);
		    		_magMenu.setVisible(!_magMenu.isVisible());
		    	}else 
		    		if(e.getSource().equals(_stop)){
		    			System.out.println("You clicked on stop");
		    			// Clears the shared results model; the search thread is not stopped here.
		    			_rtm.clear();
			    		_results.invalidate();
		    		}
		        super.mouseClicked(e);
		    }
		    public void mouseEntered(MouseEvent e){
		        super.mouseEntered(e);
		    }
		    public void mouseExited(MouseEvent e){
		        super.mouseExited(e);
		    }
		}
	}
	static Class propSidePanelClass;
	/**
	 * Renders the ancestor combo's nodes by their toString, indenting each entry 8 pixels per list
	 * index so deeper nodes sit further right; index -1, used for the closed combo's display, is
	 * treated as 0. The height is fixed at 18.
	 */
	public class ParentNodeCellRenderer extends DefaultListCellRenderer {
		public ParentNodeCellRenderer() {
		}
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (value == null)
				return this;
			Component c = super.getListCellRendererComponent(list, ( (TreeNode) value).toString(), index, isSelected, cellHasFocus);
			if (index < 0)
				index = 0;
			this.setBorder(new EmptyBorder(0, index * 8, 0, 0));
			Dimension dim = this.getPreferredSize();
			dim.height = 18;
			this.setPreferredSize(dim);
			return this;
		}
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so
	 * callers need no checked exception handling.
	 */
	static Class loadClass(String s) {
		try { return Class.forName(s); }
		catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
	}
	/**
	 * Cached Class used to find the parent-button icons; filled on the first createParentBox call.
	 */
	static Class folderBrowserWndClass;
}
