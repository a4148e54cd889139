/*
 * Builds a Swing panel where the user limits a search by location and by content kind, and reports
 * the current limits to registered listeners. Check boxes choose whether my cmaps, places and the
 * web are searched, and clicking an icon clicks its box. A radio button switches on a table of
 * chosen folders, which a background FolderThread fills and empties through a folder dialog. Each
 * folder's id and its server id go into two parallel vectors and set the local-map or places flag;
 * while the restriction is on, those flags keep the matching box clear. Kinds chosen in a
 * SelectionFrame come back through itemChanged, and every change ends in notifySearchChanged,
 * which hands five booleans to each listener.
 */
package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableColumn;

import nlk.base.MIMEType;
import nlk.resio.PrivServer;
import nlk.util.FolderFetcher;
import nlk.util.GeneralUtils;
import nlk.util.resourceChoosers.OpenMultipleDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Registers itself with its own selection frame, so choices made there arrive through itemChanged.
 */
public class RestrictPanel extends JPanel implements SelectionFrameListener {
 
	/**
	 * Guards addNotify so that the growth by insets and menu-bar height happens only the first
	 * time the panel gets a native peer.
	 */
	boolean frameSizeAdjusted = false;
	JPanel restrictPanel = new JPanel();
	JPanel midPanel = new JPanel();
	JLabel whereLabel = new JLabel();
	JLabel placeIcon = new JLabel();
	JLabel myCmapIcon = new JLabel();
	JLabel webIcon = new JLabel();
	ImageIcon _placeIcon;
	ImageIcon _mycmapIcon;
	ImageIcon _webIcon;
	public JRadioButton restrictSearchButton = new JRadioButton();
	public JScrollPane _locScroll;
	public JTable _locationTable;
	JButton addButton = new JButton();
	JButton removeButton = new JButton();
	public JCheckBox _placesCheckBox = new JCheckBox();
	public JCheckBox _cmapCheckBox = new JCheckBox();
	public JCheckBox _webCheckBox = new JCheckBox();
	public JCheckBox _searchPrivateCheckBox = new JCheckBox();
	JLabel whatToLabel = new JLabel();
	JButton changeButton = new JButton();
	I18N _i18n; 
	Core _core;
	Module _module;
	SearchWnd _sWnd;
	/**
	 * Entry i is the server id of the folder at entry i of _folderRestriction. FolderThread adds
	 * and removes both at the same index, so the two vectors must keep the same order and length.
	 */
	public Vector _serverRestriction = null;		//Server Id info for folders
	public Vector _folderRestriction = null;		//Folder Id Info.
	/**
	 * Localized labels of resource kinds, filled by specializeQuery and rebuilt on every
	 * itemChanged.
	 */
	public Vector _typeRestriction = null;			//What to find ?:General Types.
	/**
	 * Localized labels of map parts such as concepts or titles, filled by specializeQuery
	 * alongside _typeRestriction.
	 */
	public Vector _fieldRestriction = null;			//What to find ?:Specific Fields.
	/**
	 * Keys are the localized labels shown to the user and values are the internal kind or field
	 * names, so two labels that translate to the same text would overwrite each other.
	 */
	public Hashtable _fieldTransTable = null;
	/**
	 * True while at least one restricting folder lives on the private server; FolderThread sets it
	 * on add and recomputes it after removals.
	 */
	public boolean _myCmapsRestriction = false;
	/**
	 * True while at least one restricting folder lives on a server other than the private server.
	 */
	public boolean _placesRestriction = false;
	public boolean _privatePlacesRestriction = false;
	public SelectionFrame _sf = null;
	protected String _resName = "";
	protected String _resDesc = "";
	protected MIMEType _resMIMEType = null;
	/**
	 * RestrictPanelListener instances, called by notifySearchChanged in the order they were added.
	 */
	protected Vector _listeners = new Vector();
	public Font mainFont = GeneralUtils.FONT_TAHOMA_11;
	/**
	 * Bold variant of the main font at the same size, used for the two section headings.
	 */
	public Font BOLD = new Font (mainFont.getName(),Font.BOLD,mainFont.getSize());

	public RestrictPanel(SearchWnd sWnd, Core core, Module module) {
		_sWnd = sWnd;	//used as the parent for dialogs..
		_core = core;
		_module = module;
		//Define important vectors..
		_i18n = ((SearchMod) SearchMod.getModule())._i18n;
		
		_serverRestriction = new Vector();
		_folderRestriction = new Vector();
		_typeRestriction = new Vector();
		_fieldRestriction = new Vector();
		_myCmapsRestriction = false;
		_placesRestriction = false;
		_privatePlacesRestriction = false;
		_fieldTransTable = new Hashtable();
		// Maps each localized menu label to the internal key for that kind or field; the
		// translated text is the key, so lookups must use the same translated string.
		_fieldTransTable.put(_i18n.getString("sAll"), "");
		_fieldTransTable.put(_i18n.getString("sCMap"), "cmap");
		_fieldTransTable.put(_i18n.getString("sImage"), "image");
		_fieldTransTable.put(_i18n.getString("sSound"), "audio");
		_fieldTransTable.put(_i18n.getString("sMovie"), "movie");
		_fieldTransTable.put(_i18n.getString("sText"), "text");
		_fieldTransTable.put(_i18n.getString("sProject"), "project");
		_fieldTransTable.put(_i18n.getString("sKnowledgeModel"), "knowledgeModel");
		_fieldTransTable.put(_i18n.getString("sConcept"), "concepts");
		_fieldTransTable.put(_i18n.getString("sLinkingPhrase"), "links");
		_fieldTransTable.put(_i18n.getString("sTitle"), "title");
		_fieldTransTable.put(_i18n.getString("sDescription"), "desc");
		_fieldTransTable.put(_i18n.getString("sKeyword"), "keyword");
		_fieldTransTable.put(_i18n.getString("sDisplayedComment"), "dispComment");
		_fieldTransTable.put(_i18n.getString("sHiddenComment"), "hidComment");
		_fieldTransTable.put(_i18n.getString("sCreator"), "creator");
		// Grid rows run: heading 0, icons 1, check boxes 2, restrict button 3, folder table 4 to
		// 11, second heading 13, change button 14.
		setLayout(new GridBagLayout());
		setSize(270, 410);
		setMinimumSize(new Dimension(270, 250));
		whereLabel.setText(_i18n.getString("Where"));
		whereLabel.setFont(BOLD);
		add(whereLabel,new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(13, 13, 13, 0), 0, 0));
		// The icons are loaded relative to this class's package; if the class lookup fails, the
		// icon fields stay null and the labels show no image.
		try{
			Class thisclass = Class.forName("nlk.indexer.RestrictPanel");
			_placeIcon = new ImageIcon(thisclass.getResource("encodings/places_search.gif"));
			_mycmapIcon = new ImageIcon(thisclass.getResource("encodings/mycmaps_search.gif"));
			_webIcon = new ImageIcon(thisclass.getResource("encodings/www.gif"));
		}catch (ClassNotFoundException e) {
			System.out.println("Couldn't find the restrictpanel class");
		}
		//Fill in the icons for the search locations.
		myCmapIcon.setIcon(_mycmapIcon);
		// Each icon sits in the same grid column as its check box in the row below, so icon and
		// box line up.
		add(myCmapIcon,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 13,5, 0), 0, 0));
		placeIcon.setIcon(_placeIcon);
		add(placeIcon,new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		webIcon.setIcon(_webIcon);
		add(webIcon,new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 13), 0, 0));
		//Fill in the checkboxes below the icons.
		_cmapCheckBox.setText(_i18n.getString("MyCMaps"));
		_cmapCheckBox.setFont(mainFont);
		add(_cmapCheckBox,new GridBagConstraints(0, 2,   1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 13,0, 0), 0, 0));
		_placesCheckBox.setFont(mainFont);
		_placesCheckBox.setText(_i18n.getString("Places"));
		add(_placesCheckBox,new GridBagConstraints(1, 2,   1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,  0, 0, 0), 0, 0));
		_webCheckBox.setFont(mainFont);
		_webCheckBox.setText("Web");
		add(_webCheckBox,new GridBagConstraints(2, 2,  1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, 	new Insets(0,  0, 0, 13), 0, 0));
		//Fill in the restrict button
		restrictSearchButton.setFont(mainFont);
		restrictSearchButton.setText(_i18n.getString("Restrict"));
		restrictSearchButton.setActionCommand("Restrict search to these locations");
		add(restrictSearchButton,new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,13,0,13), 0, 0));
		restrictSearchButton.setForeground(Color.black);
		//SetFields for the table and button pane
		_locScroll = new JScrollPane();
		// The table takes its columns and rows from a LocationTableModel, which FolderThread later
		// grows and shrinks.
		_locationTable = new JTable();
		_locationTable.setModel(new LocationTableModel(_i18n));
		_locationTable.setShowGrid(false);
		_locationTable.setRowHeight(20);
		// Once a selection settles, Remove is enabled only when rows are selected and Add is
		// enabled, which ties Remove to the restriction being on.
		_locationTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
            	if(_locationTable.getSelectedRowCount()<=0)
            		removeButton.setEnabled(false);
            	else if(addButton.isEnabled())
            		removeButton.setEnabled(true);
            }
        }
    });
		// Table and scroll pane start disabled to match the unselected restrict button. The
		// restrict handler flips each of these states rather than setting them, so the starting
		// states must match.
		enableTable(false);
		_locScroll.setEnabled(false);
		setColumnWidths();
		//Layout 
		_locScroll.getViewport().add(_locationTable);
		_locScroll.getViewport().setBackground(Color.white);
		midPanel.setLayout(new BorderLayout());
		midPanel.add(_locScroll,BorderLayout.CENTER);
		JPanel p2 = new JPanel();
		// The table panel spans eight rows with a wider left inset, so it sits indented under the
		// restrict button and takes all spare space.
		add(midPanel,new GridBagConstraints(0, 4,   3, 8, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 35, 0, 13), 0, 0));
		addButton.setFont(mainFont);
		addButton.setText(_i18n.getString("Add"));
		addButton.setActionCommand("jbutton");
		addButton.setMargin(new Insets(2, 12, 2, 12));
		p2.add(addButton);
		// Add stays disabled until the restrict button is selected, and the restrict handler flips
		// it from here.
		addButton.setEnabled(false);
		removeButton.setFont(mainFont);
		removeButton.setText(_i18n.getString("Remove"));
		removeButton.setActionCommand("jbutton");
		removeButton.setEnabled(false);
		removeButton.setMargin(new Insets(2, 12, 2, 12));
		p2.add(removeButton);
		midPanel.add(p2,BorderLayout.SOUTH);
		whatToLabel.setFont(BOLD);
		whatToLabel.setText(_i18n.getString("SelectWhat"));
		add(whatToLabel,new GridBagConstraints(0, 13, 3, 1, 1.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(13, 13, 5, 0), 0, 0));
		changeButton.setFont(mainFont);
		changeButton.setText(_i18n.getString("Change"));
		add(changeButton,new GridBagConstraints(0, 14, 3, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,  0, 13, 0), 0, 0));
		//_searchPrivateCheckBox
		_searchPrivateCheckBox.setFont(mainFont);
		_searchPrivateCheckBox.setText("Search Private Servers");
		_searchPrivateCheckBox.setMargin(new Insets(2, 12, 2, 12));
		_searchPrivateCheckBox.setSelected(true);
		//Setup Handling on fields
		SymItem lSymItem = new SymItem();
		_placesCheckBox.addItemListener(lSymItem);
		_cmapCheckBox.addItemListener(lSymItem);
		_webCheckBox.addItemListener(lSymItem);
		_searchPrivateCheckBox.addItemListener(lSymItem);
		SymMouse aSymMouse = new SymMouse();
		placeIcon.addMouseListener(aSymMouse);
		myCmapIcon.addMouseListener(aSymMouse);
		webIcon.addMouseListener(aSymMouse);
		SymAction lSymAction = new SymAction();
		addButton.addActionListener(lSymAction);
		removeButton.addActionListener(lSymAction);
		changeButton.addActionListener(lSymAction);
		restrictSearchButton.addItemListener(lSymItem);
		// The selection frame is built once and reused; registering this panel is what makes its
		// choices reach itemChanged.
		_sf = new SelectionFrame(_sWnd,_i18n);
		_sf.addListener(this);
	}
	
	/**
	 * Fixes the first column to the width of its header text plus 20 pixels, so it cannot be
	 * resized, and gives the second column a preferred width of 80. FolderThread calls this again
	 * after each add or remove.
	 */
	private void setColumnWidths(){
		//Set Column Widths
		String s = _locationTable.getColumnName(0);
		JLabel l = new JLabel(s);
		FontMetrics fm = l.getFontMetrics( l.getFont() );
		int width = SwingUtilities.computeStringWidth( fm, s ) + 20;
		JTextField tempTF = null;
		TableColumn column = _locationTable.getColumnModel().getColumn(0);
		column.setMaxWidth(width);
		column.setMinWidth(width);
		column.setPreferredWidth(width);
		column.setResizable(false);
		_locationTable.getColumnModel().getColumn( 1 ).setPreferredWidth(80);
	}
	public void addNotify()
	{
	  // The size is read before super.addNotify so the growth below is added to the size set in
	  // the constructor.
	  Dimension size = getSize();
	  super.addNotify();
	  if (frameSizeAdjusted)
	    return;
	  frameSizeAdjusted = true;
	  Insets insets = getInsets();
	  JMenuBar menuBar = getRootPane().getJMenuBar();
	  int menuHeight = 0;
	  if (menuBar != null)
	    menuHeight = menuBar.getPreferredSize().height;
	  // For example, a size of 270 by 410 with insets of 5 on each side and a 20 pixel menu bar
	  // becomes 280 by 440.
	  setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuHeight);
	}
	/**
	 * Routes the three location boxes to legalCheck and the restrict button to its toggle handler;
	 * events from any other source are ignored.
	 */
	class SymItem implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			Object object = event.getSource();
			if (object == _placesCheckBox || object == _cmapCheckBox || object == _webCheckBox )
				checkBox_itemStateChanged(event);
			else if (object == restrictSearchButton )
				restrictSearchButton_itemStateChanged(event);			
		}
	}
	void checkBox_itemStateChanged(ItemEvent event) {
		checkBox_itemStateChanged_Interaction1(event);
	}

	/**
	 * Listeners are told of a change only when legalCheck lets the new state stand.
	 */
	void checkBox_itemStateChanged_Interaction1(ItemEvent event) {
		if(legalCheck(event))
			notifySearchChanged();
	}

	/** legalCheck
	 *	Checks whether it's possible to check a a item.
	 *	If all restrictions are selected, and you have selected
	 *	to restrict an object with this restriction, it is not possibly to 
	 *	Check in the restriction check box.
	 */
	boolean legalCheck(ItemEvent event) {
		// If a box is turned on while its location is held by a folder restriction, the box is
		// cleared again. That setSelected(false) fires a nested item event, which passes this
		// check and notifies, so returning false only stops a second notification.
		Object object = event.getSource();
		if (	(object == _placesCheckBox) 	&& 
				_placesCheckBox.isSelected()	&& 
				_placesRestriction				&&
				restrictSearchButton.isSelected()){
				_placesCheckBox.setSelected(false);
				return false;
		} else if( (object == _cmapCheckBox) 	&& 
				_cmapCheckBox.isSelected()		&& 
				_myCmapsRestriction 			&&
				restrictSearchButton.isSelected()) {
				_cmapCheckBox.setSelected(false);
				return false;				
		}	
		return true;
	}
	


	/**
	 * Makes each location icon act as a second click target for the check box beneath it.
	 */
	class SymMouse extends MouseAdapter {
		public void mouseReleased(MouseEvent event) {
			Object object = event.getSource();
			if (object == placeIcon)
				placeIcon_mouseReleased(event);
			else if (object == myCmapIcon)
				myCmapIcon_mouseReleased(event);
			else if (object == webIcon)
				webIcon_mouseReleased(event);
		}
	}

	void placeIcon_mouseReleased(MouseEvent event) {
		placeIcon_mouseReleased_Interaction1(event);
	}

	void placeIcon_mouseReleased_Interaction1(MouseEvent event) {
		try {
			// doClick runs the full press on the box, so the item listener and legalCheck run just
			// as for a direct click.
			_placesCheckBox.doClick();

		} catch (java.lang.Exception e) {
		}
	}

	void myCmapIcon_mouseReleased(MouseEvent event) {
		myCmapIcon_mouseReleased_Interaction1(event);
	}

	void myCmapIcon_mouseReleased_Interaction1(MouseEvent event) {
		try {
			System.out.println("Executed a simulated mouse click on cmapCheckBox");
			_cmapCheckBox.doClick();

		} catch (java.lang.Exception e) {
		}
	}

	void webIcon_mouseReleased(MouseEvent event) {
		webIcon_mouseReleased_Interaction1(event);
	}

	void webIcon_mouseReleased_Interaction1(MouseEvent event) {
		try {
			_webCheckBox.doClick();

		} catch (java.lang.Exception e) {
		}
	}
	
	///////////////////////
	//Button Handling
	///////////////////////
	
	class SymAction implements java.awt.event.ActionListener {
		/**
		 * Routes Add and Remove to FolderThread actions, and Change to the selection frame.
		 */
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == addButton)
				addButton_actionPerformed(event);
			else if (object == removeButton)
				removeButton_actionPerformed(event);
			else if (object == changeButton)
				changeButton_actionPerformed(event);
		}
	}

	void addButton_actionPerformed(java.awt.event.ActionEvent event) {
		addButton_actionPerformed_Interaction1(event);
	}

	/**
	 * Folder selection runs on its own thread, so the dialog and server lookups do not hold up
	 * this handler.
	 */
	void addButton_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
		FolderThread tThread = new FolderThread("add");
		tThread.start();
	}	
	
	void removeButton_actionPerformed(java.awt.event.ActionEvent event) {
		removeButton_actionPerformed_Interaction1(event);
	}

	void removeButton_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
		FolderThread tThread = new FolderThread("rem");
		tThread.start();
	}

	void changeButton_actionPerformed(java.awt.event.ActionEvent event) {
		changeButton_actionPerformed_Interaction1(event);
		notifySearchChanged();
	}
	
	void changeButton_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
		try{ 
			// The frame is preloaded with the current field and type lists so it opens showing
			// what is already chosen.
			_sf.setBoxes(_fieldRestriction, _typeRestriction);
			_sf.setVisible(true);
		}catch (java.lang.Exception e) {
		}
	}
	/** specializeQuery
	 *	Adds the _selectedQueryType string to the type restrictions or
	 *  the field restrictions.
	 */
	public void specializeQuery(String _selectedQueryType){
		// Each call clears the web box, so choosing any kind or field in the selection frame turns
		// web search off.
		_webCheckBox.setSelected(false);
		if (_selectedQueryType.equals(_i18n.getString("sCMap")) || 
			_selectedQueryType.equals(_i18n.getString("sImage")) || 
			_selectedQueryType.equals(_i18n.getString("sSound")) || 
			_selectedQueryType.equals(_i18n.getString("sMovie")) || 
			_selectedQueryType.equals(_i18n.getString("sText")) || 
			_selectedQueryType.equals(_i18n.getString("sProject")) || 
			_selectedQueryType.equals(_i18n.getString("sKnowledgeSoup")) || 
			_selectedQueryType.equals(_i18n.getString("sDT")) ||
			_selectedQueryType.equals(_i18n.getString("sProp")) ||
			_selectedQueryType.equals(_i18n.getString("sMOM"))||
			_selectedQueryType.equals(_i18n.getString("sKnowledgeModel"))) {
			// Resource kinds go to _typeRestriction, map parts go to _fieldRestriction, and a
			// label matching neither list is dropped.
			_typeRestriction.add(_selectedQueryType);
		} else if (_selectedQueryType.equals(_i18n.getString("sConcept")) || 
			_selectedQueryType.equals(_i18n.getString("sLinkingPhrase")) || 
			_selectedQueryType.equals(_i18n.getString("sTitle")) || 
			_selectedQueryType.equals(_i18n.getString("sDescription")) ||
			_selectedQueryType.equals(_i18n.getString("sKeyword")) ||
			_selectedQueryType.equals(_i18n.getString("sDisplayedComment")) ||
			_selectedQueryType.equals(_i18n.getString("sCreator")) ||
			_selectedQueryType.equals(_i18n.getString("sHiddenComment"))) {
			_fieldRestriction.add(_selectedQueryType);
		}
	}
	/** itemChanged
	 *	Rebuilds the type and field restrictions from the selection frame
	 */
	public void itemChanged() {
		// Both lists are cleared and rebuilt from the frame's full selection, so items the user
		// deselected drop out. An empty selection leaves both lists empty and the web box
		// untouched.
		_typeRestriction.removeAllElements();
		_fieldRestriction.removeAllElements();
		Vector selected = _sf.getSelected();
		for(int i=0;i<selected.size();i++)
			specializeQuery((String)selected.get(i));
		notifySearchChanged();
	}

	void restrictSearchButton_itemStateChanged(ItemEvent event) {
		restrictSearchButton_itemStateChanged_Interaction1(event);
	}

	/**
	 * Each control is flipped rather than set from the button's state. This keeps them in step
	 * only because they start in the state that matches an unselected button and every selection
	 * change comes through here.
	 */
	void restrictSearchButton_itemStateChanged_Interaction1(ItemEvent event) {

		try {
			_locScroll.setEnabled(!_locScroll.isEnabled());
			enableTable(!_locationTable.isEnabled());
			addButton.setEnabled(!addButton.isEnabled());
			// Turning the restriction on enables Remove only if rows are already selected; turning
			// it off always disables Remove.
			if(removeButton.isEnabled()==false){
				if(this._locationTable.getSelectedRowCount()>0)
					removeButton.setEnabled(true);
			}
			else
				removeButton.setEnabled(false);
			//If folders were selected forces folder restrictions.
			if(!_folderRestriction.isEmpty() && restrictSearchButton.isSelected()){
				if(_placesRestriction)
					_placesCheckBox.setSelected(!_placesRestriction);
				if(_myCmapsRestriction){
					_cmapCheckBox.setSelected(!_myCmapsRestriction);
				}
			}
			notifySearchChanged();
		} catch (java.lang.Exception e) {
	}
	
}
	/**
	 * Uses Metal text colours so the disabled table and header look greyed out, not just
	 * unresponsive.
	 */
	public void enableTable(boolean canEnable) {
		ColorUIResource color; 
		if(canEnable)
			color = MetalLookAndFeel.getControlTextColor();
		else
			color = MetalLookAndFeel.getInactiveControlTextColor();
		_locationTable.setForeground(color);
		_locationTable.setSelectionForeground(color);
		_locationTable.setEnabled(canEnable);
		_locationTable.getTableHeader().setForeground(color);
		_locationTable.getTableHeader().setEnabled(canEnable);
	}
	/**
	 * Listeners are kept in a Vector, so adding the same one twice means it is notified twice.
	 */
	public void addListener(RestrictPanelListener w) {
		_listeners.add(w);
	}
	/** notifySearchChanged notifies all listeners that the search 
	 *	restrictions have changed.
	 */
	public void notifySearchChanged() {
		System.out.println("Going to notify");
		// Each listener gets, in order: my cmaps searched, places searched, web searched, folder
		// restriction active, and kind or field restriction present. For example, with all boxes
		// clear, the restriction on and one local folder listed, the flags are true, false, false,
		// true, false.
		Enumeration e = _listeners.elements();
		while (e.hasMoreElements()) {
			System.out.println("Notify.....");
			((RestrictPanelListener)e.nextElement()).searchChanged(		
					_cmapCheckBox.isSelected() 		|| (_myCmapsRestriction && restrictSearchButton.isSelected()),
					_placesCheckBox.isSelected() 	|| (_placesRestriction&& restrictSearchButton.isSelected()),
					_webCheckBox.isSelected(), 
					(_folderRestriction.size()>0 && restrictSearchButton.isSelected()), 
					_fieldRestriction.size()>0 || _typeRestriction.size()>0);
		}
	}
	/** FolderThread is used to update the table model for restricting the
	 *	table model, while preserving the GUI for list retrieval problems.
	 */
	public class FolderThread extends Thread{
		String _action = "";
		public FolderThread(String action)
		{
			_action = action;
		}
		public void run(){
			// The cursor is saved first so it can be restored once the wait cursor is no longer
			// needed.
			Cursor currentCursor = getCursor(); 
			LocationTableModel model = (LocationTableModel) _locationTable.getModel();
			if(_action.equals("add")){
				SearchLocation newLoc;
				System.out.println("Selecting a folder:");
				OpenMultipleDialog dialog = new OpenMultipleDialog(new FolderFetcher(_core,_module),2,_sWnd,true);
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();				
				// Places the dialog near the centre of the screen before it is shown.
				dialog.setLocation((screenSize.width/2) - 225,(screenSize.height/2) - 135); 
				int retVal = dialog.showDlg();
				// Only a return value of 1 goes on to add folders; any other value leaves the
				// table, the lists and the cursor as they were.
				if(retVal==1){
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					Vector selected = dialog.getSelectedItems();
					System.out.println("Got results from Open..");
					if(selected!=null){
						System.out.println("There are " + selected.size() + " elements");
					}else
						System.out.println("Selected is null");
					// A null selection is treated as an empty one, so the loop simply does not
					// run.
					Enumeration e = (selected!=null) ? selected.elements() : new Vector().elements();
					while(e.hasMoreElements()){
						ViewEntry entry = (ViewEntry)e.nextElement();
						String resId = entry.getResourceInfo().getResourceId().toString();
						String servId = entry.getResourceInfo().getCachedServerId().toString();
						String myServId = PrivServer.getPrivServer().getServerId().toString();
						int index = _folderRestriction.indexOf(resId);	
						// An entry is skipped only when its resource id is already listed and the
						// server id stored at that same index matches; otherwise it is added
						// again.
						if(index>=0 && (index<0  || _serverRestriction.get(index).equals(servId)))
							System.out.println("Selection " + entry.getResourceInfo().getResourceId().toString()+ " was already in the list");
						else
						{
							newLoc = new SearchLocation( entry,  _core,   _module);
							model.addLocation( newLoc);
							//Add to restriction lists.
							_folderRestriction.add(resId);
							_serverRestriction.add(servId);
							System.out.println(servId + " == " +  myServId + " is " + servId.equals(myServId));
							// A folder on the private server marks the local-map restriction and
							// clears the cmap box; a folder on any other server marks the places
							// restriction and clears the places box.
							if(servId.equals(myServId)){
								_myCmapsRestriction = true;
								_cmapCheckBox.setSelected(false);
							}else{
								_placesRestriction = true;
								_placesCheckBox.setSelected(false);
							}
						}
					}
					// Column widths are reset and listeners are told only after all selected
					// entries have been handled, so they hear of the change once.
					setColumnWidths();
					notifySearchChanged();
					setCursor(currentCursor);
				}
			}//end of add
			else if(_action.equals("rem"))
			{
				int[] localrows = _locationTable.getSelectedRows();
				int[] rows = null; 
				//Remove from the highest row down so the lower indices stay valid.
				Arrays.sort(localrows);
				// Sorted ascending, then copied in reverse, so removal runs from the highest row
				// down. For example, a selection of 1, 4, 2 sorts to 1, 2, 4 and is removed as 4,
				// 2, 1, leaving the lower indices valid.
				rows = new int[localrows.length];
				int m = 0;
				for(int n=localrows.length-1;n>=0;n--){
					rows[m] = localrows[n];
					m++;
				}
				if(rows!=null){
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					System.out.println("\n\nThere are " + rows.length + " rows selected to remove. There are " + model.getRowCount() + " elements in the table.");
					for(int ii=0;ii<rows.length;ii++)
						System.out.println("Selected row " + ii + ":" +rows[ii]);
					for(int i=0;i<rows.length;i++){
						System.out.println("Removing row " + i + ":" +rows[i]);
							SearchLocation rLoc  = model.remLocation(rows[i]);
						// The removed row's resource id locates its entry in the folder list, and
						// the same index removes the matching server id.
						int index = _folderRestriction.indexOf(rLoc.getResourceId().toString());
						if(index>=0){
							String delFolder = (String)_folderRestriction.remove(index);
							String delServer= "No server Restriction";
							// If the server list is shorter than the folder list, only the folder
							// entry is removed and a placeholder is printed.
							if(_serverRestriction.size()>index)
								delServer = (String)_serverRestriction.remove(index);
							System.out.println("Removed " + delFolder + " " + delServer);
						}
					}
					//Check remaining Folders for server restrictions
					String serverId = PrivServer.getPrivServer().getServerId().toString();
					// Both flags are rebuilt from scratch over the remaining server ids, so
					// removing the last folder of one kind clears its flag.
					_myCmapsRestriction = false;
					_placesRestriction = false;
					Enumeration e = _serverRestriction.elements();
					while(e.hasMoreElements()){
						if(((String)e.nextElement()).equals(serverId)){ 
							System.out.println("Found a local cmap folder restriction");
							_myCmapsRestriction = true;
						}
						else{
							System.out.println("Found a server folder restriction");
							_placesRestriction = true;
						}
					}
					//if there are no remaining restrictions. enable cmap and server checkboxes
					if(_serverRestriction.size()==0){
						// With no folders left, the restriction is switched off, which fires the
						// toggle handler and disables the table and buttons again, and both
						// location boxes are turned back on.
						restrictSearchButton.setSelected(false);
						_placesCheckBox.setSelected(true);
						_cmapCheckBox.setSelected(true);
					}
					setColumnWidths();
				}
				// Listeners are told and the cursor is restored even when no rows were selected.
				notifySearchChanged();
				setCursor(currentCursor);
			}
		}
	}
		
}
