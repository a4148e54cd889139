package nlk.resourceTracker.gui;

import core.base.Core;
import core.base.CoreWnd;
import core.exception.ImageNotFoundXcp;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import nlk.base.ResourceInfo;
import nlk.resourceTracker.ResourceTracker;
import nlk.resourceTracker.ResourceTrackerMod;
import nlk.resourceTracker.ResourceTrackerUtils;
import nlk.resourceTracker.data.ResourceLinkEntry;
import nlk.resourceTracker.data.TrackedEntry;
import nlk.resourceTracker.gui.entryTable.EntryTable;
import nlk.resourceTracker.gui.entryTable.ResourceLinkEntryTableModel;
import nlk.resourceTracker.gui.entryTable.TrackedEntryDragGestureListener;
import nlk.resourceTracker.gui.entryTable.TrackedEntryTableModel;

/**
 *  Summary: Window to display tracked resource information.  <br>
 *  @see core.base.CoreWnd
 */

public class ResourceTrackerWnd extends CoreWnd {
	public static final String WND_NAME = "ResourceTrackerWnd";
	
	// Default GUI sizes. 
	private static final int DEFAULT_WND_WIDTH = 700;	
	private static final int DEFAULT_WND_HEIGHT = 500;
	
	// Images.
	private static final String IN_LINK_IMAGE_NAME = "in_links.gif";
	private static final String OUT_LINK_IMAGE_NAME = "out_links.gif";

	private static final String BUNDLE_PATH = "nlk.resourceTracker.encodings.ResourceTrackerWnd";
	private static I18N _I18N;	// internationalization class
    private boolean[] _checkedColumns; 		// Column flags that are checked (visible) 
    
	private EntryTable _resourceLinkEntryTable;		// displays resource info for the selected tracked resource 
	private EntryTable _trackedEntryTable;			// displays tracked resources
	
	private ResourceTracker _resourceTracker;	// tracks resources
	private ResourceTrackerMod _rtMod;
	
	// The tracked resource name is appended to this initial title.
	private String _wndTitle;
	
	
	public ResourceTrackerWnd(Core ap) {		
		super(ap);
		
		// One bundle is shared by all windows and is loaded by the first constructor.
		if ( _I18N == null ) _I18N = new I18N(BUNDLE_PATH);
		_wndTitle = _I18N.getString("WindowTitle_ResourceTracker");
	}

	
	public static String getStaticWndType() {
		return WND_NAME;
	}

	
	public String getContainerType() {
		return WND_NAME;
	}


	/**
	 * initWnd must run before super.init, and setModule and setViewOptions use the tables it
	 * creates, so both work only after init.
	 */
	public void init(boolean isSubWnd) {
		initWnd();		
		super.init(isSubWnd);		
	}

	
	public void setResourceTracker(ResourceTracker tracker) {
		_resourceTracker = tracker;
		// The title becomes "<title> - <resource name>", so the tracker and its resource info must
		// be non-null.
		setTitle(_wndTitle + " " + "-" + " " + _resourceTracker.getKMResourceInfo().getResourceName());	
	}
	
	public ResourceTracker getResourceTracker() {
		return _resourceTracker;
	}
	
	
	public ResourceTrackerMod getResourceTrackerMod() {
		return _rtMod;
	}
	
	/**
	 * If either image fails to load, the icons not yet loaded stay null and are still passed to
	 * both tables. Each call adds the module again as an observer of both tables.
	 */
	public void setModule(ResourceTrackerMod mod) {
		_rtMod = mod;
		
		ImageIcon inIcon = null;
		ImageIcon outIcon = null;
		
		try {
			inIcon = ImageLoader.getImageAsImageIcon(_rtMod, IN_LINK_IMAGE_NAME);
			outIcon = ImageLoader.getImageAsImageIcon(_rtMod, OUT_LINK_IMAGE_NAME);						
		} catch ( ImageNotFoundXcp infX ) {
			infX.printStackTrace();
		}
		
		_trackedEntryTable.setInLinkIcon(inIcon);
		_trackedEntryTable.setOutLinkIcon(outIcon);
		_resourceLinkEntryTable.setInLinkIcon(inIcon);
		_resourceLinkEntryTable.setOutLinkIcon(outIcon);

		// Observers to allow Module to respond to row selections.
		_trackedEntryTable.getEntryTableObservable().addObserver(_rtMod);
		_resourceLinkEntryTable.getEntryTableObservable().addObserver(_rtMod);
	}
	
	
	private void initWnd() {
		JPanel mainPanel = new JPanel(new GridBagLayout());	// Contains side panel and resource link tables panel.
		
		// Side panel - resource selection panel.
		ResourceSelectionSidePanel rssp = new ResourceSelectionSidePanel(this);
		
		// Column 0 has weight 0, so the side panel keeps its preferred size and all extra space
		// goes to the tables panel.
		mainPanel.add(rssp, new GridBagConstraints(0, 0, 1, 1, 0, 0, 
												   GridBagConstraints.FIRST_LINE_START,
												   GridBagConstraints.NONE,
												   new Insets(13, 13, 13, 13),
												   0, 0));		


        // Panel containing tracked resource table and resource link entry table.	
		JPanel resourceTablesPanel = new JPanel(new GridBagLayout());
		
		// ********  Top table - tracked resources table. *******
		_trackedEntryTable = new EntryTable(new TrackedEntryTableModel(ResourceTrackerUtils.EMPTY_VECTOR),
										    this);
		// The model gets a back reference to its table. This can only be set after the table
		// exists, because the table takes the model in its constructor.
		_trackedEntryTable.getEntryTableModel().setEntryTable(_trackedEntryTable);		
		// One flag per tracked-table column (13). Columns 5 to 8 and 12 start hidden.
		// getCheckedColumns returns this same array, and setViewOptions does not replace it.
		_checkedColumns = new boolean[] {true, true, true, true, true, false, false, false, false, true, true,
										 true, false};
		setViewOptions(_checkedColumns);
		
		// Drag support for tracked resources.
	    TrackedEntryDragGestureListener trackedResourceDragL = 
	    	new TrackedEntryDragGestureListener(_trackedEntryTable);				
		_trackedEntryTable.setUpDrag(trackedResourceDragL);

		// Mouse Listener
		_trackedEntryTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent me) {
					// A double click first delivers an event with click count 1, so the link table
					// is filled before the resource is opened.
					if (me.getClickCount() == 1 && me.getButton() == 1) {
						Point mousePoint = new Point(me.getX(), me.getY());
						int row = _trackedEntryTable.rowAtPoint(mousePoint);
						Vector viewData = _trackedEntryTable.getViewData();
						// The clicked view row is turned into a model index before indexing the
						// view data vector. A sorted or filtered view therefore still picks the
						// entry under the pointer.
						int modelIndex = _trackedEntryTable.getModelIndex(row);
						
						// Notify Module of selected row then set resource links table model data
						// to be in inLink and outLink vectors of TrackedEntry.
						Vector linkData = new Vector();
						// Observers are told of the selection before the link table is refilled,
						// so they see the old link rows.
						_trackedEntryTable.getEntryTableObservable().setChangedAndNotify(
																			"Row Selected");						
						TrackedEntry trackedEntry = (TrackedEntry)viewData.get(modelIndex);
						// Incoming links are added before outgoing links, so they are listed
						// first.
						linkData.addAll(trackedEntry.getInLinkVector());
						linkData.addAll(trackedEntry.getOutLinkVector());
													
						_resourceLinkEntryTable.clearTableData();
						_resourceLinkEntryTable.setTableData(linkData);
						_resourceLinkEntryTable.repaint();																								
					}
					else if (me.getClickCount() == 2 && me.getButton() == 1) {

						Point mousePoint = new Point(me.getX(), me.getY());
						int row = _trackedEntryTable.rowAtPoint(mousePoint);
						Vector viewData = _trackedEntryTable.getViewData();						
						int modelIndex = _trackedEntryTable.getModelIndex(row);
						
						ResourceInfo ri = ((TrackedEntry)viewData.get(modelIndex)).getResourceInfo();
						try {
							_rtMod.openResource(ri);
						} 
						catch (Exception e) { 
							e.printStackTrace();
						}
					}
				}
		});
		
		JScrollPane sp = new JScrollPane(_trackedEntryTable,
									JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
									JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
								
		sp.getViewport().setBackground(Color.WHITE);
		sp.setPreferredSize(new Dimension(500, 200));
		// Both tables have weight 1 in rows 0 and 1, so they split the height evenly. Only the top
		// table has a top inset, so its bottom inset of 13 is the gap between the tables.
		resourceTablesPanel.add(sp, new GridBagConstraints(0, 0, 1, 1, 1, 1, 
												   		   GridBagConstraints.FIRST_LINE_START,
												   		   GridBagConstraints.BOTH,
												   		   new Insets(13, 0, 13, 13),
												   		   0, 0));

		// ********  Bottom table - resource link entry table. *******		
		_resourceLinkEntryTable = new EntryTable(new ResourceLinkEntryTableModel(ResourceTrackerUtils.EMPTY_VECTOR),
												 this);
		_resourceLinkEntryTable.getEntryTableModel().setEntryTable(_resourceLinkEntryTable);
		
		// Mouse Listener
		_resourceLinkEntryTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent me) {
					if (me.getClickCount() == 1 && me.getButton() == 1) {
						Point mousePoint = new Point(me.getX(), me.getY());
						int row = _resourceLinkEntryTable.rowAtPoint(mousePoint);
						Vector viewData = _resourceLinkEntryTable.getViewData();						
						int modelIndex = _resourceLinkEntryTable.getModelIndex(row);
						
						_resourceLinkEntryTable.getEntryTableObservable().setChangedAndNotify(
																			"Row Selected");
						ResourceLinkEntry res = (ResourceLinkEntry)viewData.get(modelIndex);
						ResourceTrackerUtils.debug("ResourceTrackerWnd", "mouseClicked", 
												   "\n" + res.toString());						
						
					}else
					if (me.getClickCount() == 2 && me.getButton() == 1) {
						Point mousePoint = new Point(me.getX(), me.getY());
						int row = _resourceLinkEntryTable.rowAtPoint(mousePoint);
						Vector viewData = _resourceLinkEntryTable.getViewData();						
						int modelIndex = _resourceLinkEntryTable.getModelIndex(row);
						
						ResourceLinkEntry res = (ResourceLinkEntry)viewData.get(modelIndex);
						try {
							_rtMod.openResource(res.getResourceReference(), res.getResourceName());
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
		});
		
		sp = new JScrollPane(_resourceLinkEntryTable,
									JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
									JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
								
		sp.getViewport().setBackground(Color.WHITE);
		sp.setPreferredSize(new Dimension(500, 200));

		resourceTablesPanel.add(sp, new GridBagConstraints(0, 1, 1, 1, 1, 1, 
												   		   GridBagConstraints.FIRST_LINE_START,
												   		   GridBagConstraints.BOTH,
												   		   new Insets(0, 0, 13, 13),
												   		   0, 0));

		// Add tracked resource and resource link tables panel to main panel.
		mainPanel.add(resourceTablesPanel, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
																				     GridBagConstraints.BOTH,
																				     new Insets(0, 0, 0, 0),
																				     0, 0));		
		
		getContentPane().add(mainPanel);
		// The window is set to the default size first. The open-time flags may then pack and clamp
		// it, and centering uses the 700x500 defaults.
		setSize(DEFAULT_WND_WIDTH, DEFAULT_WND_HEIGHT);
		
		restrictSizeToVisibleAreaOnOpen(true);
		fitContentsOnOpen(true);
		packWhenOpened(true);	
		
		ResourceTrackerUtils.centerOnScreen(this, DEFAULT_WND_WIDTH, DEFAULT_WND_HEIGHT);
	}
	
	
	/**
	 * The method returns at once. Both tables are cleared on the calling thread, and the tracked
	 * table is filled later on the event thread with what the "ResourceTracker-Progress" thread
	 * loads. When loadAll is true, resourceTypes is ignored.
	 */
	protected void loadTrackedEntryTableData(final List resourceTypes, final boolean loadAll) {
		_trackedEntryTable.clearTableData();
		_trackedEntryTable.repaint();
		_resourceLinkEntryTable.clearTableData();
		_resourceLinkEntryTable.repaint();
		
		// This try only covers making the dialog and the thread and starting the thread. An
		// exception thrown while loading happens on the new thread and is not caught here.
		try {
			// The dialog is made on the calling (event) thread, where the tables change too.
			final CoreProgressDialog progressDialog = 
				new CoreProgressDialog(_I18N.getString("CoreProgressDialog_Title_TrackingResources"),
									   _I18N.getString("CoreProgressDialog_Msg_LoadingResources"),
									   "",
									   2, 
									   ResourceTrackerWnd.this,
									   true);			
			Thread t = new Thread("ResourceTracker-Progress") {
				public void run() {
					final Vector trackedResources;
					
					if (loadAll) {						
						trackedResources = _resourceTracker.getAllResources(progressDialog);
					} else {
						trackedResources = _resourceTracker.getResources(resourceTypes, progressDialog);
					} 
					
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							_trackedEntryTable.setTableData(trackedResources);
							_trackedEntryTable.repaint();
							// The dialog is disposed only after the table data is set and the
							// repaint is requested.
							progressDialog.dispose();
						}
					});
				}
			};
			
			t.start();
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Applies a filter to the tracked entry table.
	 */
	public void setTrackedEntryTableFilter(int filterChoiceIndex) {
		// The link table is emptied so it does not keep showing links of an entry the new filter
		// may hide.
		_resourceLinkEntryTable.clearTableData();
		_trackedEntryTable.applyFilter(filterChoiceIndex);
		_trackedEntryTable.repaint();
	}
	    
    /**
     * Sets the view (i.e. which columns are checked).
     * 
     * @param viewOptions boolean array of column flags that are checked.
     */
    public void setViewOptions(boolean[] viewOptions) {    	  
        _trackedEntryTable.showHideColumns(viewOptions);
        _trackedEntryTable.repaint();
    }
    
    /**
     * Returns the checked column flags.
     * 
     * @return A boolean array of checked (visible) columns.
     */
    public boolean[] getCheckedColumns() {
    	return _checkedColumns;    	
    }
 
    
	public Vector getTrackedEntrySpreadsheetHeaders() {
		return _trackedEntryTable.getColumnNames();
	}

	public Vector getTrackedEntrySpreadsheetData() {
		// Returns the table's own view data vector, in model order.
		return _trackedEntryTable.getViewData();
	}	

	
	/**
	 * Gets the tracked resource selected in the tracked entry table.	
	 * 
	 * @return TrackedEntry object for selected resource; null otherwise.
	 */
	public TrackedEntry getSelectedTrackedEntry() {
		Vector viewData = _trackedEntryTable.getViewData();
		int row = _trackedEntryTable.getSelectedRow();
		// Returns null when no row is selected.
		if (row == -1) return null;
		
		int modelIndex = _trackedEntryTable.getModelIndex(row);						
		return (TrackedEntry)viewData.get(modelIndex);
	}
	
	/**
	 * Gets the resource link entry selected in the resource link entry table.
	 */
	public ResourceLinkEntry getSelectedResourceLinkEntry() {
		Vector viewData = _resourceLinkEntryTable.getViewData();
		int row = _resourceLinkEntryTable.getSelectedRow();
		// Returns null when no row is selected.
		if (row == -1) return null;
		
		int modelIndex = _resourceLinkEntryTable.getModelIndex(row);						
		return (ResourceLinkEntry)viewData.get(modelIndex);		
	}
	
	
	public void refreshTables() {
		_trackedEntryTable.repaint();
		_resourceLinkEntryTable.repaint();
	}
}
