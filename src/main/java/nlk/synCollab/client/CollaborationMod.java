package nlk.synCollab.client;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.util.I18N;
import core.util.SysUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.rtp.rtcp.SourceDescription;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.PartReader;
import nlk.base.PartReaderInfo;
import nlk.base.PartWriterInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartReaderRegistrationRepEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.event.synCollab.CollaborationRequestFromServiceEvt;
import nlk.resio.LockToken;
import nlk.synCollab.client.gui.CollaborationRequestDialog;
import nlk.synCollab.client.gui.CollaborationResponseDialog;
import nlk.synCollab.common.Packet;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.utils.CollaborationLogger;
import nlk.synCollab.utils.CollaborationUtils;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.storableEvents.EntityDrawingAction;

/**
   The CollaborationMod is a module used for initiating synchronous collaboration from the client side.
**/
public class CollaborationMod implements Module
{
    protected static String COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY="collaboration_get_resource_lock_evt";
    protected static final String  SAVE_CHAT_MENU_ITEM = "File/SaveChat";
    protected I18N _i18n;
    protected Core _core;
    /** client IP address */
    private String _clientIP = "";
    /** Client ID */
    private ObjectId _clientId;
    /** Client's RTP CName */
    private String _clientRTPCName;
    /** Hash table of CollaborationClients, keyed by their resource ObjectIds */
    private Hashtable _clients = new Hashtable();
    /** Hash table of Lock Tokens, keyed by their resource ObjectIds */
    private Hashtable _lockTokens = new Hashtable();
    /** Hash table of pending incoming collaboration requests, keyed by "resourceId:requestingClientId" */
    private Hashtable _collaborationRequests = new Hashtable();
    /** The mime type used by this module */
    private static final String CMAP_MIME_TYPE = "x-cmap/x-storable";
    protected static String GET_RESOURCE_LOCK_REP_EVT_KEY="get_resource_lock_rep_evt";
    /**
       The registered part readers in priority order.  Elements are instances of PartReaderInfo.
       Vector is needed to allow insertion at specific points.
    **/
    private Vector _partReaders = new Vector();
    
    /**
       The registered part writers in priority order.  Elements are instances of PartWriterInfo.
       Vector is needed to allow insertion at specific points.
    **/
    private Vector _partWriters = new Vector();
    protected static boolean DEBUG=true;
    /**************************************************************
     * Inner classes
     *************************************************************/
    
    private class ChatFileFilter extends FileFilter 
    {
	 public boolean accept(File f) 
	 {
	    // Directories are accepted so the user can browse into them in the chooser.
	    if (f.isDirectory()) 
            {
		    return true;
	    }
	    String extension = getFileExtension(f);
	    if ((extension != null) && extension.equals("txt")) 
            {
		    return true;
	    } 
            else return false;
	}
	//The description of this filter
	public String getDescription() 
        {
            return _i18n.getString("filterDescription");
        }
	public String getFileExtension(File file) 
        {
            String ext = null;
            String s = file.getName();
            int i = s.lastIndexOf(".");
        
            // i > 0 skips names that only start with a dot, and i < length-1 skips names ending in
            // a dot. Examples: "Chat.TXT" gives "txt", while ".txt" and "notes." give null.
            if (i > 0 &&  i < s.length() - 1)
            {
                ext = s.substring(i+1).toLowerCase();
            }
            return ext;
	}
    }
    
    /**************************************************************
     *
     *  Module Interface Methods
     *
     *************************************************************/
    /**
     * initialize gives the module a pointer to the Core.
     *
     * @param core the Core object.
     *
     * @see Core
     */
    public void initialize(Core core)
    {
        // make sure we get a valid core.
        if (core != null)
        {
            _core = core;
            // set up the I18N
            _i18n = new I18N("nlk.synCollab.client.encodings.CollaborationMod");

            // get client IP and RTP-CName
            try {
                // If getLocalHost throws, _clientIP stays "" and _clientRTPCName stays null, since
                // the CNAME is generated only after the address lookup succeeds.
                InetAddress addr = InetAddress.getLocalHost();
                _clientIP = new String(addr.getHostAddress());
                _clientRTPCName = SourceDescription.generateCNAME();
            }
            catch (Exception e) {
                System.out.println("CollaborationMod::initialize: Error trying to get local IP address.");
                e.printStackTrace();
            }
        }
        else
        {
            // A null core is rejected here, because every later module method dereferences _core.
            throw new NullPointerException("core");
        }
    }
    
    /**
     *  registerDSTypes is called by the Core
     *  to that the Module can make sure to
     *  register all the incoming and outgoing
     *  data types that it uses for
     *  de-serialization.
     */
    public void registerDSTypes() throws Exception
    {
        //No data types to register.
    }

    /**
     * registerPopupTypes allows the Module
     * to register any popup types with the core.
     */
    public void registerPopupTypes() throws Exception
    {
        //No custom popup types.
    }

    /**
     * addMenus allows the Module to add menu items to existing Wnds or to register new Wnd types
     * and menu items.
     * @see CoreWnd
     * @see MenuItemParams
     */

    public void addMenus() throws Exception
    {
        //Add "save chat to file" menu item to the CMapWnd.
        _core.addWndMenuItem( this, "CMapWnd", SAVE_CHAT_MENU_ITEM,
                              new MenuItemParams(_i18n.getString("saveChat"), 2400));
    }

    /**
     * addEvtHandlers allows the Module to register with the Core for events of interest.
     */
    public void addEvtHandlers() throws Exception
    {

        // All module and menu handlers share this priority. The window-closing handler registers
        // with its own value of 5.
        int PRIORITY = 18;

        //Intercept the GetResourceLockRepEvt.
        _core.registerInterceptorForModuleEvt( this, new GetResourceLockRepEvt(),
            this, "interceptGetResourceLockRepEvt", PRIORITY);

        //Intercept the CreateResourceAndGetLockRepEvt.
        _core.registerInterceptorForModuleEvt( this, new CreateResourceAndGetLockRepEvt(),
            this, "interceptCreateResourceAndGetLockRepEvt", PRIORITY);

        //Register for the CollaborationRequestFromServiceEvt events that indicate that remote
        //collaboration has been requested from this client.
        _core.registerForModuleEvt( this, new CollaborationRequestFromServiceEvt(),
                                    this, "handleCollaborationRequestFromServiceEvt", PRIORITY);

        // Register for "send drawing" events
        _core.registerForModuleEvt( this, new DrawingUpdateEvent(), this, "handleDrawingEvt", PRIORITY);
        
	// Register for maps saved events
        _core.registerForModuleEvt( this, new CMapMapSavedEvt(), this, "handleMapSaved", PRIORITY);
 
        //Register for PartReader registrations
        _core.registerForModuleEvt( this, new PartReaderRegistrationRepEvt(), this, "handlePartReaderRegistration", PRIORITY);

        //Register for PartWriter registrations
        _core.registerForModuleEvt( this, new PartWriterRegistrationRepEvt(), this, "handlePartWriterRegistration", PRIORITY);
        
        //Register for WndClosingEvt on CMapWnds so that we know when to clean up
        _core.registerForWndEvt( this, "CMapWnd", new WndClosingEvt(), this,
                                 "handleWndClosedEvt", 5);
        
        //Register for MenuItemChosenEvt on the SaveChat menu item.
        _core.registerForWndMenuItemEvt( this, "CMapWnd", SAVE_CHAT_MENU_ITEM, new MenuItemChosenEvt(),
                                         this, "handleSaveChat", PRIORITY);
        
        //This turns off the ability to vote on the SaveChat menu item.
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", SAVE_CHAT_MENU_ITEM, false);
    }

    /**
     *  addDSInstances is called by the Core
     * so that the Module can insert any
     * Data Service instances it needs.
     */
    public void addDSInstances() throws Exception
    {
        //none needed
    }

    /**
     * getFromCore is called by the Core so
     * the Module can get any services it needs.
     */
    public void getFromCore() throws Exception
    {
        CMapSettings settings = (CMapSettings)_core.getAppSettings();
        if (settings == null)
        {
            // The app settings must be CMapSettings; the client id is read from their "client.id"
            // entry.
            throw new NullPointerException( "CMapSettings");
        }
        _clientId = (ObjectId) settings.get("client.id");
    }

    /**
     * initCompleted is called by the Core to indicate that it has
     * inserted all the DSInstances and gotten its services.
     */
    public void initCompleted()
    {
        //Detect the capture devices.
        CollaborationUtils.detectCaptureDevices();
    }

    /**
     *  getName returns the name of this module.
     */
    public String getName()
    {
        return "CollaborationMod";
    }

    public String getVersion()
    {
        return "V4";
    }
    
    public String getDescription()
    {
        return "Module for synchronous collaboration between different clients";
    }

    public boolean okToTerminate()
    {
        return true;
    }

    public void preliminaryCleanup() throws Exception
    {
        //no preliminary cleanup
    }

    public void finalCleanup()
    {
        //no final cleanup
    }

    public String getAuthorAddress()
    {
        return "author@collab.example";
    }

    /**************************************************************
     *
     *  Public Methods
     *
     *************************************************************/

    /**
     *  The client's ID.
     */
    public ObjectId getClientId()
    {
        return _clientId;
    }
    
    /**
     * The client's RTP-CName as generated by SourceDescription (a
     * utility Class).
     */
    public String getClientRTPCName()
    {
        return _clientRTPCName;
    }
    
    /**************************************************************
     *
     *  Event Handling Methods
     *
     *************************************************************/
    //These methods are invoked by Core when an event is posted whose
    //type matches those registered for by addEvtHandlers method.

    /**
       CollaborationMod intercepts the CreateResourceAndGetLockRepEvt to get the LockToken
       that is granted to this client.

       This method keeps a local copy of the LockToken in the _lockTokens collection, so that
       the lock can later be transferred if collaboration on this map is allowed.

       After keeping a copy of the LockToken, the evt is reposted for every one else to have a go at it.
    **/
    public void interceptCreateResourceAndGetLockRepEvt(CreateResourceAndGetLockRepEvt evt)
    {
	// Only a successful reply carries a token. It replaces any token stored earlier for the same
	// resource id, since Hashtable.put overwrites.
	if(evt._exception==null)
        {

            ObjectId rId=evt.getLockToken().getResourceId();
            
            _lockTokens.put(rId, evt.getLockToken());
        }
        try
        {
            // Reposting with interceptors bypassed passes the reply on to everyone else without
            // invoking this interceptor again. An exception here is only printed, so the reply may
            // then reach no one.
            _core.postModuleEvtBypassInterceptors(evt);
        }
        catch(Exception e)
        {
            System.out.println("CollaborationMod::interceptCreateResourceAndGetLockRepEvt: " +
                               "Exception while reposting CreateResourceAndGetLockRepEvt");
        }
    }
    
    /**
       This method intercepts the GetResourceLockRepEvt.
       <UL>
       <LI>If the lock could be not obtained for an unrestricted cmap, the lock token (if any) is kept,
       any CollaborationClient of the originating request is ended, and the event is reposted.
       </LI>
       <LI>Otherwise, if a CMapWnd shows the cmap, the user is asked whether to attempt collaboration,
       edit a copy of the cmap, or cancel; a CollaborationClient is created to handle the collaboration.
       </LI>
       </UL>
    **/
    public void interceptGetResourceLockRepEvt(GetResourceLockRepEvt evt)
    {
        // The collaboration branch below runs only when all four hold: the lock request failed
        // with an exception, lock info came back, the lock is not restricted, and the resource
        // MIME type equals CMAP_MIME_TYPE exactly. This compare is case-sensitive, unlike the
        // case-insensitive check in the part registration handlers. Every other reply takes this
        // first branch and is reposted unchanged.
        if (evt._exception == null || evt._lockInfo == null 
            || evt._lockInfo.isRestricted()
            || evt._lockInfo.getResourceInfo().getResourceMIMETypeRef().toString().equals(CMAP_MIME_TYPE) == false)
        {
            //Step 1:
            //Not a locked cmap that can be collaborated on: keep any lock token and repost the event.
            if (evt._exception == null && evt.getLockToken() != null)
                _lockTokens.put(evt.getLockToken().getResourceId(), evt.getLockToken());
            // A failed or non-collaborable lock reply for a map that already has a
            // CollaborationClient ends that client before the reply is reposted.
            if (evt.getOriginatingEvt() instanceof GetResourceLockEvt)
            {
                ObjectId rId=((GetResourceLockEvt)evt.getOriginatingEvt())._resourceId;
                CollaborationClient client = (CollaborationClient)_clients.get(rId);
                if (client != null)
                    client.endCollaboration();
            }
            repostGetResourceLockRepEvt(evt);
            return;
        }
        else
        {
            //Step 2:
            //Get the resource Id associated with the GetResourceLockRepEvt.
            ObjectId rId = evt.getLockInfo().getResourceInfo().getResourceId();
            //Step 3:
            //Get the CMapWnd that is currently relevant to editing the CMAP specified by the resource Id.
            //Does not create a new wnd
            CMapWnd wnd = getCMapWnd(rId);
            //Step 3.5: If no wnd shows the map, repost the GetResourceLockRepEvt.
            if (wnd == null)
            {
                repostGetResourceLockRepEvt(evt);
                return;
            }
            //Step 4:
            //If the original event is a collaboration event, forward the event to the CollaborationClient
            //object associated with that resource.
            else if(evt.getOriginatingEvt().getTrans(COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY) != null)
            {
                // Precondition: when the originating event carries the collaboration key, a
                // CollaborationClient is already stored under rId. The reply is handed to that
                // client instead of asking the user again.
                CollaborationClient client = (CollaborationClient)_clients.get(rId);
                client.makeCollaborationRequest(evt);
            }
            else
            {
                CMapComponent cmap = wnd.getCMapComponentInFocus();
                CollaborationClient client = new CollaborationClient(_core,this,cmap,rId);
        
                // The reply is cached on the ConceptMap so it can be reposted later if needed. It
                // is removed again when the user chooses to edit a copy.
                ConceptMap cmapRef=cmap.getGraphicalConceptMapRef().getConceptMapRef();
                //ok, caching the GetResourceLockRepEvt for later, if it is needed
                cmapRef.putTrans(GET_RESOURCE_LOCK_REP_EVT_KEY,evt);
                ObjectId sId=evt.getLockInfo().getResourceInfo().getCachedServerId();
                
                //this is the code that gets the compatibility from the service
                String compatibility = client.initRequestingClientCommunicationHandler(sId);
                // If the service reports an incompatible version, the client is ended and the user
                // is offered to save the map under a new name. The reply is deliberately not
                // reposted.
                if (!CollaborationUtils.isCompatible(compatibility)) 
                {
                    //popup a dialog informing the user of the version incompatibility.  The user also has the option to save the
                    //cmap under a new name
                    client.endCollaboration();
                    String dialogMessage = generateIncompatibleDisplayMessage(sId,compatibility);
                            
                    client.showCmapWndAsUntitled(_i18n.getString("serviceErrorTitle"), dialogMessage, 2);
                    //do not repost the evt since it's already been handled
                    return;
                }
                else
                {
                    //Communication with the service is set up; ask the user whether to attempt
                    //collaboration, edit a copy of the cmap, or cancel the request.  The user also
                    //fills in a collaboration name.
                    String mapname = evt.getLockInfo().getResourceInfo().getResourceName();
                    CollaborationRequestDialog collaborationDlg=new CollaborationRequestDialog(wnd,(CMapSettings)_core.getAppSettings(), mapname);
                    // The name entered in the dialog is set on the client whatever the user's
                    // response.
                    client.setClientName(collaborationDlg.getUserId());
                    // Response 1 attempts collaboration, 2 edits a copy, and any other value
                    // cancels. Only response 1 stores the client in _clients. In the other cases
                    // the client is ended and never registered.
                    if(collaborationDlg.getUserResponse()==1)
                    {
                        //The user has decided to attempt collaboration
                        client.getLogger().logMessage(rId, "CollaborationMod::interceptGetResourceLockRepEvt",
                                                      "the client wants to attempt collaboration",2);
                        
                      _clients.put(rId, client);
                      //Now try to communicate
                      client.makeCollaborationRequest(evt);
                    }
                    else if(collaborationDlg.getUserResponse()==2)
                    {
                        //The user has decided to not attempt to collaborate, but to edit a copy of the map.
                        client.getLogger().logMessage(rId, "CollaborationMod::interceptGetResourceLockRepEvt",
                                                      "the client wants to edit a copy of the cmap",
                                                      2);
                        //Drop the cached evt and simply repost it.
                        client.getLogger().logMessage(rId, "CollaborationMod::interceptGetResourceLockRepEvt",
                                                      "calling repostGetResourceLockRepEvt",
                                                      2);                        
                        // The cached reply is dropped before the repost, so nothing later picks up
                        // a reply that has already been delivered.
                        cmapRef.removeTrans(GET_RESOURCE_LOCK_REP_EVT_KEY);
                        repostGetResourceLockRepEvt(evt);
                        client.endCollaboration();

                    }
                    else
                    {
                        //The user has decided not to collaborate.  so end communication...
                        client.getLogger().logMessage(rId, "CollaborationMod::interceptGetResourceLockRepEvt",
                                                      "the client does not want to attempt collaboration",
                                                      2);                        
                        // In this branch the reply is neither reposted nor removed from the
                        // ConceptMap's trans.
                        client.endCollaboration();
                    }
                }
            }
        }
    }
    
    /**
       handleWndClosedEvt allows this module to clean up resources that are allocated specifically to a CMapWnd
       in focus by this module.
    **/
    public void handleWndClosedEvt(WndClosingEvt evt)
    {
        //Get the CMapComponent in focus
        CMapComponent cmap = ((CMapWnd)evt._coreWnd).getCMapComponentInFocus();
        //Nothing to clean up if there is no CMapComponent in focus.
        if(cmap == null)
            return;
        // The lock token is dropped even when no client exists, so a closed map's lock can no
        // longer be passed on by transferLockToService.
        ObjectId rId = cmap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
        CollaborationClient client = (CollaborationClient)_clients.get(rId);
        if(client != null)
            client.endCollaboration();
        //remove the lock token associated with the resource
        _lockTokens.remove(rId);
    }

    /**
       handleSaveChat pops up a file chooser for saving the contents of the collaboration
       chat text to a file.
    **/
    public void handleSaveChat(MenuItemChosenEvt evt)
    {         
        SysUtils.HandlePossibleJFileChooserBug();
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ChatFileFilter());
        int returnVal = fc.showSaveDialog(((CoreWnd)evt.menuContainer).getDialogParentFrame());
        try
        { 	    	
	    if (returnVal == JFileChooser.APPROVE_OPTION) 
            {		    
                //Open a file writer (no append) for the selected file.
                BufferedWriter bw;
                // FileWriter without append truncates an existing file.
		ObjectId rId=((CMapWnd)evt.menuContainer).getResourceInfo().getResourceId();
                //Get the current contents of the CollaborationSidePanel stored in the CollaborationClient hash keyed by rId.
                //the "\n" are converted to the platform's line separator.
                String chatText = ((CollaborationClient)_clients.get(rId)).
                         getCollaborationSidePanel().getCompleteChatText().replaceAll("\n",System.getProperty("line.separator"));
                bw = new BufferedWriter(new FileWriter(fc.getSelectedFile().getAbsolutePath()));
                try
                {
                    bw.flush();
                    bw.write(chatText);
                }
                finally
                {
                    bw.close();
                }
	    }
        }
        catch(Exception e)
        { 
            System.out.println("CollaborationMod::handleSaveChat: Exception while saving chat to a file.");
        }
    }

    /**
       handleMapSaved updates the CollaborationClient in focus with the updated CMapComponent
       and resource reference when a CMap is saved.
    **/
    public void handleMapSaved(CMapMapSavedEvt evt)
    {
        
        ResourceInfo info = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        ObjectId rId = info.getResourceId();
        CollaborationClient client = (CollaborationClient)_clients.get(rId);
        if(client != null)
        {

            // The lock token is marked as requested only when the save succeeded (_xcp is null)
            // while the map is under collaboration. The component and resource id are refreshed on
            // every save of a map that has a client.
            if(client.isCmapUnderCollaboration() && evt._xcp == null)
            {
                client.getLogger().logMessage(rId, "CollaborationMod::handleMapSaved",
                                              "cmap under collaboration was saved", 2);

                //mark the lock token as requested
                info.putTrans("CMVM_REQUESTED_LOCK_TOKEN", new Integer(1));

            }
            
            client.setCmapComponent(evt._cmapComp);
            
            client.setCmapResId(rId);
        }
    }

    /**
     * This method is used to respond to incoming collaboration requests from the service.
     */
    public void handleCollaborationRequestFromServiceEvt(CollaborationRequestFromServiceEvt evt)
    {
        // Requests arriving as events are always shown as non-automatic.
        handleCollaborationRequestFromService(evt.getServerId(), evt.getCollaborationServiceId(), evt.getRequestMsg(),false);
    }

    /**
       handleCollaborationRequestFromService displays a dialog for accepting or rejecting an incoming
       collaboration request and sends the response through the CollaborationClient of the cmap.
       <p>
       Only one dialog is shown at a time for requests from a given client for a given cmap.
       If the request is denied, the cmap is not under collaboration and no other requests are pending,
       the collaboration is ended.
    **/
    public void handleCollaborationRequestFromService(ObjectId sId, ObjectId serviceId, CollaborationRequestFromServiceMessage requestMsg, boolean automatic)
    {
        String prefix = "CollaborationMod::handleCollaborationRequestToClientEvt";

        ObjectId rId = requestMsg.getCmapResId();
        CollaborationClient client;
        
        //Step 1:  Get the CMapWnd that shows the requested cmap
        CMapWnd wnd = getCMapWnd(rId);

        //No wnd shows the cmap, so there is nothing to do.
        if(wnd == null)
            return;
            
        //Step 2:  Get the CollaborationClient object associated with the desired cmap (if any) 
        CMapComponent cmap = wnd.getCMapComponentInFocus();
            
        client = (CollaborationClient)_clients.get(rId);
        //Step 3:  If necessary, create a CollaborationClient
        if(client == null)
        {
            client = new CollaborationClient(_core,this,cmap,rId);
            client.getLogger().logMessage(rId, prefix,"entered",2);
            //check to see if this client is compatible with the remote module
            String compatibility = client.initLockHolderClientCommunicationHandler(sId,requestMsg.getRequestId());
            if (!CollaborationUtils.isCompatible(compatibility))
            {
                client.endCollaboration(false); //do not send response message
                client.getLogger().logMessage(rId, prefix,"incompatible versions",2);    
                client.getLogger().logMessageAndClose(rId, prefix,"leaving",2);
                
                return;
            }
            _clients.put(rId, client);
        }
        else
            client.getLogger().logMessage(rId, prefix,"entered",2);
        //Step 4:
        // Record the request in the table of pending collaboration requests.  If there is an outstanding
        // request from the same client for the same cmap, no additional dialog is shown.
        
        String requestingClientIdAndCmapResId = new StringBuffer().append(rId.toString()).append(":").
                                                append(requestMsg.getRequestingClientId().toString()).toString();
        // The key has the form "resourceId:requestingClientId", for example "R1:C7". Requests from
        // different clients for the same cmap get separate dialogs.
        boolean isRequestOutstanding = false;
        
        // The check and the put happen under one lock, so two requests from the same client for
        // the same cmap arriving together show only one dialog. The later request still overwrites
        // the stored message under the same key.
        synchronized(_collaborationRequests)
        {
            if(_collaborationRequests.containsKey(requestingClientIdAndCmapResId))
                isRequestOutstanding = true;
            _collaborationRequests.put(requestingClientIdAndCmapResId, requestMsg);
        }
        
        //See if a request from that client is already outstanding
        if(isRequestOutstanding == true)
        {
                client.getLogger().logMessage(rId, prefix,"request already in progress",2);    
                client.getLogger().logMessage(rId, prefix,"leaving",2);
                return;
        }
            
        //Ask the user whether to accept the collaboration request.
        CMapWnd dialogOwnerWnd = getCMapWnd(rId);
        CollaborationResponseDialog requestDialog = new CollaborationResponseDialog(dialogOwnerWnd,
                                                                  (CMapSettings)_core.getAppSettings(), requestMsg.getMapName(),
                                                                  requestMsg.getRequestingClientName(), automatic);
        
        // The message removed here is whatever was stored last under the key. If a duplicate
        // request arrived meanwhile, the response carries that later request id rather than
        // requestMsg's. Removing the key also lets the next request from this client for this cmap
        // show a dialog again.
        client.makeCollaborationResponse(serviceId,
                                         ((CollaborationRequestFromServiceMessage)_collaborationRequests.remove(requestingClientIdAndCmapResId)).getRequestId(),
                                             requestDialog.getUserId(),
                                             requestDialog.getUserResponse(), automatic);
        
        //if no collaboration is going to take place, then end the session.
        if(requestDialog.getUserResponse().equals("collaboration_denied") 
           && client.isCmapUnderCollaboration() == false && _collaborationRequests.isEmpty())
        {
            client.endCollaboration(false);
            client.getLogger().logMessageAndClose(rId, prefix,"leaving",2);
        }
        else
        {
            client.getLogger().logMessage(rId, prefix,"leaving",2);
        }
    }
    
    /**
       handleDrawingEvt forwards the request of modification to the remote clients.
    **/
    public void handleDrawingEvt(DrawingUpdateEvent evt)
    {
        ObjectId rId = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
        CollaborationClient client = (CollaborationClient)_clients.get(rId);
        // Only drawings that this module did not post itself, on a cmap under collaboration, are
        // sent. Drawings applied from remote clients are therefore not echoed back.
        if(client != null && client.isCmapUnderCollaboration() && evt.getOriginatingModule() != this)
        {
            EntityDrawingAction cmd =
                new EntityDrawingAction("605",client.getClientName(),evt._image);
            Packet packet = new Packet(cmd,-1L);
            client.sendActionToServer(rId,_clientId,packet);
        }
    }

    /**
       Called when a PartReader has been registered; readers for the cmap mime type are kept.
    **/
    public void handlePartReaderRegistration(PartReaderRegistrationRepEvt evt)
    {
        if (evt    == null)                   return;
        if (evt.getOriginatingEvt() == null)  return;
        if (evt.getOriginatingEvt() instanceof PartReaderRegistrationEvt == false)
             return;

        PartReaderRegistrationEvt registerEvt = (PartReaderRegistrationEvt) evt.getOriginatingEvt();

        if (registerEvt._mimeType  == null)                   return;
        if (registerEvt._mimeType.equalsIgnoreCase(CMAP_MIME_TYPE) == false)
             return;

        PartReaderInfo info = new PartReaderInfo(registerEvt._partReader, registerEvt._registrantName,
                                                 registerEvt._partNames, registerEvt._priority);

        // Insert the new guy in the correct priority order.
        int i = 0, size=_partReaders.size();

        // Readers are kept in descending priority. A newcomer is inserted before the first element
        // whose priority is less than or equal to its own, so among equal priorities the latest
        // registrant comes first. Example: priorities [9,5,2] plus a new 5 gives [9,5(new),5,2].
        for ( ; i<size; i++)
        {
            PartReaderInfo element = (PartReaderInfo) _partReaders.elementAt(i);

            if (info.getPriority() >= element.getPriority())
                break;
        }
        _partReaders.insertElementAt(info, i);
    }
    
    /**
       Return a Vector of registered PartReaders
    **/
    public Vector getPartReaders()
    {
        Vector readers = new Vector();

        for (int i=0; i<_partReaders.size(); i++)
        {
            readers.add( ((PartReaderInfo)_partReaders.elementAt(i)).getPartReader() );
        }
        return readers;
    }
    
    public void handlePartWriterRegistration(PartWriterRegistrationRepEvt evt)
    {
        if (evt    == null)                   return;
        if (evt.getOriginatingEvt() == null)  return;
        if (evt.getOriginatingEvt() instanceof PartWriterRegistrationEvt == false)
            return;

        PartWriterRegistrationEvt registerEvt = (PartWriterRegistrationEvt) evt.getOriginatingEvt();

        if (registerEvt._mimeType  == null)                   return;
        if (registerEvt._mimeType.equalsIgnoreCase( CMAP_MIME_TYPE) == false)
            return;

        PartWriterInfo info = new PartWriterInfo(registerEvt._partWriter, registerEvt._registrantName,
                                             registerEvt._priority);

        // Insert the new guy in the correct priority order.
        int i = 0, size=_partWriters.size();
        // Same ordering as the readers: descending priority, with the newest first among equal
        // priorities.
        for ( ; i<size; i++)
        {
            PartWriterInfo element = (PartWriterInfo) _partWriters.elementAt(i);
            if (info.getPriority() >= element.getPriority())
                break;
        }
        _partWriters.insertElementAt(info, i);
    }

    /**
       Return a Vector of registered PartWriters that are also PartReaders
    **/
    public Vector getPartWriters()
    {
        Vector writers = new Vector();
        PartWriterInfo info;
        Object writer;
        for (int i=0; i<_partWriters.size(); i++)
        {
            info = (PartWriterInfo)_partWriters.elementAt(i);
            System.out.println("CollaborationMod:: PartWriter="+info.getRegistrantName());
            writer = info.getPartWriter();
            
            // Only writers that also implement PartReader are returned. The list is a new Vector
            // in registration priority order.
            if(writer instanceof PartReader)
            {
                System.out.println("CollaborationMod:: Is also reader PartWriter="+info.getRegistrantName());
                writers.add(info.getPartWriter());
            }
        }
        return writers;
    }
                                                 
    /**************************************************************
     *
     *  Evt Posting Methods
     *
     *************************************************************/
    
    /**
       transferLockToService removes the lock token this client holds for the client's cmap and
       posts a TransferResourceLockEvt for it. If the Lock Token is not held by this client,
       a NullPointerException is thrown.
    **/
    protected LockToken transferLockToService(CollaborationClient client, ObjectId remoteClientId)
    {
        String prefix = "CollaborationMod::handleTransferLockToService";
        
        CollaborationLogger logger = client.getLogger();
        logger.logMessage(client.getCmapResId(), prefix,"entered",2);
        //Step 1:  Get the lock token for the cmap's resource
        CMapComponent cmap = client.getCmapComponent();
        ResourceInfo info = cmap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        // The token leaves _lockTokens before the event is posted. Once a transfer starts, this
        // client no longer holds it, even if posting fails. The removed token is still returned.
        LockToken lockToken = (LockToken)_lockTokens.remove(info.getResourceId());
        if(lockToken != null)
        {
            //Step 2:
            //Construct a TransferResourceLockEvt that will be posted to this module's Core.
            TransferResourceLockEvt lockEvt=new TransferResourceLockEvt(this,lockToken,remoteClientId, null);
            
            //Step 3:
            //Put the ResourceReference for the resource associated with the lock token in the
            //"CMVM_LOCK_TOKEN" trans.
            info.putTrans("CMVM_LOCK_TOKEN",new ResourceReference(info.getCachedServerId(),
                                                                          info.getCachedProjectId(),
                                                                          info.getResourceId()));
            
            //Step 4.  Post the TransferResourceLockEvt
            try
            {   
                logger.logMessage(info.getResourceId(), prefix,"about to post TransferResourceLockEvt",2);
                _core.postModuleEvt(lockEvt);
            }
            catch(Exception exc)
            {
                logger.logMessage(info.getResourceId(), prefix,"caught exception posting TransferResourceLockEvt - ", exc,2);
                System.out.println(prefix+": Exception while posting TransferResourceLockEvt.");
                exc.printStackTrace();
            }
            logger.logMessage(info.getResourceId(), prefix,"leaving",2);
            return lockToken;
        }
        else
        {
            logger.logMessage(info.getResourceId(), prefix,"throwing null pointer exception",4);
            // Reached when no token is stored for this resource, for example after the cmap's
            // window closed or after an earlier transfer.
            throw new NullPointerException(prefix+
                                           "Client does not have the lock that is being transferred.");
        }
    }
    
    /**************************************************************
     *
     *  Utility Methods
     *
     *************************************************************/
    
    /**
       This utility method reposts the event for all other interceptors to deal with it.
     */
    protected void repostGetResourceLockRepEvt(GetResourceLockRepEvt evt)
    {
        try
        {
            _core.postModuleEvtBypassInterceptors(evt);
        }
        catch(Exception e)
        {
            System.out.println("CollaborationMod::repostGetResourceLockRepEvt: Exception while reposting GetResourceLockRepEvt.");
            e.printStackTrace();
        }
    }

    /**
     *  Utility method that returns CMapWnds, given a ResourceId.  Will not open a new CMapWnd. <br>
     *  Returns null if not found.
     */
    protected CMapWnd getCMapWnd(ObjectId rId)
    {
         //Step 1:  Find the Wnd showing the resource
        CMapWnd wnd = null;
        try
        {
            // The first window whose focused component shows rId wins. wnd is reset to null after
            // each mismatch, so finishing the loop without a match returns null.
            Enumeration e = _core.getAllWndInstances("CMapWnd");
            while(e.hasMoreElements())
            {
                wnd = (CMapWnd)e.nextElement();
                CMapComponent focusComp = wnd.getCMapComponentInFocus();
                if(focusComp != null && focusComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId().equals(rId))
                    break;
                else
                    wnd = null;
            }
        }
        catch(Exception exc)
        {
            // Any exception during the scan ends the whole search with null. Windows with no
            // focused component are skipped.
            System.out.println("CollaborationMod::getCMapWnd: Exception while getting all window instances from core.");
            exc.printStackTrace();
            wnd = null;
        }
        return wnd;
    }

    /**
     * Remove the client associated with the given resource ID
     *
     */
    protected void removeClient(ObjectId rId)
    {
        // Only the mapping is dropped here. The client itself is not ended.
        _clients.remove(rId);
    }
    /**
     *  Returns the ip address of the client
     */
    protected String getClientIPAddress()
    {
        return _clientIP;
    }

    /**
     * Returns the hash of lock tokens currently held by this client

     */
    protected Hashtable getLockTokens()
    {
        // The live table is returned, so callers change the tokens this module transfers and
        // removes.
        return _lockTokens;
    }

    /**
     * Method that generates the display message based on the version compatibility.
     */
    private String generateIncompatibleDisplayMessage(ObjectId sId,String compatibility)
    {
        
        StringBuffer displayMessage = new StringBuffer(_i18n.getString("collaborationUnavailable"));
        // These three results mean a version mismatch, and every other value is reported as a
        // connection failure. For "ClientVersionOlder" with a known server name, the message is
        // collaborationUnavailable, incompatibleVersion1, incompatibleVersion2 plus the name, ".",
        // updateClient, then saveAsOption.
        if(compatibility.equals("ClientVersionIncompatible") ||
           compatibility.equals("ClientVersionNewer") ||
           compatibility.equals("ClientVersionOlder"))
        {
            displayMessage.append(" "+_i18n.getString("incompatibleVersion1"));
            String serverName = null;
            ServerInfo serverInfo = ServerList.getServerList().getServerInfo(sId);
            // The server name part is added only when the server list knows sId and has a name for
            // it.
            if((serverInfo != null) && (serverInfo.getServerName() != null))
            {
                serverName = serverInfo.getServerName();
                displayMessage.append(" "+_i18n.getString("incompatibleVersion2")+" " +serverName);
            }
            displayMessage.append(".");
            if(compatibility.equals("ClientVersionOlder"))
            {
             displayMessage.append(" "+_i18n.getString("updateClient"));
            }
        }
        else
        {
            displayMessage.append(" "+_i18n.getString("failedToEstablishConnection"));
        }
        displayMessage.append(" "+_i18n.getString("saveAsOption"));
        return displayMessage.toString();
    }
}
