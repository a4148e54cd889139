package nlk.code.owlexport;

import core.base.Core;
import core.base.CoreMenuContainer;
import core.base.CorePopup;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetResourceEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceRepEvt;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;

/**
 * This class tracks the folder browser selection for one module and keeps the ontology export menu
 * items enabled or disabled to match it. It runs exports from the folder browser and Cmap windows.
 * It also loads resources through blocking event round trips that use the session's account and
 * password.
 */
public class ExportSessionManager {
    private Core _core                       = null;
    private Module _mod                    = null;
    private FolderFetcher _folderFetcher   = null;
    private FolderBrowserWnd _fbWnd = null;

    private ViewNodeSelectedEvt _vnse        = null;
    protected ResourceInfo _folinfo          = null;

    private boolean _lastEnable              = false;
    private String _account                  = "guest";
    private String _password                 = "guest";

    private ExportSessionManager() {}
    

    /**
     * Both arguments are required, and the FolderFetcher is bound to the same core and module.
     */
    public ExportSessionManager(Core core, Module mod)
    {
        if(core == null || mod == null)
            throw new IllegalArgumentException("Null argument creating ExportSession Object");

        _mod = mod;
        _core = core;
                
        _folderFetcher = new FolderFetcher(_core, _mod);
    }

    
    
    /**
     * Records the selected folder browser node and enables the ontology export
     * menu item only for a non-root local folder.
     * 
     * @param evt
     */
    protected synchronized void update(ViewNodeSelectedEvt evt)
    {
        msg("Updating session with ViewNode[SELECTED]Evt");

        _vnse = evt;
        // The flag is cleared before the try, so any exception inside it leaves the export item
        // disabled.
        _lastEnable = false;

        try{
            _fbWnd = (FolderBrowserWnd)_vnse._folderBrowserWnd;

            if(_vnse._resourceInfo != null){
                String resName = _vnse._resourceInfo.getResourceName();
                msg("Res.Name= "+resName);

                // The item is enabled only for a local resource with no server info, and only if
                // it is a folder other than the root.
                if(_vnse._serverInfo == null){
                    if(_vnse._isFolder){
                        msg("Is root folder? == "+_vnse._isRootFolder);
                        _lastEnable = !_vnse._isRootFolder;
                    }else
                        _lastEnable = false;
                }
            }

        }catch(Exception xcp){
            msg("Xcp running update with ViewNodeSelectedEvt:");
            xcp.printStackTrace();
        }

        // This runs even after an exception, so the menu item always matches _lastEnable.
        setFBOntologyExportMenuItem();
    }



    protected synchronized void update(ViewNodeDeselectedEvt evt)
    {
        msg("Updating session with ViewNode[DESELECTED]Evt");
        _fbWnd = (FolderBrowserWnd)(evt._folderBrowserWnd);
        // Dropping the event makes getSelectedResInfo() return null and selectionIsFolder() return
        // false.
        _vnse = null;
        _lastEnable = false;

        setFBOntologyExportMenuItem();
    }



    protected synchronized void update(MenuItemChosenEvt evt)
    {
        msg("Updating session with MenuItemChosenEvt");
        // This only records the window; the enable state stays as the last selection set it.
        _fbWnd = (FolderBrowserWnd)evt.menuContainer;
    }

    

    protected synchronized void update(PopupOpeningEvt evt)
    {
        msg("Updating session with PopupOpeningEvt");
        CorePopup clbPopup = evt._corePopup;
        if(clbPopup.getContainerType().equals("FolderBrowserWndPopup")){

            _fbWnd = (FolderBrowserWnd)clbPopup.getComponentsWindow();
            try{
                // The popup reuses the flag from the last selection event, so the popup item and
                // the window menu item agree.
                clbPopup.setMenuItemEnableVote(_mod, "Export_Ontology_into", _lastEnable);
            }
            catch(Exception xcp){
                msg("Xcp running update with PopupOpeningEvt:");
                xcp.printStackTrace();
            }
        }
    }



    private void setFBOntologyExportMenuItem()
    {
        try
        {
            // If no event has set _fbWnd yet, the resulting exception is caught here and only
            // logged.
            _fbWnd.setMenuItemEnableVote(_mod, "File/Export/Export_Ontology_into", _lastEnable);
        }
        catch(Exception ce)
        {
            msg("Xcp setting menu item Enable Vote:");
            ce.printStackTrace();
        }
    }

    public boolean isFBrowserOntologyExportMenuItemEnabled(){
        return _lastEnable;
    }

    public ResourceInfo getSelectedResInfo(){
        return  (_vnse==null) ? null : _vnse._resourceInfo;
    }
    
    public boolean selectionIsFolder(){
        return  (_vnse==null) ? false : _vnse._isFolder;
    }

    public FolderBrowserWnd getFolderBrowserWnd() {
        return _fbWnd;
    }



    /**
     * Enables the ontology export menu item in the opened Cmap window.
     * 
	 * @param evt
	 */
	protected void CMapWindowOpened(WndOpenedEvt evt) {
        msg("Running CMapWindowOpened ()");
        // The cast assumes the event's window is a CMapWnd, so only Cmap window openings may be
        // routed here.
        final CMapWnd cmapWnd = (CMapWnd)evt._coreWnd;

        try{
            // ungrey the Xcp-owl menu item as CMap Window open
            cmapWnd.setMenuItemEnableVote(_mod, "File/Export/Ontology_File", true);
        }
        catch(Exception ce){
            msg("Xcp setting menu item Enable Vote in CmapWindow:");
            ce.printStackTrace();
        }
		
	}



	/**
	 * Only logs that a Cmap window was closed.
	 * 
	 * @param evt
	 */
	protected void CMapWindowClosed(WndClosedEvt evt) {
        msg("Running CMapWindowClosed ()");
	}



    /**
	 * Saves Folder Browser selected folder's CMAPs into an OWL or RDF ontology file.
	 * 
	 * @param evt
	 */
	protected void FBWndOntologyExportMenuItemHandler(MenuItemChosenEvt evt) {
        msg("Running FBWndOntologyExportMenuItemHandler:");

        CoreMenuContainer menuContainer = evt.menuContainer;
		final String cType = menuContainer.getContainerType();
		msg("Container type = "+cType);

		// The enable flag is true only after a selection event whose resource info was non-null,
		// and deselection clears it together with _vnse, so getSelectedResInfo() below returns a
		// non-null value.
		if (cType.startsWith("FolderBrowserWnd") && this.isFBrowserOntologyExportMenuItemEnabled()) {

            // Find out what type of ontology to export into
            final String ontoExportFormat = determineRequestedSaveOntologyFormat(evt);

            final File saveFile = getFileToSaveOntology(ontoExportFormat, getSelectedResInfo().getResourceName(), _fbWnd.getDialogParentFrame());
            if(saveFile == null)
                return;

            try
			{
                final FileOutputStream fos = new FileOutputStream(saveFile);
                // The recurser is handed this manager, so _folinfo is set first to reflect the
                // folder being exported.
                _folinfo = getSelectedResInfo();

                // walks the selected folder and writes the ontology built from its contents
                new CodeOntologyFolderRecurser(this, _folinfo, fos, ontoExportFormat)
                        .startRecursion("Creating OWL file from Ontology folder "+_folinfo.getResourceName());
			}

            catch (Exception e)
			{
                msg("\n\n\nXCP exporting: ");
                e.printStackTrace();
                JOptionPane.showMessageDialog(_fbWnd.getDialogParentFrame(), "Exception generated while exporting Ontology:\n"+e.getMessage(), "Exception ", JOptionPane.ERROR_MESSAGE);
			}
		}
	}


	protected void CMapWndOntologyExportMenuItemHandler(MenuItemChosenEvt evt){
        msg("Running CMapWndOntologyExportMenuItemHandler:");
        
        CoreMenuContainer menuContainer = evt.menuContainer;
		// Only the exact "CMapWnd" container type is handled; anything else returns without
		// feedback.
		if (!menuContainer.getContainerType().equals("CMapWnd"))
        	return;
        
        CMapWnd cmapWnd = (CMapWnd)menuContainer;
        
        // Find out what type of ontology to export into
        final String ontoExportFormat = determineRequestedSaveOntologyFormat(evt);
   
        final File saveFile = getFileToSaveOntology(ontoExportFormat, cmapWnd.getTitle(), cmapWnd.getCMapComponentInFocus());
        if(saveFile == null)
            return;

        try
        {
            final FileOutputStream fos = new FileOutputStream(saveFile);
            final CMapComponent cmapComp = cmapWnd.getCMapComponentInFocus();

            // Parse problems are collected on the parser and read back below; only exceptions
            // thrown outright reach the catch.
            final CodeCmapParser parseCmapToOntology = new CodeCmapParser(cmapComp, fos, ontoExportFormat);
            boolean allIsParsedWithoutExceptions = true;

            // collect & show exceptions
            if(parseCmapToOntology.getExceptions().size() > 0) {
                msg("# Exceptions: "+parseCmapToOntology.getExceptions().size());
                ExportErrorsDlg eed = new ExportErrorsDlg(cmapWnd, parseCmapToOntology.getExceptions(), cmapWnd.getCMapComponentInFocus());
                // The errors dialog may list none of the collected exceptions; that case counts as
                // success and the dialog is never shown.
                if(eed._eep.getNumListedExceptions() == 0) {
                    allIsParsedWithoutExceptions = true;
                }else {
                    eed.setVisible(true);
                    allIsParsedWithoutExceptions = false;
                }
            }

            // The success message appears only when no exceptions were listed.
            if(allIsParsedWithoutExceptions)
            JOptionPane.showMessageDialog(cmapWnd.getDialogParentFrame(), "Ontology Cmap Export finished successfully!", "Message", JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e)
        {
            msg("\n\n\nXCP exporting: ");
            e.printStackTrace();
            JOptionPane.showMessageDialog(cmapWnd.getDialogParentFrame(), "Exception generated while trying to write Cmap Ontology:\n"+e.getMessage(), "Exception ", JOptionPane.ERROR_MESSAGE);
        }
    }



    /**
     * Parses the evt.menuSpec field to determine what type of ontology format is
     * requested (OWL, N3, etc). Defaults to RDF/XML-ABBREV.
     * 
     * @param evt, the MenuItemChosenEvt
     * @return the name of the output format
     */
    private String determineRequestedSaveOntologyFormat(MenuItemChosenEvt evt) {
        // The checks run in order and the first match wins, so a menuSpec containing both "OWL"
        // and "N3-PP" exports as RDF/XML-ABBREV. A spec with "N3-TRIPLE" yields "N3-TRIPLES", with
        // a trailing S. A spec that matches nothing falls back to the default.
        String ontoType = "RDF/XML-ABBREV";

        if(evt.menuSpec.indexOf("OWL") > -1) {
            ontoType = "RDF/XML-ABBREV";

        }else if(evt.menuSpec.indexOf("N3-PP") > -1) {
            ontoType = "N3-PP";

        }else if(evt.menuSpec.indexOf("N3-PLAIN") > -1) {
            ontoType = "N3-PLAIN";

        }else if(evt.menuSpec.indexOf("N3-TRIPLE") > -1) {
            ontoType = "N3-TRIPLES";

        }else if(evt.menuSpec.indexOf("N-TRIPLE") > -1) {
            ontoType = "N-TRIPLE";

        }else if(evt.menuSpec.indexOf("TURTLE") > -1) {
            ontoType = "TURTLE";
        }

        return ontoType;
    }



    /**
     * returns null if cancelled
     * 
     * @param ontoType
     * @param resDefaultFileName
     * @param parentComp
     * @return
     */
    public File getFileToSaveOntology(String ontoType, String resDefaultFileName, java.awt.Component parentComp){

        File dumpfile = null;
        String dumpfileName = null;

        SysUtils.HandlePossibleJFileChooserBug();
        final JFileChooser chooser = new JFileChooser();

        // RDF/XML-ABBREV gets the ".owl" extension, and any other format uses its own name as the
        // extension. For example, "MyMap" with "TURTLE" gives "MyMap.TURTLE". A null default name
        // leaves no file preselected.
        if(ontoType.equals("RDF/XML-ABBREV")){
            chooser.setDialogTitle("Cmap to OWL Export");
            if(resDefaultFileName!=null)
                dumpfileName = resDefaultFileName+".owl";

        }else{
            chooser.setDialogTitle("Cmap to "+ontoType+" Export");
            if(resDefaultFileName!=null)
                dumpfileName = resDefaultFileName+"."+ontoType;
        }

        if(dumpfileName != null){
            dumpfile = new File(dumpfileName);
            if(dumpfile != null)
                chooser.setSelectedFile(dumpfile);
        }

        // ask until the user picks a file or cancels
        while (true){
            final int result = chooser.showSaveDialog(parentComp);
            if (result == JFileChooser.CANCEL_OPTION) {
                return null;
            }
            else if (result == JFileChooser.APPROVE_OPTION) {
                // if we've successfully got a File to write the XML file in
                // we CHECK TO SEE IF IT EXISTS...
                try {
                    final File returnFile = chooser.getSelectedFile();
                    if (returnFile.exists()){

                        int shldOver = JOptionPane.showConfirmDialog(parentComp,
                                "File "+returnFile.getName()+" already exists. Do you want to overwrite it?",
                                "Confirm Overwrite",JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

                        // CANCEL aborts the whole export. NO, or closing the confirm dialog, goes
                        // back to the chooser so another file can be picked.
                        if (shldOver == JOptionPane.CANCEL_OPTION) {
                            return null;
                        }else if( shldOver != JOptionPane.YES_OPTION) {
                            continue;
                        }
                    }
                    // if we're still here, we're good to go...
                    returnFile.delete();
                    return returnFile;
                }
                catch(Exception e){
                    msg("\n\n\nXCP exporting: ");
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(parentComp, "Exception:\n"+e.getMessage(), "Exception ",JOptionPane.ERROR_MESSAGE);
                }
            }
        }// while
    }

    
    



    /**
     * Returns the contents of the given folder, fetched with this session's
     * account and password.
     * 
     * @param matchingFolderId , the objectId of the folder to get
     * @param mustBeOwnedByProjId , the project owning this folder
     * @param propDialog , an optional progress dialog to update as the function proceeds.
     * @return , a Vector that holds the folder's contents
     * @throws Exception
     */
    public Vector getFolderTOC(
            ObjectId matchingFolderId,
            ObjectId mustBeOwnedByProjId,
            CoreProgressDialog propDialog) throws Exception {

        // The folder is fetched with the session's stored account and password.
        return _folderFetcher.getFolderTOC(matchingFolderId, mustBeOwnedByProjId, _account, _password, propDialog);
    }



    /**
     * this call requires a valid account/password pair
     *
     * @param resInfo , the resource info of the Cmap to load.
     * @return the loaded ConceptMap, or null if it could not be loaded.
     */

    public ConceptMap loadCMap(ResourceInfo resInfo)
    {
        ConceptMap map = null;

        if(resInfo == null)
            return null;

        try
        {
            GetResourceEvt evt = new GetResourceEvt(
                    _mod,
                    resInfo.getCachedServerId(),
                    resInfo.getCachedProjectId(),
                    resInfo.getResourceId(),
                    _account, _password, null );

            // This blocks until the single expected reply arrives.
            GetResourceRepEvt rep = (GetResourceRepEvt)
                    (synchronize( _core, _mod, evt, new GetResourceRepEvt() ).getReplyEvent());
            // A reply exception is rethrown into the local catch, so the caller gets null rather
            // than an exception.
            if( rep._exception != null )
                throw rep._exception;

            if( rep._resource == null )
                map = null;
            else
            {
                // A reply that is not a ConceptMap is turned into an exception and logged. The
                // method returns null for a null resInfo, a null resource, or any failure.
                if( !(rep._resource instanceof ConceptMap) )
                    throw new NullPointerException( "MomSessionManager.loadCmap(): reply._resource is not a CMap" );
                map = (ConceptMap)rep._resource;
            }

        }catch(Exception xcp){
            msg("Xcp trying to load CMap");
            xcp.printStackTrace();
        }

        return map;
    }





    /**
     * this call requires a valid account/password pair
     *
     * @param resInfo , the resource info that we need to load up inst file for.
     * @return the contents of the instance file, or null if it could not be loaded.
     */

    public String loadInstFile(ResourceInfo resInfo)
    {
        String instrument = null;

        if(resInfo == null)
            return null;

        try
        {
            GetResourceReaderEvt evt = new GetResourceReaderEvt(
                    _mod,
                    resInfo.getCachedServerId(),
                    resInfo.getCachedProjectId(),
                    resInfo.getResourceId(),
                    _account, _password, null );

            GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt)
                    (synchronize( _core, _mod, evt, new GetResourceReaderRepEvt() ).getReplyEvent());

            // if something went wrong
            if( rep._exception != null){
                // The exception is printed and rethrown into the catch below, so this method
                // returns null.
                System.out.println("We had an exception reading the inst resource");
                System.out.println("Exception is " + rep._exception);
                throw rep._exception;
            }
            else
            {
                if( rep._resourceReader == null)
                {

                    instrument = null;
                }

                else
                {
                    // Hopefully we can do this all in memory.
                    int size = (int) rep._resourceReader.getResourceLength();

                    byte[] instBytes = new byte[size];

                    rep._resourceReader.readResourceBytes(instBytes, 0, size);

                    // The bytes are decoded with the platform default charset.
                    instrument = new String(instBytes);


                }
            }

        }// try
        catch(Exception xcp){
            msg("Xcp trying to load Instance file");
            xcp.printStackTrace();
        }

        return instrument;
    }


    

    /**
     *  Posts the event and waits without timeout for a single reply of the
     *  expected type.
     *
     *  @return the synchronizer holding the reply
     */
    protected EventSynchronizer synchronize(
            Core core,
            Module mod,
            ModuleEvt evt,
            ModuleEvt expectedReplyEvt) throws Exception
    {
        EventSynchronizer sr = null;
        sr = new EventSynchronizer(core, mod);
        // The synchronizer is reset before the event and its expected reply are registered, and
        // exactly one reply is awaited.
        sr.reset();
        sr.addEventToPost(evt);
        sr.addExpectedReplyEvent(expectedReplyEvt);
        sr.setNrExpectedReplies(1);
        sr.setTimeout(-1);
        sr.go(0, 17);
        return sr;
    }


    /**
     * Every log line gets the same prefix so this class's output can be picked out of the console.
     */
    protected static void msg(String mesg){
        msgnoh("(OntologyExportSessMgr): "+mesg);
    }

    protected static void msgnoh(String mesg){
        System.out.println(mesg);
    }
}
