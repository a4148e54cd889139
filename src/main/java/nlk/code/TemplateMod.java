package nlk.code;

import core.base.Core;
import core.base.CorePopup;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.ImageNotFoundXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidWndXcp;
import core.exception.NoReplyEvtXcp;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.graphics.CoreGraphicsUtils;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtDate;
import nlk.base.ExtImageIcon;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.code.layout.Layout;
import nlk.code.layout.LayoutSettings;
import nlk.code.owlimport.OWLImportMod;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.CMQuery;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.refactor.RefactorMod;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SimpleCMapComp;
import nlk.util.UserInfo;

/**
 * The Template mod sets up the mimetypes and editors for the template type.
 */
public class TemplateMod implements Module, SuggestionListener {

	public TemplateMod () {
	}

	public static final String MIMETYPE_TEMPLATE_MAJOR_TYPE = "x-tpl";
	public static final String MIMETYPE_TEMPLATE_MINOR_TYPE = "x-storable";
	public static final MIMEType MIMETYPE_TEMPLATE = new MIMEType(MIMETYPE_TEMPLATE_MAJOR_TYPE, MIMETYPE_TEMPLATE_MINOR_TYPE);

	public static final String SOURCE_ONTOLOGY_KEY = "sourceOntology";

	public static final String SPECIALIZED_TEMPLATE = "specializedTemplate";

	// Static so that other modules can reach the instance.

	private static TemplateMod _templateMod;

	/** Returns the instantiated template module */

	public static TemplateMod getTemplateMod() {
		// Null before initialize has been called.
		return _templateMod;
	}

	/**
	 * The method for initializing the Template module.  The initialization consists of saving
	 * core so other methods can get to here.
	 *
	 * @param core The core.
	 * @exception Exception If anything goes wrong.
	 */

	public void initialize (Core core) throws Exception {
		_i18N = new I18N("nlk.code.encodings.TemplateMod");	//$NON-NLS-1$
		_core = core;
		// The static instance is set only here, so getTemplateMod returns null until initialize
		// has run.
		_templateMod = this;
	}

	private ExtImageIcon getExtImageIcon(String fileLabel) {
		try {
			byte[] b = ImageLoader.getImageAsByteArray(this, fileLabel, "icons");
			return new ExtImageIcon(b);
		} catch(ImageNotFoundXcp e) {
			// On a missing image the method prints this and returns null, so the icon mappers
			// below may get null icons.
			System.out.println("The file was not found for the specified filename");
		}

		return null;
	}


	public String getName() {
		return "Template Module"; //$NON-NLS-1$
	}

	public String getVersion() {
		String revision = "$Revision: 1.24 $"; //$NON-NLS-1$
		// Cuts off the 11-character "$Revision: " prefix and the trailing " $". "$Revision: 1.24
		// $" gives "1.24".
		return  revision.substring(11, revision.length() - 2);
	}


	public String getDescription() {
		return "The Template mod sets up the mimetypes and editors for the template type"; //$NON-NLS-1$
	}


	public void	initCompleted() {

		MIMEType mt = new MIMEType(MIMETYPE_TEMPLATE_MAJOR_TYPE, MIMETYPE_TEMPLATE_MINOR_TYPE);

		String aimt = IconMapper.getAssociatedResourceGroupKey(mt.toString());
		// The icon is looked up through the group key that registerDSTypes mapped, so
		// registerDSTypes has to run before this method.
		_icon =	IconMapper.getAssociatedIcon(aimt).getImage();

		RegisterResourceViewerEvt eventToSend = new RegisterResourceViewerEvt();
		eventToSend.mt = mt;

		// Instantiate the CMapViewerMod to act as the resource viewer for templates

		CMapViewerMod cmapMod = new CMapViewerMod();
		try {
			cmapMod.initialize(_core);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		eventToSend.resViewer = cmapMod;

		try {
			_core.postModuleEvt(eventToSend);
		}	catch (Exception ex) {
			System.out.println("Exception while trying to register the Organizer Viewer with the ResourceViewerFactory.");	//$NON-NLS-1$
			ex.printStackTrace();
		}

	}


	/** Returns the email address of the author */

	public String getAuthorAddress() {
		return "author@mail.example"; //$NON-NLS-1$
	}


	/** Returns true, indicating that this module can always terminate */

	public boolean okToTerminate() {
		return true;
	}


	/* Add any menu items owned by classes in this module. */

	public void addMenus() throws Exception {

		// Files menu

		MenuItemParams mParams;

		// Add menu item to "File" menu of FolderBrowserWnd

		mParams = new MenuItemParams(_i18N.getString("NewTemplate"),311); //$NON-NLS-1$
		_core.addWndMenuItem(this,"FolderBrowserWnd","File/NewTemplate",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		// Add menu item to "File" menu of FolderBrowserWnd

		mParams = new MenuItemParams(_i18N.getString("OpenTemplate"),312); //$NON-NLS-1$
		_core.addWndMenuItem(this,"FolderBrowserWnd","File/OpenTemplate",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		// Add menu item to "File" menu of FolderBrowserWnd

		mParams = new MenuItemParams(_i18N.getString("SaveTemplate"),313); //$NON-NLS-1$
		_core.addWndMenuItem(this,"FolderBrowserWnd","File/SaveTemplate",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		// Add menu item to "File" menu of CMapWnd

		mParams = new MenuItemParams(_i18N.getString("NewTemplate"),311); //$NON-NLS-1$
		_core.addWndMenuItem(this,"CMapWnd","File/NewTemplate",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		// Add menu item to "File" menu of CMapWnd

		mParams = new MenuItemParams(_i18N.getString("OpenTemplate"),312); //$NON-NLS-1$
		_core.addWndMenuItem(this,"CMapWnd","File/OpenTemplate",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		// Add menu item to "File" menu of CMapWnd

		mParams = new MenuItemParams(_i18N.getString("SaveTemplate"),313); //$NON-NLS-1$
		_core.addWndMenuItem(this,"CMapWnd","File/SaveTemplate",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		// Add menu item to "File/Import" menu of FolderBrowserWnd

		mParams = new MenuItemParams("Import Batch URLs",314); //$NON-NLS-1$
		_core.addWndMenuItem(this,"FolderBrowserWnd","File/Import/ImportBatchURLS",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		// Add menu item to "Edit" menu of CMapWnd

		mParams = new MenuItemParams(_i18N.getString("AllDifferent"),3800); //$NON-NLS-1$
		_core.addWndMenuItem(this,"CMapWnd","Edit/AllDifferent",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		// Add menu item to "Edit" menu of CMapWnd

		mParams = new MenuItemParams(_i18N.getString("SameAs"),3900); //$NON-NLS-1$
		_core.addWndMenuItem(this,"CMapWnd","Edit/SameAs",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		// Add a popup for applying a template

		mParams = new MenuItemParams("Apply Template",18500,null); //$NON-NLS-1$
		_core.addPopupMenuItem(this,"CMapWndNoSelectionNoBackgroundPopup","Apply Template",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		// Linking phrase "Change to Domain and Range" popup

		mParams = new MenuItemParams("Change to Domain and Range",18501,null); //$NON-NLS-1$
		_core.addPopupMenuItem(this,"CMapWndLinkingPhrasePopup","Change to Domain and Range",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		//change connection to subproperty

		mParams = new MenuItemParams("Change to SubProperty",18502,null); //$NON-NLS-1$
		_core.addPopupMenuItem(this,"CMapWndConnectionPopup","Change to SubProperty",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		// The same ids and handlers as the Edit menu items, so the popup entries and the menu
		// entries behave the same.
		mParams = new MenuItemParams("All Different",3800); //$NON-NLS-1$
		// The same MenuItemParams object is added to two popups.
		_core.addPopupMenuItem(this,"CMapWndConceptPopup","All Different",mParams); //$NON-NLS-1$ //$NON-NLS-2$
		_core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","All Different",mParams); //$NON-NLS-1$ //$NON-NLS-2$

		mParams = new MenuItemParams("Same As",3900); //$NON-NLS-1$
		_core.addPopupMenuItem(this,"CMapWndConceptPopup","Same As",mParams); //$NON-NLS-1$ //$NON-NLS-2$
		_core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Same As",mParams); //$NON-NLS-1$ //$NON-NLS-2$
	}


	/**
	 * Add any handlers for events owned by classes in this module.
	 */

	public void addEvtHandlers() throws Exception {

		int priority = 17;
		int popupPriority = 17;
		int wndMenuPriority = 17;

		MenuItemChosenEvt motif;

		// Handle "New", "Open", "Save" and batch import choices in FolderBrowserWnd's File menu

		motif = new MenuItemChosenEvt();
		// Handlers are named by string, so renaming any handle* method also needs the same change
		// in these registrations. One motif instance is reused for every registration.
		_core.registerForWndMenuItemEvt(this,"FolderBrowserWnd","File/NewTemplate",motif,this,"handleNewTemplate",wndMenuPriority); //$NON-NLS-1$ //$NON-NLS-2$

		_core.registerForWndMenuItemEvt(this,"FolderBrowserWnd","File/OpenTemplate",motif,this,"handleOpenTemplate",wndMenuPriority); //$NON-NLS-1$ //$NON-NLS-2$

		_core.registerForWndMenuItemEvt(this,"FolderBrowserWnd","File/SaveTemplate",motif,this,"handleSaveTemplate",wndMenuPriority); //$NON-NLS-1$ //$NON-NLS-2$

		_core.registerForWndMenuItemEvt(this,"FolderBrowserWnd","File/Import/ImportBatchURLS",motif,this,"handleBatchImport",wndMenuPriority); //$NON-NLS-1$ //$NON-NLS-2$

		// Handle "New", "Open", "Save" choices in CMapWnd's File menu

		_core.registerForWndMenuItemEvt(this,"CMapWnd","File/NewTemplate",motif,this,"handleNewTemplate",wndMenuPriority); //$NON-NLS-1$ //$NON-NLS-2$

		_core.registerForWndMenuItemEvt(this,"CMapWnd","File/OpenTemplate",motif,this,"handleOpenTemplate",wndMenuPriority); //$NON-NLS-1$ //$NON-NLS-2$

		_core.registerForWndMenuItemEvt(this,"CMapWnd","File/SaveTemplate",motif,this,"handleSaveTemplate",wndMenuPriority); //$NON-NLS-1$ //$NON-NLS-2$

		// Edit menu
		
		_core.registerForWndMenuItemEvt(this,"CMapWnd","Edit/AllDifferent",motif,this,"handleAllDifferent",wndMenuPriority); //$NON-NLS-1$ //$NON-NLS-2$
		_core.registerForWndMenuItemEvt(this,"CMapWnd","Edit/SameAs",motif,this,"handleSameAs",wndMenuPriority); //$NON-NLS-1$ //$NON-NLS-2$

		// Listen for template menu

		_core.registerForPopupMenuItemEvt(this,"CMapWndNoSelectionNoBackgroundPopup","Apply Template",motif,this,"handleApplyTemplate",popupPriority); //$NON-NLS-1$ //$NON-NLS-2$

		_core.registerForPopupMenuItemEvt(this,"CMapWndConceptPopup","Get URI",motif,this,"handleConceptGetURI",popupPriority); //$NON-NLS-1$ //$NON-NLS-2$

		// Handle "All Different" choices in CMapWnd's concept and multiple entities popups

		_core.registerForPopupMenuItemEvt(this,"CMapWndConceptPopup","All Different",motif,this,"handleAllDifferent",popupPriority); //$NON-NLS-1$ //$NON-NLS-2$
		_core.registerForPopupMenuItemEvt(this,"CMapWndMultipleEntitiesPopup","All Different",motif,this,"handleAllDifferent",popupPriority); //$NON-NLS-1$ //$NON-NLS-2$

		// Handle "Same As" choices in CMapWnd's concept and multiple entities popups

		_core.registerForPopupMenuItemEvt(this,"CMapWndConceptPopup","Same As",motif,this,"handleSameAs",popupPriority); //$NON-NLS-1$ //$NON-NLS-2$
		_core.registerForPopupMenuItemEvt(this,"CMapWndMultipleEntitiesPopup","Same As",motif,this,"handleSameAs",popupPriority); //$NON-NLS-1$ //$NON-NLS-2$

		// Linking phrase domain and range popup

		_core.registerForPopupMenuItemEvt(this,"CMapWndLinkingPhrasePopup","Change to Domain and Range",motif,this,"handleChangeToDR",popupPriority); //$NON-NLS-1$ //$NON-NLS-2$

		_core.registerForPopupMenuItemEvt(this,"CMapWndConnectionPopup","Change to SubProperty",motif,this,"handleChangeToSP",popupPriority); //$NON-NLS-1$ //$NON-NLS-2$

	}


	/** We listen for the mini bar to do its thing */

	public void handleMiniBarClick(CMapMousePressedMiniBarEvt evt) {
		System.out.println("In TemplateMod::handleMiniBarClick");	//$NON-NLS-1$

		int m = evt._mevt.getModifiers();
		GraphicalNode gln = (GraphicalNode) evt._ge;

		System.out.println("Modifiers are " + m);	//$NON-NLS-1$

		// Only react to a plain left-button click

		if (m==16) {

			// If a template is selected, paste that template and select it.
			_gCmc = evt._cmapComp;
			if (showTemplates(_gCmc, gln)) {
				System.out.println("showing a template....");
				// Spins on this thread until suggestionChosen sets _templateSelected. Picking the
				// separator does not set the flag; Cancel sets it with no copied nodes.
				// makeTemplates clears it before the box is shown, so every click waits for a new
				// choice.
				do {
					System.out.print(". ");
				} while(!_templateSelected);
				if (_copiedNodes == null) {
					return;
				}


				try {

					// Start a new connection from the clicked node.

					// Synchronize the starting of a new connection.  Get the appropriate stop connecting event using the EventSynchronizer

					EventSynchronizer sync = new EventSynchronizer(_core,this);
					CMapStartNewConnectionEvt snce = new CMapStartNewConnectionEvt(this);
					snce._ge = evt._ge;
					snce._cmapComp = _gCmc;
					snce._pt = evt._cmapComp.ComponentToMap(evt._mevt.getPoint());
					sync.reset();
					sync.addEventToPost(snce);
					CMapStopNewConnectionEvt sne = new CMapStopNewConnectionEvt();
					sync.addExpectedReplyEvent(sne);
					sync.setNrExpectedReplies(1);
					sync.setTimeout(-1);
					// Posts the start event and blocks until one CMapStopNewConnectionEvt comes
					// back as the reply. Only after that does the code go on to select the pasted
					// entities.
					sync.go(0,17);
					sne = (CMapStopNewConnectionEvt) sync.getReplyEvent();
				} catch (InvalidParameterXcp ex) {
					System.out.println("Error starting connection event " + ex);
					ex.printStackTrace();
				} catch (NoReplyEvtXcp ex) {
					System.out.println("No reply event from new connection " + ex);
					ex.printStackTrace();
				}	
				System.out.println();
				Vector v = new Vector();
				// _copiedNodes is the selection of _gCmc as read just after the paste was posted
				// in copyTemplateToClipboard. It is an Enumeration, so this loop uses it up; a
				// second pass would see nothing.
				while(_copiedNodes.hasMoreElements()) {
					v.add(_copiedNodes.nextElement());
					System.out.print("+");
				}
				System.out.println();

				CMapSelectVectorOfEntitiesEvt gsevt = new
					CMapSelectVectorOfEntitiesEvt(this);
				gsevt._cmapComp = _gCmc;
				gsevt._vEntities = v;
				try {
					_core.postModuleEvt(gsevt);
				}	catch (Exception ex) {
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");	//$NON-NLS-1$
					ex.printStackTrace();
				}


			} else {
				System.out.println("Returning from click handler...");
			}

		}
	}

	/**
	 * Register any classes in this module with the datastore
	 */

	public void registerDSTypes() throws Exception {
		
		// -------------------------------------------------------------------
		// Register Template Mime Type with the Icon Mapper
		// -------------------------------------------------------------------

		MIMEType mt = new MIMEType(MIMETYPE_TEMPLATE_MAJOR_TYPE, MIMETYPE_TEMPLATE_MINOR_TYPE);
		ExtImageIcon eii1 = getExtImageIcon("template.gif");
		ExtImageIcon eii2 = getExtImageIcon("templatebw.gif");
		// The group icons use the black-and-white image for both slots. The colour image goes only
		// to the MIME type mapping.
		IconMapper.mapResourceGroupIcons("Template","Templates", eii2, getExtImageIcon("templatebw.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		IconMapper.mapIconToMimeType(mt.toString(), "Template", eii1, "Template"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// -------------------------------------------------------------------
		// Register .tpl file extension for easy opening
		// -------------------------------------------------------------------

		String extension = ".tpl"; //$NON-NLS-1$
		// Links the .tpl extension to the x-tpl/x-storable type.
		MIMETypeFileInfoMapper.addMIMETypeInfo(mt.toString(),extension);
		
	}

	/**
	 * Classes in this module might want to specify the built in Popups they register with.
	 */

	public void registerPopupTypes() throws Exception {
	}

	/** Get what you need from Core at this point (during the initialization sequence) */

	public void getFromCore() throws Exception {
	}

	/**
	 * Cleanup that has to happen before any class instances are removed; finalCleanup()
	 * is called afterwards.
	 */

	public void preliminaryCleanup() throws Exception {
	}

	/**
	 * Final cleanup; nothing to do for this module.
	 */

	public void finalCleanup() {
	}

	/**
		Add any DS instances owned by classes in this module
	*/

	public void addDSInstances() throws Exception {
	}

	// Handle the batch import

	public void handleBatchImport(MenuItemChosenEvt mice) {
		// JFileChooser as file open and get the file name that the user selected.
		CMapComponent cmc = this.getCMapComponent(mice);

		JFileChooser fc = new JFileChooser();
		int returnVal = fc.showOpenDialog(cmc);
		// If the dialog is not approved, fileName stays "none". makeURLht then normally finds no
		// such file, prints the trace and returns an empty table, so nothing is imported.
		String fileName="none";
		try {
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				fileName = fc.getSelectedFile().getCanonicalPath();
				System.out.println("You chose to open this file: " + fileName);
			}
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}

		// convert file to hashtable of filename, url

		Hashtable ht = makeURLht(fileName);

		Hashtable errors = new Hashtable();

		int total = ht.size();
		int curr = 0;
		// Hashtable key order is not the order of lines in the file, and the counter starts at 0.
		// The first line logged reads "0 of N".
		Enumeration e = ht.keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String url = (String) ht.get(name);
			System.out.println("\n\n*****************************************************************************");
			System.out.println("Importing "+name + " from " + url + " " + curr++ + " of " + total);
			System.out.println("*@*@ " + name + "," + url);
			// turn the url into a resource
			CMapWnd cmw = importURL(name, url);
			if(cmw != null) {
				try {
					// Each imported window is destroyed once its map has been built and saved, so
					// a long batch does not leave windows open. A null result is recorded as an
					// error instead.
					_core.destroyWnd(cmw);
				} catch (InvalidParameterXcp ipx) {
					ipx.printStackTrace();
				} catch (InvalidWndXcp iwx) {
					iwx.printStackTrace();
				}
			} else {
				errors.put(name, url);
			}
		}
		System.out.println("There were "+errors.size()+" errors processing "+ht.size()+" files.");
		System.out.println("Here are the files with errors:");
		Enumeration e1 = errors.keys();
		while (e1.hasMoreElements()) {
			String name = (String) e1.nextElement();
			String url = (String) errors.get(name);
			System.out.println(name+": "+url);
		}
	}

	/**
	 	Takes the name and url and opens the url as a 
		cmap and saves it with the original filename name
	*/

	public CMapWnd importURL(String name, String url) {
		return importURL(name, url,true,true);
	}

	/**
	 	Takes the name and url and opens the url as a 
		cmap and saves it with the original filename name
		if "save" is true the cmap will be saved to the 
		resource server.
		createWindow is passed on to the ontology importer.
		@return the cmapwnd that was created, or null on failure
	*/

	public CMapWnd importURL(String name, String url,boolean save, boolean createWindow) {
		// Null server and project ids make getCmapForURL fall back to the folder browser's current
		// selection.
		return importURL(name, url, null, null, save, createWindow);
	}
	
	/**
	 	Takes the name and url and opens the url as a 
		cmap and saves it with the original filename name
		if "save" is true the cmap will be saved to the 
		resource server.
		createWindow is passed on to the ontology importer.
		@return the cmapwnd that was created, or null on failure
	*/

	public CMapWnd importURL(String name, String url, ObjectId serverId, ObjectId projectId, boolean save, boolean createWindow) {
		CMapComponent cmc = getCmapForURL(name,url,serverId,projectId,save,createWindow);
		if (cmc == null) {
			return null;
		}
		return (CMapWnd)cmc.getContainingCoreWnd();
	}
	
	/**
	 	Takes the name and url and opens the url as a 
		cmap and saves it with the original filename name
		if "save" is true the cmap will be saved to the 
		resource server.
		createWindow is passed on to the ontology importer.
		If no server or project id is given, the ones currently
		selected in the folder browser are used.
		@return the cmap component that was created, or null on failure
	*/

	public CMapComponent getCmapForURL(String name, String url, ObjectId serverId, ObjectId projectId, boolean save, boolean createWindow) {
		try {

			OWLImportMod im = (OWLImportMod)_core.getModule("nlk.code.owlimport.OWLImportMod");
			RefactorMod rm = (RefactorMod) _core.getModule("nlk.refactor.RefactorMod");

			// Returns null if either required module is not loaded.
			if(im == null || rm == null) {
				return null;
			}

			// the cmapcomponent that is returned
			Vector v = im.createOntologyCmap(url, createWindow);
			// An empty result Vector throws here. Like any other failure in this method, it is
			// caught below and the method returns null.
			CMapComponent cmc = (CMapComponent)v.firstElement();

			// this is the conceptmap that will actually be saved
			ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();

			ObjectId selectedServerId;
			ObjectId selectedFolderId;

			// This gets the current folder and server if one isn't provided

			if(serverId == null || projectId == null) {
				GetSelectedViewNodeRepEvt reply = new GetSelectedViewNodeRepEvt();
				// The ids are preset to "0" so that if the synchronized request throws, the
				// resource is still cached with these ids instead of null ones.
				reply._folderId = new ObjectId("0");
				reply._serverId = new ObjectId("0");;
				try {
					GetSelectedViewNodeEvt gsev = new GetSelectedViewNodeEvt(this);
					EventSynchronizer sync = new EventSynchronizer(_core, this);
					sync.addEventToPost(gsev);
					sync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
					sync.setNrExpectedReplies(1);
					sync.setTimeout(-1);
					sync.go(0,17);
					reply = (GetSelectedViewNodeRepEvt) sync.getReplyEvent();
				}	catch (Exception ex) {
					System.out.println("stack trace in TemplateMod::handlebatchimport");	//$NON-NLS-1$
					ex.printStackTrace();
				}	

				selectedServerId = reply._serverId;
				selectedFolderId = reply._folderId;
			} else {
				selectedServerId = serverId;
				selectedFolderId = projectId;
			}

			ResourceInfo ri = new ResourceInfo(cm,name,"","","",(new MIMEType("x-cmap","x-storable")));

			// Imported maps are marked with SAVED_ONCE = 1, unlike handleNewTemplate, which
			// removes it.
			ri.putTrans("SAVED_ONCE", new Integer(1));

			try {
				ri.cacheServerId(selectedServerId);
				ri.cacheProjectId(selectedFolderId);
			} catch (Exception e) {

			}

			// Get the user id

			CMapSettings cms = (CMapSettings)_core.getAppSettings();
			if (cms != null) {
				UserInfo ui = UserInfo.getUserInfo(cms);
				if (ui != null && ui.getName() != null) {
					ri.setResourceCreator(ui.getName());
					ri.setResourceOwner(ui.getName());
					ri.setResourceAuthor(ui.getName());
					ri.setResourceAuthorInfo(ui.getName(),ui.getEmail(),ui.getOrganization());
				}
			}

			ri.setResourceMIMETypeRef(new MIMEType("x-cmap", "x-storable"));
			ri.setTimeResourceAddedRef(new ExtDate());
			ri.setTimeResourceModifiedRef(new ExtDate());
			ri.setResourceDescription(url);

			cm.setResourceInfoRef(ri);

			// The resource entry and the folder entry are added before rm.save writes the map.
			if(save) {
				ProjectManager.addResourceEntry(ri.getResourceId(),name, ri.getCachedProjectId());
				ProjectManager.addResourceInfoToFolder(ri.getCachedProjectId(),ri);
				rm.save(cmc,name);
			}

			return cmc;

		} catch(InvalidModuleNameXcp e){
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		} catch(Throwable e){
			e.printStackTrace();
		}
		return null;
	}


	/**
		Call all of the other layout algorithms
	*/

	private void callOtherLayout(ConceptMap cm) {
		// Lays out the same map five times in turn, once with each algorithm, and logs the time
		// each pass takes.
		long dotstart = System.currentTimeMillis();
		Layout lay = new Layout();
		lay.layout(cm);
		long elapsed = System.currentTimeMillis()-dotstart;
		System.out.println("*@*@ DOT Layout took " + elapsed + " msec.");

		long neatostart = System.currentTimeMillis();
		LayoutSettings neato = new LayoutSettings();
		neato.setAlgorithm("neato");
		neato.setMode("hier");
		neato.setModel("circuit");
		Layout test = new Layout(neato);
		test.layout(cm);
		elapsed = System.currentTimeMillis()-neatostart;
		System.out.println("*@*@ NEATO Layout took " + elapsed + " msec.");

		long circostart = System.currentTimeMillis();
		LayoutSettings circo = new LayoutSettings();
		circo.setAlgorithm("circo");
		circo.setMode("hier");
		circo.setModel("circuit");
		test = new Layout(circo);
		test.layout(cm);
		elapsed = System.currentTimeMillis()-circostart;
		System.out.println("*@*@ Circo Layout took " + elapsed + " msec.");

		long twopistart = System.currentTimeMillis();
		LayoutSettings twopi = new LayoutSettings();
		twopi.setAlgorithm("twopi");
		twopi.setMode("hier");
		twopi.setModel("circuit");
		test = new Layout(twopi);
		test.layout(cm);
		elapsed = System.currentTimeMillis()-twopistart;
		System.out.println("*@*@ twopi Layout took " + elapsed + " msec.");

		long fdpstart = System.currentTimeMillis();
		LayoutSettings fdp = new LayoutSettings();
		fdp.setAlgorithm("fdp");
		fdp.setMode("hier");
		fdp.setModel("circuit");
		test = new Layout(fdp);
		test.layout(cm);
		elapsed = System.currentTimeMillis()-fdpstart;
		System.out.println("*@*@ fdp Layout took " + elapsed + " msec.");

	}

	// Read the file and turn it into a hashtable of name,URL

	private Hashtable makeURLht(String fileName) {
		Hashtable ht = new Hashtable();

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(fileName));

			String s = br.readLine();
			String name;
			String url;
			while (s != null) {
				// split line at \t (tab); lines without a tab are skipped
				int tab = s.indexOf("\t");
				// Splits at the first tab only, so the URL keeps any later tabs. A later line with
				// the same name replaces the earlier URL.
				if (tab >= 0) {
					name = s.substring(0,tab);
					url = s.substring(tab+1);
					System.out.println("Name:" + name + " URL:" + url);

					ht.put(name, url);
				}
				s = br.readLine();
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		// Any read failure is printed, and the entries read so far are still returned.
		return ht;
	}

	public void handleChangeToDR(MenuItemChosenEvt mice) {

		CMapComponent cmc = this.getCMapComponent(mice);
		ConceptMap cm = cmc.getGraphicalConceptMapRef().
			getConceptMapRef();

		Enumeration selectedEntities = cmc.getSelectedGraphicalEntitys();
		while (selectedEntities.hasMoreElements()) {
			Object o = selectedEntities.nextElement();
			// Only linking phrases in the selection are changed. For each one, every graphical
			// view of both its incoming and outgoing connections gets the domain-and-range style,
			// and the phrase gets it too.
			if (o instanceof GraphicalLinkingPhrase) {
				// You have a linking phrase
				GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) o;
				LinkingPhrase lp = glp.getLinkingPhraseRef();

				// change the linking phrase to domain and range
				lp.setLabel("<property>\n(<type>)");

				Enumeration e = lp.getIncomingConnectionRefs();
				while (e.hasMoreElements()) {

					Connection c = (Connection) e.nextElement();
					Enumeration e2 = c.getGraphicalRepRefs();
					while (e2.hasMoreElements()) {
						GraphicalConnection gc = (GraphicalConnection) e2.nextElement();
						gc.setStyleSheet(CodeStyles.getDomainRangeConnectionsStyles());
					}
				}
				e = lp.getOutgoingConnectionRefs();
				while (e.hasMoreElements()) {
					Connection c = (Connection) e.nextElement();
					Enumeration e2 = c.getGraphicalRepRefs();
					while (e2.hasMoreElements()) {
						GraphicalConnection gc = (GraphicalConnection) e2.nextElement();
						gc.setStyleSheet(CodeStyles.getDomainRangeConnectionsStyles());
					}
				}
				glp.setStyleSheet(CodeStyles.getDomainRangeConnectionsStyles());
			}
		}

	}

	/**
	 * Builds the model phrase and its view, gives it a style sheet made from the map's phrase
	 * styles, places it at pt, then posts CMapAddLinkingPhraseEvt with the given actionId.
	 */
	public GraphicalLinkingPhrase createGraphicalLinkingPhrase(CMapComponent cmc, String label, Point pt, ObjectId actionId) {

		LinkingPhrase lp = new LinkingPhrase(label);
		GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(lp);

		StyleSheet ss = new StyleSheet();

		StyleSheet nodeStyles = null;
		StyleSheet mapStyles = null;
		try {
			nodeStyles = cmc.getGraphicalConceptMapRef().getStyleSheet();
			mapStyles = cmc.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
		} catch (Exception ex) {
		}
		if (nodeStyles == null) {
			nodeStyles = new StyleSheet();
		}

		Enumeration e;

		// First copy over all of the nlk.base.GraphicalLinkingPhrase* attributes from
		// the map's style sheet to ss.

		e = nodeStyles.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase");	//$NON-NLS-1$
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Object value = nodeStyles.get(key);
			if(value != null) {
				ss.put(key, value);
			}
		}

		// Now, if there is a default named map style, clear from ss every
		// nlk.base.GraphicalLinkingPhrase* attribute it specifies and put in the
		// mapStyles as the parent.

		if (mapStyles != null) {
			e = mapStyles.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase");	//$NON-NLS-1$
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				ss.remove(key);
			}
			// After the removal, ss keeps only the map-level keys that the named sheet does not
			// define. The named sheet is attached as ss's parent.
			ss.setParent(mapStyles);
		}

		// Now directly associate ss with glp.

		glp.setStyleSheet(ss);

		// Calculate the size of the created phrase so we can position it correctly, relative to the given point

		try {
			Rectangle bounds = glp.getBounds(cmc.getDrawingContext());
			// Clamps the position so that the point minus half the phrase size is never negative.
			// For example, a width of 80 at pt.x 30 gives x = 40, while pt.x 50 is kept as it is.
			glp.setX( (pt.x - 1.0 * ((double)bounds.width) / 2.0 < 0) ? bounds.width / 2 : (int) pt.x);
			glp.setY( (pt.y - 1.0 * ((double)bounds.height) / 2.0 < 0) ? bounds.height / 2 : (int) pt.y);
		} catch (Exception ex) {
			System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");	//$NON-NLS-1$
			ex.printStackTrace();
		}


		// Post the event to let everyone know that a new graphical linking phrase has been created.

		CMapAddLinkingPhraseEvt clpe = new
			CMapAddLinkingPhraseEvt(this);

		clpe._actionId = actionId;
		clpe._ge = glp;
		clpe._cmapComp = cmc;
		try {
			_core.postModuleEvt(clpe);
		}	catch (Exception ex) {
			System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");	//$NON-NLS-1$
			ex.printStackTrace();
		}

		return glp;
	}

	private ObjectId changeNodeText(GraphicalConcept gc, CMapComponent cmc, String label, ObjectId actionId) {


		CMapModifyConceptTextEvt mce =
			new CMapModifyConceptTextEvt(this);
		mce._actionId = actionId;
		mce._cmapComp = cmc;
		mce._ge = gc;
		mce._text = label;
		try {
			_core.postModuleEvt(mce);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns the actionId passed in, unchanged.
		return actionId;


	}

	/**
	 * Same steps as createGraphicalLinkingPhrase, but for a concept, posting CMapAddConceptEvt.
	 */
	public GraphicalConcept createGraphicalConcept(CMapComponent cmc, String label, Point pt, ObjectId actionId) {

		Concept c = new Concept(label);
		GraphicalConcept gc = new GraphicalConcept(c);

		StyleSheet ss = new StyleSheet();

		StyleSheet nodeStyles = null;
		StyleSheet mapStyles = null;
		try {
			nodeStyles = cmc.getGraphicalConceptMapRef().getStyleSheet();
			mapStyles = cmc.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
		} catch (Exception ex) {
		}
		if (nodeStyles == null) {
			nodeStyles = new StyleSheet();
		}

		Enumeration e;

		// First copy over all of the nlk.base.GraphicalConcept* attributes from
		// the map's style sheet to ss.

		e = nodeStyles.getAllKeysStartingWith("nlk.base.GraphicalConcept");	//$NON-NLS-1$
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Object value = nodeStyles.get(key);
			if(value != null) {
				ss.put(key, value);
			}
		}

		// Now, if there is a default named map style, clear from ss every
		// nlk.base.GraphicalConcept* attribute it specifies and put in the
		// mapStyles as the parent.

		if (mapStyles != null) {
			e = mapStyles.getAllKeysStartingWith("nlk.base.GraphicalConcept");	//$NON-NLS-1$
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				ss.remove(key);
			}
			ss.setParent(mapStyles);
		}

		// Now directly associate ss with gc.

		gc.setStyleSheet(ss);

		// Calculate the size of the created node so we can position it correctly, relative to the given point
		try {
			Rectangle bounds = gc.getBounds(cmc.getDrawingContext());
			// Same clamp as for linking phrases. For example, a height of 30 at pt.y 10 gives y =
			// 15, so the concept is pulled down into the positive area.
			gc.setX( (pt.x - 1.0 * ((double)bounds.width) / 2.0 < 0) ? bounds.width / 2 : (int) pt.x);
			gc.setY( (pt.y - 1.0 * ((double)bounds.height) / 2.0 < 0) ? bounds.height / 2 : (int) pt.y);
		} catch (Exception ex) {
			System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");	//$NON-NLS-1$
			ex.printStackTrace();
		}


		// Post the event to let everyone know that a new graphical concept has been created.

		CMapAddConceptEvt cace = new
			CMapAddConceptEvt(this);

		cace._actionId = actionId;
		cace._ge = gc;
		cace._cmapComp = cmc;
		try {
			_core.postModuleEvt(cace);
		}	catch (Exception ex) {
			System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");	//$NON-NLS-1$
			ex.printStackTrace();
		}

		return gc;
	}

	public GraphicalConnection createGraphicalConnection(CMapComponent cmc, GraphicalNode first,
		GraphicalNode second, ObjectId actionId) {

		// Stays null only if the failure comes before the GraphicalConnection is built. A failure
		// after that still returns the built connection.
		GraphicalConnection gc = null;

		try {
			Node node1 = first.getNodeRef();
			Node node2 = second.getNodeRef();
			Connection lc = new Connection(node1,node2);
			gc = new GraphicalConnection(lc);			
			StyleSheet ss = new StyleSheet();

			StyleSheet nodeStyles = null;
			StyleSheet mapStyles = null;
			try {
				nodeStyles = cmc.getGraphicalConceptMapRef().getStyleSheet();
				mapStyles = cmc.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
			} catch (Exception ex) {
			}
			if (nodeStyles == null) {
				nodeStyles = new StyleSheet();
			}

			Enumeration e;

			// First copy over all of the nlk.base.GraphicalConnection* attributes from
			// the map's style sheet to ss.

			e = nodeStyles.getAllKeysStartingWith("nlk.base.GraphicalConnection");	//$NON-NLS-1$
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Object value = nodeStyles.get(key);
				if(value != null) {
					ss.put(key, value);
				}
			}

			// Now, if there is a default named map style, clear from ss every
			// nlk.base.GraphicalConnection* attribute it specifies and put in the
			// mapStyles as the parent.

			if (mapStyles != null) {
				e = mapStyles.getAllKeysStartingWith("nlk.base.GraphicalConnection");	//$NON-NLS-1$
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					ss.remove(key);
				}
				ss.setParent(mapStyles);
			}

			// Now directly associate ss with gc.

			gc.setStyleSheet(ss);

			gc.setFirstGraphicalNodeRef(first);
			gc.setSecondGraphicalNodeRef(second);

			// Post the event to let everyone know that a new graphical connection has been created.

			CMapAddConnectionEvt ccae = new
				CMapAddConnectionEvt(this);

			ccae._actionId = actionId;
			ccae._ge = gc;
			ccae._cmapComp = cmc;
			try {
				_core.postModuleEvt(ccae);
			}	catch (Exception ex) {
				System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");//$NON-NLS-1$
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");	//$NON-NLS-1$
			ex.printStackTrace();
		}

		return gc;
	}

	public void handleChangeToSP(MenuItemChosenEvt mice) {
		System.out.println("In change to sp");

		CMapComponent cmc = this.getCMapComponent(mice);
		ConceptMap cm = cmc.getGraphicalConceptMapRef().
			getConceptMapRef();

		Enumeration selectedEntities = cmc.getSelectedGraphicalEntitys();
		while (selectedEntities.hasMoreElements()) {
			Object o = selectedEntities.nextElement();
			// Only selected connections are changed; concepts and phrases in the same selection
			// are skipped.
			if (o instanceof GraphicalConnection) {
				GraphicalNode firstGraphicalNode = null;
				GraphicalNode secondGraphicalNode = null;
				Node firstNode = null;
				Node secondNode = null;
				Connection oldConnectionRef = null;
				try {
					GraphicalConnection oldConnection = ((GraphicalConnection)o);
					firstGraphicalNode = oldConnection.getFirstGraphicalNodeRef();
					secondGraphicalNode = oldConnection.getSecondGraphicalNodeRef();
					Point graphicalConnectionStart = new Point(firstGraphicalNode.getX(),firstGraphicalNode.getY());
					Point graphicalConnectionEnd = new Point(secondGraphicalNode.getX(),secondGraphicalNode.getY());
					Point midPoint=new Point(0,0);
					// The phrase goes at the midpoint between the two end nodes' positions, cut
					// down to int. For example, (10,10) and (21,30) give (15,20).
					Point2D mid = CoreGraphicsUtils.getMidPoint(graphicalConnectionStart,graphicalConnectionEnd);
					midPoint.x=(int)mid.getX();
					midPoint.y=(int)mid.getY();
					oldConnectionRef = oldConnection.getConnectionRef();
					firstNode = oldConnectionRef.getFirstNodeRef();
					secondNode = oldConnectionRef.getSecondNodeRef();


					// create the new linking phrase
					LinkingPhrase lp = new LinkingPhrase(cm, "subproperty of");

					// Create a new connection from the first to the link 
					new Connection(firstNode,lp);

					// Create a new conection from the linking phrase to the second node
					new Connection(lp,secondNode);
					// One actionId is shared by the new phrase, both new connections and the
					// deletion of the old connection, so all four events carry the same id.
					ObjectId actionId = new ObjectId();
					GraphicalLinkingPhrase glp = createGraphicalLinkingPhrase(cmc, "subproperty of", midPoint, actionId);
					GraphicalConnection firstConnection = createGraphicalConnection(cmc,firstGraphicalNode,glp,actionId);
					GraphicalConnection secondConnection = createGraphicalConnection(cmc,glp,secondGraphicalNode,actionId);
					// apply the property connection styles, with a direction set on the first connection
					StyleSheet ss = CodeStyles.getPropertyConnectionsStyles();
					// Only the first connection gets this direction key. The second gets the plain
					// property connection styles.
					ss.put("nlk.base.graphicalconnection.direction", new Integer(4));
					firstConnection.setStyleSheet(ss);
					secondConnection.setStyleSheet(CodeStyles.getPropertyConnectionsStyles());

					// delete the old connection
					CMapDeleteEntityEvt ev = new CMapDeleteEntityEvt(this);
					ev._actionId = actionId;
					ev._cmapComp = cmc;
					ev._ge = oldConnection;
					try {
						_core.postModuleEvt(ev);
					} catch (EvtHandlersFailedXcp mfex) {
						mfex.printStackTrace();
					} catch (InvalidParameterXcp ipex) {
						ipex.printStackTrace();
					}
				} catch (nlk.exception.InvalidParameterXcp ipex) {
					ipex.printStackTrace();
				}

			}
		}

	}

	public void handleConceptGetURI(MenuItemChosenEvt mice) {
		CMapComponent cmc = this.getCMapComponent(mice);
		ConceptMap cm = cmc.getGraphicalConceptMapRef().
			getConceptMapRef();
		Enumeration selectedEntities = cmc.getSelectedGraphicalEntitys();
		while (selectedEntities.hasMoreElements()) {
			Object o = selectedEntities.nextElement();
			if (o instanceof GraphicalConcept) {
				Concept concept = ((GraphicalConcept)o).getConceptRef();
				System.out.println("Concept label is " + concept.getLabel() + " and URI is " + concept.get("uri"));
			}
		}
	}

	public void handleLinkingPhraseGetURI(MenuItemChosenEvt mice) {
		CMapComponent cmc = this.getCMapComponent(mice);
		ConceptMap cm = cmc.getGraphicalConceptMapRef().
			getConceptMapRef();
		Enumeration selectedEntities = cmc.getSelectedGraphicalEntitys();
		while (selectedEntities.hasMoreElements()) {
			Object o = selectedEntities.nextElement();
			if (o instanceof GraphicalLinkingPhrase) {
				LinkingPhrase linkingPhrase = ((GraphicalLinkingPhrase)o).getLinkingPhraseRef();
				System.out.println("Linking label is " + linkingPhrase.getLabel() + " and URI is " + linkingPhrase.get("uri"));
			}
		}
	}

	public void handleNewTemplate(MenuItemChosenEvt mice) {

		System.out.println("In TemplateMod::handleNewTemplate");	//$NON-NLS-1$
		try {
			_gCmc = RefactorMod.getRefactorMod().newCMap(MIMETYPE_TEMPLATE);
			// A new template starts without SAVED_ONCE. getCmapForURL does the opposite and sets
			// it to 1 on imported maps.
			_gCmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().removeTrans("SAVED_ONCE");
		} catch (Exception ex) {
			System.out.println("Exception in TemplateMod::handleNewTemplate " + ex);	//$NON-NLS-1$
			ex.printStackTrace();
		}
	}

	public void handleOpenTemplate(MenuItemChosenEvt mice) {
	}

	public void handleSaveTemplate(MenuItemChosenEvt mice) {
		System.out.println("In Template Save...");
		// This handler is only registered for window File menus, so the menu container is expected
		// to be a window and not a popup.
		CMapComponentWndInterface gCw = (CMapComponentWndInterface)(mice.menuContainer);
		CMapComponent cmc = gCw.getCMapComponentInFocus();
		ConceptMap cm = cmc.getGraphicalConceptMapRef().
			getConceptMapRef();

		Enumeration concepts = cm.getConceptRefs();
		while (concepts.hasMoreElements()) {
			Concept concept = (Concept) concepts.nextElement();
			// Before saving, every concept's and linking phrase's "uri" value is overwritten with
			// its current label.
			concept.put("uri", concept.getLabel());
		}

		Enumeration links = cm.getLinkingPhraseRefs();
		while (links.hasMoreElements()) {
			LinkingPhrase linkingPhrase = (LinkingPhrase) links.nextElement();
			linkingPhrase.put("uri", linkingPhrase.getLabel());
		}

		if(RefactorMod.getRefactorMod().save(cmc, cmc.getName(),0,false)) {
			System.out.println("Save succeeded!");
		} else {
			System.out.println("Save failed!!");
		}
	}

	public CMapWnd getCMapWnd(MenuItemChosenEvt mice) {
		Object concept = null;

		CMapWnd win = null;

		if (mice.menuContainer instanceof CorePopup) {
			CorePopup cp = (CorePopup) (mice.menuContainer);
			CMapComponent cmc = (CMapComponent) cp.getPopupComponent();
			win = (CMapWnd) cp.getComponentsWindow();
		} else if ( (mice.menuContainer) instanceof
			CMapComponentWndInterface ) {
			// The call on the next line is made but its result is dropped; only the window is
			// returned.
			win = (CMapWnd) (mice.menuContainer);
			((CMapComponentWndInterface) win).getCMapComponentInFocus();
		}
		return (win);
	}
		

	public CMapComponent getCMapComponent(MenuItemChosenEvt mice) {


		Object concept = null;
		CMapComponent cmc = null;
		CMapWnd win = null;

		// Returns null when the menu container is neither a CorePopup nor a CMap window. All
		// callers in this class use the result without checking for null.
		if (mice.menuContainer instanceof CorePopup) {
			CorePopup cp = (CorePopup) (mice.menuContainer);
			cmc = (CMapComponent) cp.getPopupComponent();
			win = (CMapWnd) cp.getComponentsWindow();
		} else if ( (mice.menuContainer) instanceof
			CMapComponentWndInterface ) {
			cmc = ((CMapWnd) (mice.menuContainer)).
				getCMapComponentInFocus();
		}
		return (cmc);
	}



	public Hashtable getTemplates(String query) {
		// Query the local index for the templates matching the query

		Hashtable ht = new Hashtable();

		Vector avr = null;

		CMQuery.init();
		avr = CMQuery.submitLocal(query);

			// if there wasn't anything in the index
		if(avr == null) {
			return null;
		} else {
			System.out.println("Found " + avr.size() + " templates");
		}

		ht.clear();

		Vector templateNames = new Vector(avr.size());

		Enumeration e = avr.elements();
		while (e.hasMoreElements()) {
			SearchResult sr = (SearchResult) e.nextElement();
			String templateName = sr.getName();
			templateNames.add(templateName);
			// Results with the same name share one key, so the later result replaces the earlier
			// one and only one of them can be picked.
			ht.put(templateName, sr);
		}
		return ht;
	}

	public Vector getKeyVector(Hashtable ht) {
		// Sorting the keys puts the names in alphabetical order. Hashtable key order by itself has
		// no meaning.
		Vector v = new Vector(ht.keySet());
		Collections.sort(v);
		return v;
	}


	public boolean makeTemplates(String query) {

		boolean found = false;

		// Cleared before the suggestion box is refilled, so the wait loop in handleMiniBarClick
		// only ends on a choice made for this showing.
		_templateSelected = false;

		_templateHt = getTemplates(query);
		if (_templateHt == null) {
			_templateHt = new Hashtable();
		}

		Vector suggestions = getKeyVector(_templateHt);

		if(suggestions.size() > 0) {
			found = true;
		}
		if (_gSuggestedTemplates == null) {
			System.out.println("Creating suggestion box and adding new listener");
			_gSuggestedTemplates = new SuggestionBox(suggestions);
			_gSuggestedTemplates.addSuggestionListener(this);
		} else {
			System.out.println("Clearning suggestions and adding new ones");
			_gSuggestedTemplates.clearSuggestions();
			_gSuggestedTemplates.addAllSuggestions(suggestions);
		}
		// These two entries are added unsorted after the sorted names, so they always stay at the
		// bottom. suggestionChosen matches them by the same exact strings, so both places must
		// change together.
		_gSuggestedTemplates.addSuggestionNoSort("------");
		_gSuggestedTemplates.addSuggestionNoSort("Cancel");
		System.out.println("Returning");
		return found;

	}

	public boolean showTemplates(final CMapComponent cmc, final GraphicalNode gn) {

		ResourceInfo ri = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		int pid = 0;
		// A map that has a source ontology only gets templates tied to that ontology. Any other
		// map gets the generic "template:x" query.
		ResourceReference source = (ResourceReference)ri.get(SOURCE_ONTOLOGY_KEY);
		boolean found = false;
		if(source != null) {
			 found = makeTemplates(createQueryForSpecializedTemplates(source));
		} else {
			found = makeTemplates("template:x");
		}
		if(found) {
			_gSuggestedTemplates.show((CMapWnd)cmc.getContainingCoreWnd(), gn);
			return true;
		} else {
			return false;
		}
	}

	public boolean showTemplates(final CMapWnd cmw) {

		ResourceInfo ri = cmw.getResourceInfo();
		int pid = 0;
		ResourceReference source = (ResourceReference)ri.get(SOURCE_ONTOLOGY_KEY);
		boolean found = false;
		if(source != null) {
			found = makeTemplates(createQueryForSpecializedTemplates(source));
		} else {
			found = makeTemplates("template:x");
		}
		if(found) {
			_gSuggestedTemplates.show(cmw, null);
			return true;
		} else {
			return false;
		}
	}

	public static String createQueryForSpecializedTemplates(ResourceReference source) {
		// Builds a query that needs both fields. For a source whose resource id prints as 42, it
		// gives "specializedTemplate:x AND sourceOntology:42".
		return SPECIALIZED_TEMPLATE+":x AND sourceOntology:"+source.getResourceId().toString();
	}


	public void handleApplyTemplate(MenuItemChosenEvt mice) {
		_gCmc = getCMapComponent(mice);
		_gCw = getCMapWnd(mice);
		showTemplates(_gCw);

	}

	public void handleAllDifferent(MenuItemChosenEvt mice) {
		handleDifferent(mice, _i18N.getString("AllDifferent")); //$NON-NLS-1$
	}
	
	public void handleDisjointWith(MenuItemChosenEvt mice) {
		handleDifferent(mice, _i18N.getString("DisjointWith")); //$NON-NLS-1$
	}
	
	public void handleSameAs(MenuItemChosenEvt mice) {		
		handleDifferent(mice, _i18N.getString("SameAs")); //$NON-NLS-1$
	}

	/**
	 * handleDifferent really handles handle all different, handle disjoint with and handle same as
	 * 
	 * Selected concepts already connected to a node with the given label are left out;
	 * the remaining ones are connected to that node, which is created if none exists.
	 * 
	 */

	private void handleDifferent (MenuItemChosenEvt mice, String label) {
		_gCmc = getCMapComponent(mice);
		_gCw = getCMapWnd(mice);
		// find all the selected concepts that are classes or individuals
		Vector v = new Vector();
		Enumeration e = _gCmc.getSelectedGraphicalEntitys();
		while (e.hasMoreElements()) {
			GraphicalEntity thing = (GraphicalEntity) e.nextElement();
			if(thing instanceof GraphicalConcept) {
				GraphicalConcept node = (GraphicalConcept)thing;
				// first, get the node type of this node

				ExtVector types = Util.determineNodeType(node);

				if(types.contains("Class") || types.contains("individual")) {
					v.add(node);
				}
			}
		}	

		// Returns with no change unless at least one selected concept is typed Class or
		// individual. Other selected entities are ignored.
		if(v.isEmpty()) {
			return;
		}

		boolean found=false;
		GraphicalConcept pre=null;
		Vector notPre = new Vector(v);
		ObjectId id=null;

		int top=0;

		// These seed values let the first concept set the bounds; any later coordinate beyond them
		// widens the range.
		int minX = 999999;
		int maxX = -999999;
		int minY = 999999;
		int maxY = -999999;

		// We are looking for a concept that is already connected to the current node using label

		try {
			Enumeration e1 = v.elements();

			while (e1.hasMoreElements()) {
				GraphicalConcept gc = (GraphicalConcept)e1.nextElement();

				int nodeX = gc.getX();
				int nodeY = gc.getY();

				if(nodeX < minX) minX = nodeX;
				if(nodeX > maxX) maxX = nodeX;
				if(nodeY < minY) minY = nodeY;
				if(nodeY > maxY) maxY = nodeY;

				// Use the container of the first selected graphical concept

				if (id == null) id = gc.getGraphicalContainerId();

				Enumeration e2 = gc.getConceptRef().getIncomingConnectionRefs();
				while(e2.hasMoreElements()) {
					Connection test = (Connection)e2.nextElement();
					// The label is the localized text passed in. A node only counts as the
					// existing one if its label equals that string exactly, so changing the
					// language changes which nodes match.
					if(test.getFirstNodeRef().getLabel().equals(label)) {
						found = true;
						// If several incoming connections lead to label nodes, the last one found
						// becomes pre. Every concept that already has such a link is dropped from
						// notPre.
						pre = (GraphicalConcept)test.getFirstNodeRef().getGraphicalRepRef(id);
						notPre.remove(gc); // already connected, skip it later
					} else if (test.getSecondNodeRef().getLabel().equals(label)) {
						found = true;
						pre = (GraphicalConcept)test.getSecondNodeRef().getGraphicalRepRef(id);
						notPre.remove(gc); // already connected, skip it later
					}
				}
			}

			// We didn't find any node that was already a node in the current Container
			// that also had that label	

			if(found == false) {
				// The new node is centred horizontally over the selection and placed 100 below the
				// lowest one. For example, x from 100 to 300 with maxY 200 puts it at (200, 300).
				pre = createGraphicalConcept(_gCmc,label, new Point(minX+(maxX - minX)/2,maxY+100),new ObjectId());
				changeNodeText(pre, _gCmc, label,new ObjectId());
			}

			// Now, connect all of the remaining nodes to pre 

			Enumeration e2 = notPre.elements();

			while (e2.hasMoreElements()) {
				GraphicalConcept first = (GraphicalConcept)e2.nextElement();

				// Create a real connection between pre and first	
				Connection npc = new Connection(pre.getConceptRef(),first.getConceptRef());

				// Create a graphical representation for the connection

				GraphicalConnection gcc = new GraphicalConnection(npc);
				gcc.setFirstGraphicalNodeRef(pre);
				gcc.setSecondGraphicalNodeRef(first);

				// Now post an event to tell the cmap that a new graphical
				// connection has been created.

				CMapAddConnectionEvt ccae = new
					CMapAddConnectionEvt(this);

				ccae._ge = gcc;
				ccae._cmapComp = _gCmc;
				_core.postModuleEvt(ccae);
			}

		} catch (ItemNotFoundXcp infe) {
			infe.printStackTrace();
		} catch (nlk.exception.InvalidParameterXcp ipe) {
			ipe.printStackTrace();
		} catch (InvalidParameterXcp ipxcp) {
			ipxcp.printStackTrace();
		} catch (EvtHandlersFailedXcp ehfex) {
			ehfex.printStackTrace();
		}

	}

	public void suggestionSelected(String s) {
	}

	public void suggestionChosen(String s) {

		System.out.println("You selected template " + s);
		// The separator is a real list entry. Choosing it returns at once and leaves the box open
		// with _templateSelected still false.
		if (s.equals("------")) {
			return;
		} else if (s.equals("Cancel")) {
			_gSuggestedTemplates.setVisible(false);
			_copiedNodes = null;
			_templateSelected = true;
			return;
		}

		// Looks the template up by its display name. That name is the key that getTemplates built
		// from SearchResult.getName().
		SearchResult sr = (SearchResult) _templateHt.get(s);
		_gSuggestedTemplates.setVisible(false);

		copyTemplateToClipboard(sr);
		_templateSelected = true;
		return;

	}

	public boolean copyTemplateToClipboard (SearchResult sr) {
		ResourceSearchResult rsr = (ResourceSearchResult) sr;

		ObjectId sId = new ObjectId(rsr.getSid());
		ObjectId pId = new ObjectId(rsr.getPid());
		ObjectId rid = new ObjectId(rsr.getRid());

		try {

			System.out.println("Reading template...");
			ResourceReader rr =
				PrivServer.getPrivServer().getResourceReader(pId,rid);
			if(rr == null) {
				System.out.println ("Could not get resource reader for " + pId + ", " + rid);
			}
			// When rr is null the message above is printed and this call then throws. The
			// Exception catch below turns that into a false return.
			Object templateRes = rr.readResource();

			ConceptMap cm = (ConceptMap)templateRes;
			CMapComponent templateCmc = new CMapComponent((GraphicalConceptMap)cm.
				getSelectedGraphicalRepRef());
			// Redraw the template map
			SimpleCMapComp cmc = new
				SimpleCMapComp((GraphicalConceptMap)
					cm.getSelectedGraphicalRepRef());
			cmc.redrawMap();

			System.out.println("Selecting all entities...");

			// The order is select all, then copy, then paste. Each step works on the result of the
			// one before, so reordering them would copy or paste the wrong set.
			CMapEvt sae = new CMapSelectAllEntitiesEvt();	
			sae._cmapComp = templateCmc;	
			try {	
				_core.postModuleEvt(sae);
			}	catch (Exception ex1) {	
				System.out.println("stack trace in TemplateMod::selectAllEntities");	//$NON-NLS-1$
				ex1.printStackTrace();	
			}	

			System.out.println("Copying to clipboard...");

			sae = new CMapCopySelectedEvt(this);	
			if (sae != null) {	
				sae._cmapComp = templateCmc;	
				try {	
					_core.postModuleEvt(sae);
				}	catch (Exception ex1) {	
					System.out.println("stack trace in RefactorMod::copySelectedComponents");	//$NON-NLS-1$
					ex1.printStackTrace();	
				}	
			}	

			System.out.println("Going to paste ");


			// take all of the nodes from the template, paste them into the current cmap
			ObjectId callerId = null;
			sae = new CMapPasteFromClipboardEvt(this);
			// The paste targets _gCmc, not the template component. A caller must set _gCmc before
			// this runs, as handleMiniBarClick and handleApplyTemplate do.
			sae._cmapComp = _gCmc;
			try {
				_core.postModuleEvt(sae);
			}	catch (Exception ex1) {
				System.out.println("stack trace in RefactorMod::copySelectedComponents");	//$NON-NLS-1$
				ex1.printStackTrace();
			}

			_copiedNodes = _gCmc.getSelectedGraphicalEntitys();
			return true;

		} catch(ResioXcp rx) {
			System.out.println("Error getting resource on builtin server " + rx);
			System.out.println ("Could not get resource reader for " + sId + ", " + pId + ", " + rid);
			rx.printStackTrace();
		} catch (Exception e) {
			System.out.println ("CMIndex.addConceptMap: Caught an exception reading resource from  : " + e);

		} catch (Throwable t) {
		}
		return false;

	}

	/**
	 * State shared between the click handler, the suggestion box callback and the paste. It is
	 * kept on this single instance and reused across calls.
	 */
	Enumeration _copiedNodes = null;
	SuggestionBox _gSuggestedTemplates = null;
	volatile boolean _templateSelected = false;
	Hashtable _templateHt = new Hashtable();
	CMapComponent _gCmc = null;
	CMapWnd _gCw = null;

	protected Core _core;
	protected Image _icon = null;

	private I18N _i18N;
}
