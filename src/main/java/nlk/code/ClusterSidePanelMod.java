/*
 * Builds a side panel for each concept map window that sends a typed query to a remote
 * cluster-stability web service and draws the matching clusters as Euler diagrams, and also turns
 * plain-text URLs dropped on a map into concepts. The module instance built by the core registers
 * the handlers; each side-panel-created event makes a fresh instance that owns one window's text
 * field, spinner label, timer and view, while all instances share one table from window to panel.
 * Pressing Enter in the field starts the spinner and runs the query on a worker thread. That
 * thread posts the clearing and the rebuilding of the view to the Swing event thread, then stops
 * the spinner.
 */
package nlk.code;

import com.pragati.eulerlayout.core.api.DefaultGesture;
import com.pragati.eulerlayout.core.api.EulerData;
import com.pragati.eulerlayout.core.api.EulerTerm;
import com.pragati.eulerlayout.core.api.EulerTermActionEvent;
import com.pragati.eulerlayout.core.api.IEulerTermActionListener;
import com.pragati.eulerlayout.core.api.IGesture;
import com.pragati.eulerlayout.core.api.MultiEulerView;
import com.pragati.eulerlayout.samp.QueryException;
import com.pragati.eulerlayout.samp.URIStripper;
import com.pragati.qapisrv.impl.axisstubs.ClusterStabilityInfo;
import com.pragati.qapisrv.impl.axisstubs.IClusterStabilityQueryServiceLocator;
import com.pragati.qapisrv.impl.axisstubs.QapisrvSoapBindingStub;

import core.base.Core;
import core.base.Module;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.xml.rpc.ServiceException;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ExtHashtable;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.util.CMapComponent;

public class ClusterSidePanelMod implements Module {

	/**
	 * The panel's widgets are created in addComponentToSidePanel, and stay null in an instance
	 * that never reaches it, such as the one the core registers.
	 */
	JTextField    _tf = null;
	JTree         _tree = null;
	JPanel        _jp = null;
	JPanel        _multiEulerViewContainer = null;
	/**
	 * Timer that flips the spinner label between the two loading icons; stopTimer replaces it with
	 * a fresh one.
	 */
	private       Timer _timer;
	JLabel        _stop;
   ImageIcon     _searchingIcon1;
   ImageIcon     _searchingIcon2;
	public static final int  ONE_SECOND = 1000;
   /**
    * Checked on each timer tick; once true, the tick that sees it stops the timer.
    */
   boolean                  _stopTimer = false;
   /**
    * True while the first loading icon is on the label; each tick flips it along with the icon.
    */
   private boolean          _oneShowing = true;
	private       URL _serviceURL;
	/**
	 * Current cluster view; null until the first query's results have been drawn on the event
	 * thread.
	 */
	private       MultiEulerView _multiEulerView;
   public static StyleSheet        defaultStyleSheet = new StyleSheet();
   /**
    * Set in initialize, so it holds whichever instance was initialized last.
    */
   private static ClusterSidePanelMod _this;
   ShowOntologyTerm _sot;
   public static String BUTTON_TYPE = "clusterSidePanel";
   private Core _core;
	
	// maps CMapWnd to JPanel (which supplies controls for the wnd)
	private Hashtable _panelsControlTable = new Hashtable();

	/**
	 * The address string for the qapisrv Web service to use when none is specified by the user.
	 */
	String serviceString = "http://qapisrv.example:8080/qapisrv-3.3.8-r1/services/qapisrv";
	
	////////////////////////////////////////////////////////////////
	//
	// Module methods
	//
	
	public void initialize(Core core) throws Exception {
		// The core is kept for posting events and registering handlers, and is passed on to the
		// per-window instances.
		_core = core;
		URL resource1, resource2;

		resource1 =
			ClusterSidePanelMod.class
				.getResource("images/icons/loading1.gif");

		resource2 =
			ClusterSidePanelMod.class
				.getResource("images/icons/loading2.gif");

		// The icons are built from class-path resources beside this class, so both images must be
		// packaged with it.
		_searchingIcon1 = new ImageIcon(resource1);
		_searchingIcon2 = new ImageIcon(resource2);
      		
				 
		_stop = new JLabel();
		_stop.setIcon(_searchingIcon1);
		_stop.setOpaque(false);
		
		// Each call to initialize, including the one made for a new window's instance, overwrites
		// the static reference.
		_this = this;
		
		// The timer exists from here on, so startTimer and stopTimer may be called as soon as a
		// panel is built.
		CreateTimer();
	}

	public void addEvtHandlers() throws Exception {
		// Handlers are found by method name, so renaming any of the three methods named here
		// breaks the registration; the final integer is passed to the core as given.
		_core.registerForModuleEvt(
			this,
			new CMapSidePanelEvt(),
			this,
			"handleCMapSidePanelEvt",
			18);
		_core.registerForModuleEvt(
			this,
			new CMapSidePanelCreatedEvt(),
			this,
			"handleCMapSidePanelCreated",
			18);
		_core.registerForModuleEvt(
			this,
			new CMapDroppedObjectEvt(),
			this,
			"handleCMapDroppedObjectEvt",
			5);
	}
	
	/**
	 * Turns a plain-text URL dropped on a map into a concept. Dropping on empty map area adds a
	 * new concept at the drop point, and dropping on an existing concept replaces its text with
	 * the prefixed name. Drops on any other entity only register the namespace. A URL without a
	 * fragment ('#') is left alone.
	 */
	public void handleCMapDroppedObjectEvt(CMapDroppedObjectEvt evt) {
		// A drop another handler has already dealt with is left alone, so the drop does not also
		// add or rename a concept.
		if (evt._bWasHandledAlready) {
			return;
		}
		Transferable tr = evt._dtde.getTransferable();
		DataFlavor[] flavors = tr.getTransferDataFlavors();
		boolean      stringFlavorAvailable = false;
		int          stringFlavorIndex = 0;
		
		// Scans every offered flavor; only whether some MIME type contains text/plain matters for
		// what follows.
		for (int f = 0; f < flavors.length; f++) {
			if (flavors[f].getMimeType().indexOf("text/plain") > -1) {
				stringFlavorAvailable = true;
				stringFlavorIndex = f;
			}
		}
		// only plain-text drops are handled
		if (!stringFlavorAvailable) {
			return;
		}
		
		String url = null;
		try {
			url = SysUtils.getURLInTransferable(tr);
			if (url == null)
				return;
			
			// Worked example for the text a/b/onto#Dog: the '#' is at index 8 and the last '/'
			// before it at 3, so namespace is onto, concept is Dog, namespaceFull is a/b/onto# and
			// conceptFull is onto:Dog. With no '/' before the '#', lastIndexOf gives -1 and the
			// namespace starts at index 0.
			int fragPos = url.indexOf("#");
			if (fragPos < 0)
				return;
			String namespace 
				=  url.substring(url.lastIndexOf("/", fragPos)+1,fragPos);
			String concept = url.substring(fragPos+1);
			String namespaceFull = url.substring(0,fragPos+1);
			String conceptFull = namespace + ":" + concept;

			ConceptMap cmap = evt._cmc.getGraphicalConceptMapRef().getConceptMapRef();
			// The namespace is recorded on the map before the entity under the drop is checked, so
			// even a drop that adds nothing registers it.
			updateMapNamespace(namespace, namespaceFull, cmap);
			
			CMapComponent compoundConceptMap = evt._cmc;
			double scaleFactor = compoundConceptMap.getScaleFactor();
			int x = evt._dtde.getLocation().x;
			int y = evt._dtde.getLocation().y;
			Point p = new Point(x, y);
			// The drop location is in component pixels; converting it to map coordinates accounts
			// for the component's zoom, so the hit test and the new concept's position match what
			// the user sees.
			p = compoundConceptMap.ComponentToMap(p);
			int nodeWidth  = 60;
			GraphicalEntity ge = compoundConceptMap.getEntityAt(p);
			// Dropping on the map background yields the map entity itself, which means empty
			// space: a new concept is placed at the drop point.
			if (ge instanceof GraphicalConceptMap) {
				Concept rc = new Concept(conceptFull);
				GraphicalConcept gc = new GraphicalConcept(rc);
				try {
					Point relPoint = p;
					gc.setX(relPoint.x);
					gc.setY(relPoint.y);
				} catch (Exception e) {
					System.out.println("stack trace in ClusterSidePanelMod:handleDrop");
					e.printStackTrace();
				}
				ObjectId actionId = new ObjectId();
				CMapAddConceptEvt conceptEvt = new CMapAddConceptEvt(this);
				conceptEvt._actionId 	= actionId;
				conceptEvt._ge			= gc;
				conceptEvt._cmapComp	= compoundConceptMap;
				// The add is posted as transient, and its failures are only printed so the drop
				// handler itself does not fail.
				conceptEvt._bTransient 	= true;
				try {
					_core.postModuleEvt(conceptEvt);
				} catch (Exception e) {
					System.out.println("stack trace in ClusterSidePanelMod:handleDrop");           	
					e.printStackTrace();
				}
			} else if (ge instanceof GraphicalConcept) {
				// Dropping on an existing concept renames it to the prefixed name through a
				// modify-text event instead of adding a node.
				GraphicalConcept gc = (GraphicalConcept) ge;
				CMapModifyConceptTextEvt evt2 = null;
				evt2 = new CMapModifyConceptTextEvt();
				evt2._cmapComp = evt._cmc;
				evt2._ge = gc;
				evt2._text = conceptFull;
				evt2._actionId = new ObjectId();
				_core.postModuleEvt(evt2);
			}
		} catch(EvtHandlersFailedXcp ehfx) {
			ehfx.printStackTrace();
		} catch(InvalidParameterXcp ipx) {
			ipx.printStackTrace();
		}
	}

	/**
	 * Keeps the map's short-name to full-namespace table under the key <namespace>. Putting a
	 * short name already present replaces its full form, and the table is put back into the map so
	 * a newly made one is stored.
	 */
	private void updateMapNamespace(
		String namespace,
		String namespaceFull,
		ConceptMap cmap) {
		ExtHashtable namespaceTable =
			(ExtHashtable) cmap.get("<namespace>");
		// if no namespace list then make one
		if (namespaceTable == null)
			namespaceTable = new ExtHashtable();
		// add namespace to list in case it isn't already listed
		namespaceTable.put(namespace, namespaceFull);
		// re-put the prim in cmap (in case it was added)
		cmap.put("<namespace>", namespaceTable);
	}

	public void addMenus() throws Exception {
	}

	public String getName() {
		return "clusterSidePanelMod";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "clusterSidePanelMod";
	}

	public String getAuthorAddress() {
		return "clustermod@mail.example";
	}

	public boolean okToTerminate() {
		return true;
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	public void handleCMapSidePanelEvt(CMapSidePanelEvt evt) {
	}

	/**
	 * Registered with the core, so it runs on the module instance registered in addEvtHandlers.
	 */
	public void handleCMapSidePanelCreated(CMapSidePanelCreatedEvt evt) throws Exception {
		// Each window's panel gets an instance of its own, so that its field, label, timer and
		// view are not those of another window; the table of panels stays this module's.
		ClusterSidePanelMod panel = new ClusterSidePanelMod();
		panel.initialize(_core);
		panel._panelsControlTable = _panelsControlTable;
		panel.addComponentToSidePanel(evt.getOwnerCMapWnd());
	}

	// private instantiation of panel and addition to side panel (all here within for the moment)
	private void addComponentToSidePanel(CMapWnd owner) {
		// Looked up by button type, so a window that already has this module's button is left
		// unchanged.
		CMapSidePanel sidePanel = owner.getSidePanel();
		CMapSidePanelButton b =
			sidePanel.getSidePanelButton(BUTTON_TYPE);
		// create service URL
		try {
			// The system property service, when set, overrides the built-in service address. If
			// the text is not a valid URL the error is printed and the URL stays as it was, which
			// is null in a new instance.
			String optionString = System.getProperty("service");
			if (optionString != null) {
				_serviceURL = new URL(optionString);
			} else {
				_serviceURL = new URL(serviceString);
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
		// make sure button isn't there
		if (b == null) {
			// Layout: the query field with the spinner label on top, the cluster view container in
			// the center, and usage hints for moving and zooming at the bottom.
			_jp = new JPanel();
			_jp.setLayout(new BorderLayout());
			// Resizing the panel re-fits the cluster view to the container.
			_jp.addComponentListener(new ClusterComponentListener());
			_tf = new JTextField();

			// add an outer panel to hold the text field and label (to get vertical alignment to work)
			JPanel outerPanel = new JPanel();
			outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.X_AXIS));
			// Both the outer box and the text field get a minimum of 255 by 100 pixels.
			Dimension dim = new Dimension(255, 100);
			outerPanel.setMinimumSize(dim);

			_tf.addKeyListener(new lSymKey());
			_tf.setMinimumSize(dim);
			_tf.setAlignmentY(0.5f);

			outerPanel.add(_tf);
			outerPanel.add(_stop);

			_jp.add(outerPanel, BorderLayout.NORTH);

			JTextArea output = new JTextArea();
			output.append("");

			_multiEulerViewContainer = new JPanel();
			_jp.add(_multiEulerViewContainer, BorderLayout.CENTER);
			_jp.add(new JTextArea("Hold Shift-Left Mouse and drag to move.\nHold Shift-Right Mouse and drag to zoom."), BorderLayout.SOUTH);

			try {
				// The same icon is given for all three button images; the final integer is passed
				// to the side panel as given.
				sidePanel.addSidePanelButton(
						new ImageIcon(this.getClass().getResource("images/icons/clusterSP.gif")),
						new ImageIcon(this.getClass().getResource("images/icons/clusterSP.gif")),
						new ImageIcon(this.getClass().getResource("images/icons/clusterSP.gif")),
						"Matching clusters",
						BUTTON_TYPE,
						_jp,
						this,
						4600);
				// Only a successfully added panel is recorded against its window in the shared
				// table.
				_panelsControlTable.put(owner, _jp);
			} catch (DuplicateElementXcp ex) { // should never happen (just checked this case)
				// nothing
			}
		}
	}

	/**
	 * Forwards key typing to the query handler only when it comes from this instance's query
	 * field.
	 */
	class lSymKey extends KeyAdapter {
		public void keyTyped(KeyEvent event) {
			Object object = event.getSource();
			if (object == _tf)
				queryField_keyTyped(event);
		}
	}

	/**
	 * Only Enter runs a query; other keys just edit the field.
	 */
	void queryField_keyTyped(KeyEvent event) {
		// Enter Key
		if (event.getKeyChar() == '\n') {
			System.out.println("You typed " + _tf.getText());

			// The spinner starts on the event thread before the query, and the query runs on its
			// own thread so the remote call does not freeze the interface.
			startTimer();
			new Thread() {
				public void run() {
					JTextArea output = new JTextArea();
					output.append("No Results");
					try {
						query(_tf.getText());
					} catch (QueryException e) {
						e.printStackTrace();
					}
					// Reached after a normal return or a QueryException, so the spinner stops
					// whether the query succeeds or fails with that exception.
					stopTimer();
				}
			}.start();

		}
	}

	private void CreateTimer() {
		// Fires every 250 ms and swaps the label icon, so the two frames give the loading
		// animation.
		_timer = new Timer(250, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_oneShowing) {
					_stop.setIcon(_searchingIcon2);
					_oneShowing = false;
				} else {
					_stop.setIcon(_searchingIcon1);
					_oneShowing = true;
				}
				if (_stopTimer)
					_timer.stop();
				return;
			}
		});
	}

	public void startTimer() {
		System.out.println("Starting spinIcon");
		_timer.start();

	}

	/**
	 * Stops the running timer and replaces it with a new, unstarted one; the label keeps whichever
	 * icon was on it at that moment.
	 */
	public void stopTimer() {
		System.out.println("Done spinning icon");
		_timer.stop();
		CreateTimer();
	}

	class ClusterComponentListener implements ComponentListener {

		public void componentHidden(ComponentEvent e) {
		}

		public void componentMoved(ComponentEvent e) {
		}

		/**
		 * Only acts once a view exists: the view's preferred size is set to the container's
		 * current size, and its bounds are recomputed after layout.
		 */
		public void componentResized(ComponentEvent e) {
			if(_multiEulerView != null) {
				JComponent jcomp = _multiEulerView.getSwingComponent();
				jcomp.setPreferredSize(_multiEulerViewContainer.getSize());
				jcomp.setMaximumSize(_multiEulerViewContainer.getMaximumSize());
				_multiEulerViewContainer.validate();

				_multiEulerView.optimizeAllViewBounds();
			}			
		}

		public void componentShown(ComponentEvent e) {
		}

	}

	/**
	 * Makes one term per input string: the full text is the original and the short text is the
	 * URI-stripped form. A string the stripper rejects shows in full.
	 */
	private static Set buildEulerTermSetFromOWLTerms(Set owlTerms) {
		Set termSet = new HashSet();
		for(Iterator iter = owlTerms.iterator(); iter.hasNext(); ) {
			String owlTerm = (String)iter.next();
			String fullText = owlTerm;
			String shortText;
			try {
				shortText = URIStripper.stripURI(owlTerm); 
			}
			catch(IllegalArgumentException e) {
				shortText = fullText; // no URI fragment detected, so just display as-is
			}
			EulerTerm eulerTerm = new EulerTerm(fullText, shortText);
			termSet.add(eulerTerm);
		}
		return termSet;
	}

	/**
	 * Runs on the worker thread. The first posted task empties the view container right away, so
	 * an earlier result disappears even if this query later throws.
	 */
	private void query(String arg) throws QueryException {

		// The view and the panel change on the event thread alone, in the order of the queries.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(_multiEulerView != null) {
					_multiEulerView.clearEulerTermActionListeners();
				}
				_multiEulerViewContainer.removeAll();
			}
		});

		final List eulerDataList = new ArrayList();
		QapisrvSoapBindingStub service;
		try {
			// Both failure paths wrap the cause in a QueryException, which the caller prints
			// before stopping the spinner.
			service = (QapisrvSoapBindingStub)new IClusterStabilityQueryServiceLocator().getqapisrv(_serviceURL);
		}
		catch (ServiceException e) {
			throw new QueryException("error while attempting to locate service", e);
		}
		ClusterStabilityInfo[] results;
		try {
			results = service.query(arg);
		}
		catch(RemoteException e) {
			throw new QueryException("error while attempting to invoke query", e);
		}
		for(int i = 0 ; i < results.length ; i++) {
			ClusterStabilityInfo result = results[i];
			String clusterID = result.getClusteringID();

			String fullDataSetLabel = result.getClusteringID();
			Set oldTerms = new HashSet(Arrays.asList(result.getPreviouslyStabilizedTerms())); 
			Set oldTermSet = buildEulerTermSetFromOWLTerms(oldTerms);
			Set newTerms = new HashSet(Arrays.asList(result.getFreshlyStabilizedTerms())); 
			Set newTermSet = buildEulerTermSetFromOWLTerms(newTerms);

			EulerData eulerData = new EulerData(fullDataSetLabel, clusterID, oldTermSet, newTermSet);
			// Only clusters with at least two terms, counting previously and freshly stabilized
			// ones together, are shown: for example, one old term and no new ones gives 1 and is
			// dropped, while one of each gives 2 and is kept.
			int numTerms = eulerData.getInnerTerms().size() + eulerData.getOuterTerms().size();
			if(numTerms > 1) {
				eulerDataList.add(eulerData);
			}
		}

		// Let's create a multieulerview using default gesture and extra gestures
		String standardGestureName = MultiEulerView.getDefaultStandardManipulateGesture().getDisplayText();
		// The standard gesture shows a dialog with the term's full text and its dataset id.
		final DefaultGesture standardManipulateGesture = new DefaultGesture(standardGestureName) {
			public void onEulerTermAction(EulerTermActionEvent EulerTermActionEvent) {
				System.out.println("got standard manipulate gesture");
				String message = calcGestureMessage("got standard manipulate gesture", EulerTermActionEvent);
				showMessageDialog(message);
			}
		};

		final List gestures = new ArrayList();
		
		// The extra gesture offers to look the clicked term up in the ontology through
		// handleImport.
		gestures.add(new DefaultGesture("Find concept in ontology...") { 
			public void onEulerTermAction(EulerTermActionEvent EulerTermActionEvent) {
				System.out.println("got custom gesture #1");
				handleImport(EulerTermActionEvent);
			}
		});


		// Posted after the clearing task, so on the event thread the view is always cleared before
		// it is rebuilt. The list and gestures it reads are final locals that are not changed
		// after this point.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(_multiEulerView != null) {
					_multiEulerView.clearEulerTermActionListeners();
				}
				_multiEulerView = new MultiEulerView(eulerDataList,standardManipulateGesture, gestures);

				// add an event listener that dispatches to the gesture carried by the event
				_multiEulerView.addEulerTermActionListener(new IEulerTermActionListener() {
					public void onEulerTermAction(EulerTermActionEvent EulerTermActionEvent) {
						System.out.println("got euler term action event " + EulerTermActionEvent);
						IGesture gesture = EulerTermActionEvent.getGesture();
						System.out.println("dispatching to gesture " + gesture);
						gesture.onEulerTermAction(EulerTermActionEvent);
					}
				});

				JComponent jcomponent = _multiEulerView.getSwingComponent();
				jcomponent.setPreferredSize(_multiEulerViewContainer.getSize());
				// The container is emptied and put back in the center region, so only the new view
				// is shown and the panel layout picks it up.
				_multiEulerViewContainer.removeAll();
				_jp.remove(_multiEulerViewContainer);
				_multiEulerViewContainer.add(jcomponent);
				_jp.add(_multiEulerViewContainer,BorderLayout.CENTER);
				_multiEulerViewContainer.validate();

				// Bounds are fitted after validate, once the container has its laid-out size.
				_multiEulerView.optimizeAllViewBounds();

				_jp.invalidate();
				_jp.revalidate();
			}
		});
	}

	private void showMessageDialog(String msg) {
		// The dialog is centered on the window that holds this panel, and blocks until it is
		// dismissed.
		JOptionPane.showMessageDialog(_jp.getTopLevelAncestor(), msg);
	}

	/**
	 * Builds the message body; for example, initial text X, term full text T and dataset id D give
	 * X, then a line with full text = 'T', then a line with dataset id = 'D'.
	 */
	private String calcGestureMessage(String initMsg, EulerTermActionEvent e) {
		StringBuffer message = new StringBuffer();
		message.append(initMsg);
		message.append("\n");
		message.append("    full text =");
		message.append(" ");
		message.append("'");
		message.append(e.getEulerTerm().getFullText());
		message.append("'");
		message.append("\n");
		message.append("    dataset id =");
		message.append(" ");
		message.append("'");
		message.append(e.getEulerData().getID());					
		message.append("'");					
		return message.toString();
	}

	public void handleImport(EulerTermActionEvent e) {
		EulerTermActionEvent evt = e;
		// Each call makes a new ontology viewer, replaces the stored one, and passes it the term's
		// full URI.
		_sot = new ShowOntologyTerm(_core, this);
		_sot.showURI(evt.getEulerTerm().getFullText());
	}

}
