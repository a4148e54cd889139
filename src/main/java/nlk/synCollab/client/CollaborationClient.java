package nlk.synCollab.client;

import core.base.Core;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.BaseStorableObject;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtHashtable;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PartReader;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.ResourceInfo;
import nlk.base.SerByteArray;
import nlk.cmap.CMapWnd;
import nlk.cmapEventLog.Tape;
import nlk.cmapEventLog.TapeInfo;
import nlk.cmapEventLog.TapeManager;
import nlk.cmapEventLog.TapeReader;
import nlk.cmapEventLog.TapeWriter;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.synCollab.CollaborationSessionMasterChangedEvt;
import nlk.event.synCollab.CollaborationStartedEvt;
import nlk.exception.SerByteArrayDeserializationXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.resourceViewers.ResourceWnd;
import nlk.synCollab.client.gui.CollaborationSidePanel;
import nlk.synCollab.common.ClientSessionInfo;
import nlk.synCollab.common.Packet;
import nlk.synCollab.messages.AbortCollaborationRequestMessage;
import nlk.synCollab.messages.ActionMessage;
import nlk.synCollab.messages.ChatMessage;
import nlk.synCollab.messages.ClientJoinedSessionMessage;
import nlk.synCollab.messages.ClientLeftSessionMessage;
import nlk.synCollab.messages.CollaborationRequestFromClientMessage;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.messages.CollaborationResponseFromClientMessage;
import nlk.synCollab.messages.CollaborationResponseFromServiceMessage;
import nlk.synCollab.messages.EstimateBandwidthMessage;
import nlk.synCollab.messages.EstimateLatencyMessage;
import nlk.synCollab.messages.GetMapFromClientMessage;
import nlk.synCollab.messages.MapClosedMessage;
import nlk.synCollab.messages.Message;
import nlk.synCollab.messages.RTPMessage;
import nlk.synCollab.messages.SendMapToClientMessage;
import nlk.synCollab.messages.SessionMasterChangedMessage;
import nlk.synCollab.utils.CollaborationLogger;
import nlk.synCollab.utils.MessageListener;
import nlk.util.CMapComponent;
import nlk.util.ServerList;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.EntityDrawingAction;
import nlk.util.storableEvents.EntityModifiedAction;

import us.quadenia.util.Base64Decoder;
import us.quadenia.util.Base64Encoder;
import us.quadenia.util.Base64FormatException;

public class CollaborationClient implements MessageListener{

	private CollaborationSidePanel _collaborationSidePanel;

	private Core _core;
	private CollaborationMod _collaborationMod;
	private ObjectId _cmapResId; 
	private String _clientName;
	private CMapComponent _cmapComponent;
	private boolean _isCmapUnderCollaboration = false;
	private ClientCommunicationHandler _commHandler;
	private ClientMultimediaHandler _multimediaHandler;
	private CoreProgressDialog _progressDialog;
	private ObjectId _mapSenderId;

	//fields used for synchronization purposes
	private volatile boolean _haveReceivedCmap =false;
	private Vector _actionsToPerform = new Vector();
	private Vector _waitingQueue;
	
	private long _receivedConfirmedServiceSequence;
	private long _receivedAppliedClientSequence;
	private long _sequenceNumberGenerator = 0;
	private boolean _verifyClientSequence = true;

	private CollaborationLogger _logger;

	// icons to identify side panel button
	private ImageIcon _sidePanelButtonNormalIcon;
	private ImageIcon _sidePanelButtonNewMessageIcon;
	
	//on-screen tapes
	private TapeReader _tapeReader;
	private Thread _tapeReaderThread;
	private TapeWriter _tapeWriter;
	private Thread _tapeWriterThread;
    private ActionHelper _actionHelper = null;
    private boolean _isSwitchSidePanelIconThreadRunning;

	// side panel button settings and message keys
	protected static final String SIDE_PANEL_BUTTON_TYPE = "synchronous_collaboration";
	private static final int SIDE_PANEL_BUTTON_POSITION = 300;
	private static final String SIDE_PANEL_BUTTON_NORMAL_ICON_NAME = "images/chat2.gif";
	private static final String SIDE_PANEL_BUTTON_NEW_MESSAGE_ICON_NAME = "images/chat1.gif";
	private static final String CLIENT_ACTION_HELPER = "clientActionHelper";
	private static final String PARTS = "parts";
	
	
	/**
	 * Constructor for CollaborationClient
	 * @param core the Core
	 * @param collaborationMod the CollaborationMod
	 * @param cmapComponent the CMapComponent under collaboration
	 * @param cmapResId the ObjectId of the collaborative CMap
	 */
	public CollaborationClient(Core core, CollaborationMod collaborationMod, CMapComponent cmapComponent,
			nlk.base.ObjectId cmapResId) {
		if (core == null)
		throw new NullPointerException("core"); //NOI18N
		if (collaborationMod == null)
		throw new NullPointerException("module"); //NOI18N
		if (cmapComponent == null)
		throw new NullPointerException("cmapComponent"); //NOI18N
		if (cmapResId == null)
		throw new NullPointerException("cmapResId"); //NOI18N
	
		_core = core;
		_collaborationMod = collaborationMod;
		_cmapComponent = cmapComponent;
		_cmapResId = cmapResId;
		setHaveReceivedMap(false);
		_waitingQueue = new Vector();
		_actionHelper = new ActionHelper();
        _actionHelper.setClientId(_collaborationMod.getClientId());

		initializeLogger();
	}
	
	//  -----------------------------------------------------------------------------
	//  Public methods - reading/writing
	//  -----------------------------------------------------------------------------

	/**
	 * Receive a Message from a CollaborationService
	 * @param msg the Message (ActionMessage, ClientChatMessage, etc.)
	 */
	public void receiveMessage(Message msg) {
		 try{ 
			if (msg.isEstimatingBandwidth())
			{
				EstimateBandwidthMessage replyMsg = new EstimateBandwidthMessage(
				msg.getCmapResId(),msg.getServiceDepartureTime(),msg.getMessageSize());
				if (msg instanceof SendMapToClientMessage)
				replyMsg.setReplyingToSendMapToClientMsg();
				_commHandler.sendMessage(replyMsg);
			}
			
			if(msg instanceof ActionMessage)
				handleActionMsg((ActionMessage)msg);
			else if(msg instanceof ChatMessage){
					handleChatMessage((ChatMessage)msg);
			}
			else if(msg instanceof CollaborationRequestFromServiceMessage){
	    		new CollaborationRequestHandlerThread((CollaborationRequestFromServiceMessage)msg);
			}
			else if(msg instanceof CollaborationResponseFromServiceMessage){
			   	handleCollaborationResponseMsg((CollaborationResponseFromServiceMessage)msg);
			}	   
			else if(msg instanceof GetMapFromClientMessage){
					handleGetMapFromClientMsg((GetMapFromClientMessage)msg);
			}
			else if(msg instanceof SendMapToClientMessage){
	    		handleSendMapToClientMsg((SendMapToClientMessage)msg);
			}
			else if(msg instanceof EstimateLatencyMessage){
				_commHandler.sendMessage((EstimateLatencyMessage)msg);
			}
			else if(msg instanceof ClientJoinedSessionMessage){			
					handleClientJoinedSessionMessage((ClientJoinedSessionMessage)msg);
			}
			else if(msg instanceof ClientLeftSessionMessage){			
				handleClientLeftSessionMessage((ClientLeftSessionMessage)msg);
			}
			else if(msg instanceof SessionMasterChangedMessage){				
				handleSessionMasterChangedMessage((SessionMasterChangedMessage)msg);			
			}
			else if((_multimediaHandler != null) && (msg instanceof RTPMessage)){ 
				_multimediaHandler.handleRTPMessage((RTPMessage)msg);
			}
		 }
		catch (Exception e){
		 	// An exception here is just printed to the console.
			System.out.println("CollaborationClient::receiveMessage: received exception processing " +
				"message."); //NOI18N
		 	e.printStackTrace();
	    }
	}

	/**
	 * Disconnect the client from the service in the event of a connection 
	 * or service error
	 */
	public void disconnectClientFromService() {
		String title;
		String notSavable;
		int optionPaneType;
		boolean isCMapUnderCollaboration = isCmapUnderCollaboration();
		boolean haveReceivedCmap = _haveReceivedCmap;
		endCollaboration();
		if (!isCMapUnderCollaboration) {
    			title = _collaborationMod._i18n.getString("unavailable");
    			notSavable = _collaborationMod._i18n.getString("failedAttempt");
    			optionPaneType = 2;
		} else if (!haveReceivedCmap) {
			title = _collaborationMod._i18n.getString("unavailable");
			notSavable = _collaborationMod._i18n.getString("failedMapRetrieval");
			optionPaneType = 2;
		} else {
    			title = _collaborationMod._i18n.getString("serviceErrorTitle");
			notSavable = _collaborationMod._i18n.getString("connectionLost");
			optionPaneType = 2;
		}
		String message = notSavable + " " + _collaborationMod._i18n.getString("saveAsOption");  // NOI18N
		showCmapWndAsUntitled(title, message, optionPaneType);

	}

	/**
	 * Send a Message to the service
	 * @param msg the Message
	 */
	public synchronized void sendMessageToServer(Message msg) {
		if (_commHandler != null){
			_commHandler.sendMessage(msg);
		}
	}
	
	// true only if a multimedia handler exists and reports a microphone
	public boolean isMicrophoneAvailable(){
			if((_multimediaHandler != null) && _multimediaHandler.isMicrophoneAvailable())
				return true;
		
			return false;
	}
		
	// the audio methods do nothing when there is no multimedia handler
	public void startAudioTransmission(){
			if(_multimediaHandler != null)
				_multimediaHandler.startAudioTransmission();
	}

	public void stopAudioTransmission(){
			if(_multimediaHandler != null)
				_multimediaHandler.stopAudioTransmission();
	}

	public void startAudioReception(){
			if(_multimediaHandler != null)
				_multimediaHandler.startAudioReception();
	}

	public void stopAudioReception(){
			if(_multimediaHandler != null)
				_multimediaHandler.stopAudioReception();
	}

		/**
	 * Get the CollaborationMod being utilized by this client
	 * @return the CollaborationMod
	 */
	public CollaborationMod getCollaborationMod() {
		return _collaborationMod;
	}

	/**
	 * Get the ClientCommunicationHandler being utilized by this client
	 * @return the ClientCommunicationHandler
	 */
	public ClientCommunicationHandler getClientCommunicationHandler() {
		return _commHandler;
	}

	/**
	 * Get the ObjectId of the collaborative CMap
	 * @return the ObjectId
	 */
	public ObjectId getCmapResId(){
		return _cmapResId;
	}

	//  -----------------------------------------------------------------------------
	//  Private methods
	//  -----------------------------------------------------------------------------
	

	/**
	 * Set whether the map has been received
	 * 
	 */
	private synchronized void setHaveReceivedMap(boolean b){
		_haveReceivedCmap = b;
	}
	
	private void startTapeReader(){
		
		TapeInfo tapeInfo = new TapeInfo("", _cmapComponent);
		Tape tape = TapeManager.getInstance().getTapeForReading(tapeInfo);
		_tapeReader = tape.addReader("");

		_tapeReaderThread = new Thread(new Runnable(){
			public void run(){
				sendActions();
			}
		});
		_tapeReaderThread.start();
	
	}
	
	private void stopTapeReader(){
		if (_tapeReaderThread != null){
			try{
				_tapeReaderThread.interrupt();
			}
			catch(SecurityException e){
			}

		}
		if (_tapeReader != null){
			_tapeReader.destroy();
			_tapeReader = null;
		}
	}

	private void startTapeWriter(){
		
		TapeInfo tapeInfo = new TapeInfo("canonical", _cmapComponent);
		Tape tape = TapeManager.getInstance().getTapeForWriting(tapeInfo);
		_tapeWriter = tape.addWriter();

		_tapeWriterThread = new Thread(new Runnable(){
			public void run(){
				executeActions();
			}
		});
		_tapeWriterThread.start();
  	}
	
	private void stopTapeWriter(){
		if (_tapeWriterThread != null){
			try{
				_tapeWriterThread.interrupt();
			}
			catch(SecurityException e){
			}
		}
		if (_tapeWriter != null){
			_tapeWriter.destroy();
			_tapeWriter = null;
		}
	}

	protected String initRequestingClientCommunicationHandler(ObjectId servicePortId)
	{
		return initLockHolderClientCommunicationHandler(servicePortId, null);
	}

	protected String initLockHolderClientCommunicationHandler(ObjectId servicePortId,ObjectId lockToken)
	{
		if (_commHandler == null)
		{
			_commHandler = new ClientCommunicationHandler(this);
			return _commHandler.init(servicePortId, lockToken);
		}
		return "CollaborationProtocolVersionCompatible";
	}
	
	/**
	 * Begin the collaboration session:
	 * 1.  Create the CollaborationSidePanel
	 * 2.  Begin reading/writing action messages using ActionTapes
	 *
	 * @param clientId the ObjectId of the requesting client or client holding
	 * the resource Lock
	 * @param extraData ExtHashtable consisting of other client info
	 *
	 */
	protected void startCollaboration(ObjectId clientId, ExtHashtable extraData){
		
		String methodName = "CollaborationClient::startCollaboration";

		_logger.logMessage(_cmapResId,methodName,"entered", 2);
		
		//start collaboration
		setIsCmapUnderCollaboration(true);
		  		
		try{
			CollaborationStartedEvt evt = 
				new CollaborationStartedEvt(_collaborationMod,_cmapResId,clientId);	    
			_collaborationMod._core.postModuleEvt(evt);
		} catch (Exception exp){
			_logger.logMessage(_cmapResId,methodName,"caught exception posting CollaborationStartedEvt - ",
					exp,2);
			System.out.println(methodName +": Exception while posting CollaborationStartedEvt.");
		}
	
		// If the service offers audio, create a client multimedia handler
		if (_commHandler.hasCollaborativeCapability("audio")){
			_multimediaHandler = new ClientMultimediaHandler(this, _commHandler);
		}
		//place side panel in Collaboration CMapWnd and open it
		addCollaborationComponentsToCmapWnd(extraData);
        
        // add self (client) to list of connected entities
        ClientSessionInfo clientSession = 
                new ClientSessionInfo(_collaborationMod.getClientId(), _clientName);
        _collaborationSidePanel.addContact(clientSession);

		_logger.logMessage(_cmapResId,methodName,"leaving", 2);
			
	}

	/**
	 * Make the actual CollaborationRequestFromClientMessage to the CollaborationService
	 * @param evt GetResourceLockRepEvt
	 */
	
	protected void makeCollaborationRequest(GetResourceLockRepEvt evt)
	{
		String methodName = "CollaborationMod::makeRequestToService";

		_logger.logMessage(_cmapResId,methodName,"entered", 2);

		ResourceInfo resInfo = evt.getLockInfo().getResourceInfo();
		CollaborationRequestFromClientMessage collabMsg = 
		    new CollaborationRequestFromClientMessage(_cmapResId, 
		    resInfo.getResourceName(),
		    evt.getLockInfo().getClientId(),
		    _collaborationMod.getClientId(),
		    _clientName,
		    _collaborationMod.getClientRTPCName());
	
		createAndShowProgressDialog(_collaborationMod._i18n.getString("requestCollaboration"),
			_collaborationMod._i18n.getString("waitForAnswer"));
		_logger.logMessage(_cmapResId,methodName,"about to send CollaborationRequestFromClientMessage",2);					
		sendMessageToServer(collabMsg);
		_logger.logMessage(_cmapResId,methodName,"sent CollaborationRequestFromClientMessage",2);
		_logger.logMessage(_cmapResId,methodName,"leaving",2);
	}

	/**
	 * Make the actual CollaborationResponseFromClientMessage to the CollabService
	 * @param lockHolderId the ObjectId passed on when transferring the lock to the service
	 * @param requestMessageId the ObjectId of the CollaborationRequestFromServiceMessage
	 * being replied to
	 * @param clientName the client name to use when the collaboration is accepted
	 * @param collaborationResponse the request response
	 * @param alreadyCollaborating whether or not the client who is replying to the
	 * request has already posted a collaboration response
	 */
	protected void makeCollaborationResponse(ObjectId lockHolderId, ObjectId requestMessageId, String clientName, String collaborationResponse,
	boolean alreadyCollaborating){
	
		String methodName = "CollaborationClient::makeCollaborationResponse";
		_logger.logMessage(_cmapResId, methodName, "entered", 2);
		
		CollaborationResponseFromClientMessage responseMsg;
		
		responseMsg = new CollaborationResponseFromClientMessage(
		        requestMessageId, _cmapResId,
	    	    _collaborationMod.getClientId(), collaborationResponse);
	
 	 	if(collaborationResponse.equals("collaboration_accepted")
	 	&& !alreadyCollaborating){
			_clientName = clientName;
		
			setHaveReceivedMap(true);
			_receivedAppliedClientSequence = -1;
			_receivedConfirmedServiceSequence = -1;
			startCollaboration(_collaborationMod.getClientId(), new ExtHashtable());
			startTapeReader();
        
			LockToken lockToken = _collaborationMod.transferLockToService(this,lockHolderId);
           	responseMsg.setLockHolderClientName(_clientName);
			responseMsg.setLockHolderClientRTPCName(_collaborationMod.getClientRTPCName());
			responseMsg.setLockToken(lockToken);
		} 
		
		sendMessageToServer(responseMsg);
		_logger.logMessage(_cmapResId, methodName, "leaving", 2);
	}
	
	/**
	 * End the collaboration session
	 */
	protected void endCollaboration(){
		endCollaboration(true);
	}
	
	protected synchronized void endCollaboration(boolean closeLogger)
	{
		if (closeLogger && _logger!=null){
			_logger.close();
			_logger = null;
		}
	
		//Abort on going collaboration request
		if (_progressDialog != null){
			_progressDialog.dispose();
			_progressDialog = null;
		}
		
		if (_commHandler != null){
			if (!_commHandler.isCommHelperClosed()){
				_commHandler.stopReceiveThread();
				if (_isCmapUnderCollaboration){
					MapClosedMessage msg = new MapClosedMessage(_cmapResId, _collaborationMod.getClientId());
					// send the message before closing the communication helper
					_commHandler.sendMessage(msg);
				}
				
				_commHandler.closeCommHelper();
				_commHandler = null;
			}
		}

		if (_multimediaHandler != null){
			_multimediaHandler.disposeClient();
			_multimediaHandler = null;
		}
		
		//if the GetResourceLockRepEvt has been created, add an exception
		//to it and request the lock
		ConceptMap map = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
		GetResourceLockRepEvt evt = (GetResourceLockRepEvt)map.
					removeTrans(CollaborationMod.GET_RESOURCE_LOCK_REP_EVT_KEY);
		
		if (evt != null){
				ResioXcp exception = 
					new ResioXcp(30, "");
				evt._exception = exception;
			
			map.getResourceInfoRef().removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
			_collaborationMod.repostGetResourceLockRepEvt(evt);
		}

		if (isCmapUnderCollaboration()){
			setIsCmapUnderCollaboration(false);
			_mapSenderId = null;
			setHaveReceivedMap(false);
			_waitingQueue = null;
		}
        
		_collaborationMod.removeClient(_cmapResId);
		
	}
	
	
	/**
	 * Since collaboration can possibly be interrupted during many different events, it is
	 * possible that the structure of the Map may become inconsistent.  This method will make 
	 * it consistent.
	 * @param map the Map
	 */
	protected void makeMapConsistent(ConceptMap map)
	{
        // Rebuild the node connection refs from the map's connections
   		Enumeration e = map.getConceptRefs();
		while(e.hasMoreElements()){
			Concept con = (Concept)e.nextElement();
            con.removeAllIncomingConnections();
            con.removeAllOutgoingConnections();
		}
            
		e = map.getLinkingPhraseRefs();
		while(e.hasMoreElements()){
			LinkingPhrase lp = (LinkingPhrase)e.nextElement();
            lp.removeAllIncomingConnections();
            lp.removeAllOutgoingConnections();
		}
        
		e = map.getConnectionRefs();
		while (e.hasMoreElements()){
			Connection con = (Connection)e.nextElement();			
			//try to add outgoing connection ref to first node
			Node firstNode = con.getFirstNodeRef();
			try{
				firstNode.addOutgoingConnectionRef(con);
			}
			catch (Exception ex){
			}

			//try to add incoming connection ref to second node
			Node secondNode = con.getSecondNodeRef();
			try{
				secondNode.addIncomingConnectionRef(con);
			}
			catch (Exception ex){
			}
		}
	}

	/**
	 * Wraps actions in a packet and sends them to the CollabService
	 * @param resId the ObjectId to which this action applies
	 * @param clientId the ObjectId of the sending client
	 * @param packet the Packet containing the Map modification
	 */
	protected synchronized void sendActionToServer(ObjectId resId, ObjectId clientId, Packet packet)
	{
		if (_commHandler == null)
			return;
		Action act = packet.getAction();        
        _actionHelper.reportLocalAction(act);
		ActionMessage msg = new ActionMessage(resId,clientId,packet);
		_commHandler.sendMessage(msg);
	}
	
	/**
	 * Set whether or not the CMapComponent is undergoing collaboration
	 * @param b true if the CMapComponent is under collaboration
	 */
	protected synchronized void setIsCmapUnderCollaboration(boolean b){
		stopTapeReader();
		stopTapeWriter();
		if (b){
			startTapeWriter();
		}
		_isCmapUnderCollaboration = b;
	}

	/**
	 * Set the CMapComponent being utilized by this client
	 * @param cmc the CMapComponent under collaboration
	 */ 
	protected void setCmapComponent(CMapComponent cmc)
	{
		if (cmc == null)
		throw new NullPointerException("cmc"); //NOI18N
		_cmapComponent = cmc;
	}

	/**
	 * Set the ObjectId of the collaborative CMap
	 * @param cmapResId the ObjectId
	 */
	protected void setCmapResId(ObjectId cmapResId)
	{
		if (cmapResId == null)
		throw new NullPointerException("cmapResId"); //NOI18N
		_cmapResId = cmapResId;
	}

	/**
	 * Set the client's name
	 * @param name the client's name
	 */
	protected void setClientName(String name)
	{	
		_clientName = name;
	}

	/**
	 * Find out if the CMapComponent is currently undergoing collaboration
	 * @return true if the CMapComponent is under collaboration
	 */
	protected synchronized boolean isCmapUnderCollaboration(){
		return _isCmapUnderCollaboration;
	}

	/**
	 * Get the CMapComponent being collaborated upon by this client
	 * @return the CMapComponent
	 */
	protected CMapComponent getCmapComponent()
	{
		return _cmapComponent;
	}

	/**
	 * Get the client's name
	 * @return the client's name
	 */
	protected String getClientName()
	{
			return _clientName;
	}
    
	/**
	 * Get the CollaborationSidePanel
	 * @return the CollaborationSidePanel
	 */
	protected CollaborationSidePanel getCollaborationSidePanel(){
		return _collaborationSidePanel;
	}

    /**
     * Get the CollaborationLogger
     * @return the CollaborationLogger
     */
    protected CollaborationLogger getLogger(){
        return _logger;
    }

	/**
	 * Create the collaboration logger for this map.
	 */
	private void initializeLogger()
	{
		// get server info
		CMapComponent cmapComponent = getCmapComponent();
		ConceptMap map = 
			cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
		ResourceInfo resourceInfo = map.getResourceInfoRef();
		ObjectId serviceId = resourceInfo.getCachedServerId();
		ServerInfo serverInfo = ServerList.getServerList().getServerInfo(serviceId);		
        
		String hostname = _collaborationMod.getClientIPAddress();
		String serverIPAddress = serverInfo.getIPAddress();
		_logger = new CollaborationLogger(hostname,serverIPAddress, "CLIENT");
		_logger.logMessage(_cmapResId, 
				"", 
				"*****StartingCollaboration", 
				2);
	}

	/**
	 * Show the progress dialog until the collaboration request has been answered
	 * @param title the String title of the dialog
	 * @param message the String message of the dialog
	 */
	private void createAndShowProgressDialog(String title, String message)
	{

		_progressDialog = new CoreProgressDialog(title, message, "",
		1, _cmapComponent.getContainingCoreWnd(), true);
		_progressDialog.addCancelActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleProgressDialogCancelled();
			}
		});

		_progressDialog.showDialog(1, true);
	}

	/**
	 * Cancel the collaboration request by sending an AbortCollaborationRequestMessage
	 */
	private void handleProgressDialogCancelled()
	{
		AbortCollaborationRequestMessage msg;
		msg = new AbortCollaborationRequestMessage(_cmapResId,_collaborationMod.getClientId());
			sendMessageToServer(msg);
		endCollaboration();
	}


	/**
	 * Add the CollaborationSidePanel to CMapWnd to begin collaboration
	 */
	private void addCollaborationComponentsToCmapWnd(ExtHashtable extraData){
	    String methodName = "CollaborationClient::addCollaborationComponentsToCmapWnd";
	    _logger.logMessage(_cmapResId, methodName, "entered", 2);
	    try{
		    // Acquire cmap wnd, enable collaboration options
		    CMapWnd cmapWnd = (CMapWnd) _cmapComponent.getContainingCoreWnd();
                    
            // collaboration side panel
	    	_collaborationSidePanel = new CollaborationSidePanel(cmapWnd, this, extraData);
            
            // canned icon for side panel button
           _sidePanelButtonNormalIcon = new ImageIcon( CollaborationMod.class.getResource( SIDE_PANEL_BUTTON_NORMAL_ICON_NAME ) );
            
            // canned icon for side panel button
		    _sidePanelButtonNewMessageIcon = new ImageIcon( CollaborationMod.class.getResource( SIDE_PANEL_BUTTON_NEW_MESSAGE_ICON_NAME ) );

            String tooltip = _collaborationMod._i18n.getString("synCollab");
            cmapWnd.getSidePanel().addSidePanelButton(_sidePanelButtonNormalIcon, null, null, 
                        tooltip, SIDE_PANEL_BUTTON_TYPE, _collaborationSidePanel, _collaborationMod, 
                        SIDE_PANEL_BUTTON_POSITION);
            cmapWnd.getSidePanel().getSidePanelButton(SIDE_PANEL_BUTTON_TYPE).expandParentSidePanel();
		    cmapWnd.setMenuItemEnableVote(_collaborationMod, "File/SaveChat", true); // NOI18N
    	} catch (Exception e){
	    	_logger.logMessage(_cmapResId,methodName,"caught exception creating chat window - ",
	        			e,2);
	    	System.out.println(methodName + ": Exception while creating CollaborationSidePanel.");
    		e.printStackTrace();
	    }
		_logger.logMessage(_cmapResId, methodName, "leaving", 2);
	}
	/**
	 * Remove the CollaborationSidePanel and end the collaboration session
	 */
	private void removeCollaborationComponentsFromCmapWnd(){
        
        CMapWnd cmapWnd = (CMapWnd) _cmapComponent.getContainingCoreWnd();
        
        // clean up collaboration sidebar components
		if(_collaborationSidePanel != null){
			try{
                // remove sidepanel button & sidepanel
	            cmapWnd.getSidePanel().removeSidePanelButton(SIDE_PANEL_BUTTON_TYPE);
			}
			catch(Exception e){
				//just catch here in case there is no chat window to close
			}
            
	    	_collaborationSidePanel = null;
		}
        
		try{
	    	cmapWnd.setMenuItemEnableVote(_collaborationMod, "File/SaveChat", false); //NOI18N
		}
		catch (Exception e){
			System.out.println("CollaborationClient::endCollaboration:" +
				" Exception while setting save chat menu item voting.");
		}
	}

	/**
	 * From a collaborative state, show the CMapWnd as not being part of a Collaboration
	 * @param title the String title of the dialog
	 * @param message the String message of the dialog
	 * @param messageType the OptionPane message type
	 */
	protected void showCmapWndAsUntitled(String title, String message, int messageType){
		ConceptMap map;
		ResourceInfo resInfo;
		
		if (_cmapComponent != null){
			removeCollaborationComponentsFromCmapWnd();
        
			map = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
			resInfo = map.getResourceInfoRef();
			CoreWnd cmapWnd = _cmapComponent.getContainingCoreWnd();
		
			//frame has been closed already
			if (cmapWnd == null){
				return;
			}
			
			CoreOptionPane.showMessage(cmapWnd, title, message, messageType);

	        // The map is listed as modified so that the user can use save as
			// for the untitled map
		
			resInfo.removeTrans("MAP_MODIFIED");

			ResourceInfo newResInfo = new ResourceInfo
			(_collaborationMod._i18n.getString("untitled"),
			resInfo.getResourceDescription(), resInfo.getResourceOwner(),
			resInfo.getResourceCreator(), resInfo.getResourceMIMETypeRef());

			newResInfo.cacheProjectId(resInfo.getCachedProjectId());
			newResInfo.cacheServerId(resInfo.getCachedServerId());

			Enumeration eKeys = resInfo.getTransKeys();
			while (eKeys.hasMoreElements()){
				Object key = eKeys.nextElement();
				newResInfo.putTrans(key, resInfo.getTrans(key));
			}

			newResInfo.putTrans("SAVED_ONCE", new Integer(0));
			newResInfo.putTrans("MAP_MODIFIED", new Integer(1));

			try
			{
				newResInfo.cacheResourceRef(map);
			}
			catch (Exception e)
			{
				// Can be safely ignored.
			}			

			map.setResourceInfoRef(newResInfo);

			if (cmapWnd instanceof ResourceWnd)
				((ResourceWnd) cmapWnd).setResourceInfo(newResInfo);
            
			cmapWnd.setTitle(newResInfo.getResourceName());
            
			//Unlock the Resource
			try
			{
				UnlockResourceEvt evt = new UnlockResourceEvt(_collaborationMod,
						resInfo.getCachedServerId(),
						resInfo.getCachedProjectId(),
						_cmapResId,
						null);
				_core.postModuleEvt(evt);
			} catch (Exception e)
			{
				e.printStackTrace();
			}				
		}
				
	}

    /**
     * Upon receiving a collaboration response message, re-doing the resource request
     * or begin a collaboration session depending on the response.
     * @param msg a CollaborationReponseMessage containing a COLLABORATION_ACCEPTED,
     * COLLABORATION_DENIED, or TIMEOUT response.
     */
    private void handleCollaborationResponseMsg(CollaborationResponseFromServiceMessage msg)
    {
       	//  logging info
       	ObjectId resId = msg.getCmapResId();
        String methodName = "CollaborationMod::handleCollaborationResponseMsg";
        _logger.logMessage(resId,methodName,"entered", 2);

		ConceptMap collabCmap =
			_cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
		
        GetResourceLockRepEvt getLockRepEvt = 
			(GetResourceLockRepEvt)collabCmap.getTrans(CollaborationMod.GET_RESOURCE_LOCK_REP_EVT_KEY);
		

		// client must have cancelled progress dialog
		if (_progressDialog == null){
			return;
		}
		_progressDialog.dispose();
		_progressDialog = null;
        
		boolean endCollaboration = true;
		boolean repostLockRepEvt = true;

        if (msg.getCollaborationResponse().equals("collaboration_accepted")){
        
        	handleCollaborationAcceptedResponse(msg.getClientId(),msg.getSessionClients(), getLockRepEvt);
			endCollaboration = false;
        }
        else if (msg.getCollaborationResponse().equals("collaboration_denied")){

           	handleCollaborationDeniedResponse();
			repostLockRepEvt = false;
        }
        else if (msg.getCollaborationResponse().equals("timeout")){
        
   			boolean repeatCollaborationAttempt = handleCollaborationTimeoutResponse(getLockRepEvt);
			endCollaboration = !repeatCollaborationAttempt;
			repostLockRepEvt = !repeatCollaborationAttempt;
        }
        else if (msg.getCollaborationResponse().equals("lock_holder_client_incompatible")){
	                	
	        handleLockHolderClientIncompatibleResponse();
			repostLockRepEvt = false;
		}

		if (repostLockRepEvt){
			_collaborationMod.repostGetResourceLockRepEvt(getLockRepEvt);
			collabCmap.removeTrans(CollaborationMod.GET_RESOURCE_LOCK_REP_EVT_KEY);
		}
		
        if (endCollaboration){
			endCollaboration(false);
	        _collaborationMod.removeClient(_cmapResId);
        	_logger.logMessageAndClose(resId, methodName, "leaving", 2);			
        }
        else{
            _logger.logMessage(resId, methodName, "leaving", 2);
        }
    }

    /**
     * Start the collaboration session, interruping the resource lock
     * @param clientId the ObjectId of the CollaborationAcceptedMessage
     * sender: the client holding the resource lock
     * @param extraData ExtHashtable consisting of other client info
     * @param getResourceLockRepEvt the GetResourceLockRepEvt
     */
    private void handleCollaborationAcceptedResponse(ObjectId clientId, ExtHashtable extraData, GetResourceLockRepEvt getResourceLockRepEvt)
	{
    	String methodName = "CollaborationMod::handleCollaborationAcceptedResponse";
        	_logger.logMessage(_cmapResId,methodName,"entered",2);			

		getResourceLockRepEvt._exception = null;

		createAndShowProgressDialog(_collaborationMod._i18n.getString("startCollaboration"),
			_collaborationMod._i18n.getString("acceptAndRetrieve"));
	
		startCollaboration(clientId, extraData);
        	_logger.logMessage(_cmapResId,methodName,"leaving",2);			
	}

    /**
     * In the event that the client denies a request to collaborate
     */
    private void handleCollaborationDeniedResponse()
    {
    	String methodName = "CollaborationMod::handleCollaborationDeniedResponse";
        _logger.logMessage(_cmapResId,methodName,"entered",2);			
		endCollaboration(false);
		showCmapWndAsUntitled(_collaborationMod._i18n.getString("requestDenied"),
		_collaborationMod._i18n.getString("collaborationDenied") + " " +
				_collaborationMod._i18n.getString("saveAsOption"), 2);
        _logger.logMessage(_cmapResId,methodName,"leaving",2);			
	}

	/**
	 * If a timeout occurs, allow the user try collaboration again
	 * @param getLockRepEvt the GetResourceLockRepEvt
	 * @return boolean indicating whether or not the user wished to try a collaboration attempt again
	 */
    private boolean handleCollaborationTimeoutResponse(GetResourceLockRepEvt getLockRepEvt){

		return handleFailedCollaborationAttempt(getLockRepEvt, _collaborationMod._i18n.getString("requestTimeout"));
	}

	/**
	 * If a collaboration attempt fails, allow the user to try collaboration again.
	 * @param getLockRepEvt the GetResourceLockRepEvt
	 * @param reason the String reason for the collaboration failure
	 * @return boolean indicating whether or not a new collaboration attempt should be made
	 */
	private boolean handleFailedCollaborationAttempt(GetResourceLockRepEvt getLockRepEvt, String reason)
	{
		String methodName = "CollaborationClient::handleFailedCollaborationTimeoutAttempt";

		_logger.logMessage(_cmapResId,methodName,"entered",2);
		int yesNo = 0;
		String [] dialogOptions = new String[2];
        	dialogOptions[yesNo] = _collaborationMod._i18n.getString("yes");
	        	dialogOptions[yesNo+1] = _collaborationMod._i18n.getString("no");
		int response = CoreOptionPane.showMessage(_cmapComponent.getContainingCoreWnd(), 
			_collaborationMod._i18n.getString("unavailable"), reason +
			_collaborationMod._i18n.getString("tryAgain"), 
			dialogOptions, dialogOptions[0], 2);
        	
        	if (response == yesNo) {
        	//mark the originating event as a repeated collaboration attempt
			GetResourceLockEvt evt = (GetResourceLockEvt)getLockRepEvt.getOriginatingEvt();
			evt.putTrans(CollaborationMod.COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY,"true");
			
			try{
				_core.postModuleEvt(evt);
			}
			catch (Exception e){
				System.out.println(methodName +": Exception while intercepting " + 
					"CreateResourceAndGetLockRepEvt and placing CollaborationRunningKey.");
			}
    		_logger.logMessage(_cmapResId,methodName,"leaving",2);
	    	return true;
		}
   		_logger.logMessage(_cmapResId,methodName,"leaving",2);
		return false;
	}

	/**
	 * In the event that the requesting client and the client holding the resource lock are
	 * incompatible in regards to collaboration capabilities, end the collaboration
	 */
	private void handleLockHolderClientIncompatibleResponse()
	{
		String methodName = "CollaborationMod::handleLockHolderClientIncompatibleResponse";
        	_logger.logMessage(_cmapResId,methodName,"entered",2);			
		endCollaboration(false);
		showCmapWndAsUntitled(_collaborationMod._i18n.getString("unavailable"),
		_collaborationMod._i18n.getString("lockHolderIncompatible") + " " +
				_collaborationMod._i18n.getString("saveAsOption"), 2);
        	_logger.logMessage(_cmapResId,methodName,"leaving",2);			
	}

	/**
	 * If another client has requested a map from this client, add the request to the
	 * sync queue.
	 * @param msg GetMapFromClientMessage
	 */
	private void handleGetMapFromClientMsg(GetMapFromClientMessage msg) {
		if (_haveReceivedCmap)
		{
			synchronized(_actionsToPerform)
			{
				_actionsToPerform.add(msg);
				_actionsToPerform.notify();
			}
		}
	}

	/**
	 * Based on a map request from another client, send an updated SendMapToClientMessage
	 * to the CollaborationService.
	 * @param msg GetMapFromClientMessage
	 */
	private void sendMapToClient(GetMapFromClientMessage msg) {

		String methodName = "CollaborationClient::sendMapToClient";
		_logger.logMessage(_cmapResId,methodName,"entered",2);			
		System.out.println(methodName + " entered");
			
		try
		{
			ConceptMap map = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
			Enumeration e = map.getTransientEntityRefs();
			Vector transientEntities = new Vector();
			while (e.hasMoreElements()){
				Object tEntity = e.nextElement();
				transientEntities.addElement(tEntity);
			}

			if ((_tapeReader != null) && (_tapeWriter != null))
			{
			synchronized(_tapeReader)
			{
				synchronized(_tapeWriter)
				{
					if (_tapeReader.getTape() != null) {
						SendMapToClientMessage outMsg = 
						new SendMapToClientMessage(msg.getCmapResId(),_collaborationMod.getClientId(),
						msg.getClientId(),
						map,
						transientEntities,
						_tapeWriter.getTape().getSequenceNumber(),
						_tapeReader.getTape().getSequenceNumber());
				
						outMsg.setEstimateBandwidth(System.currentTimeMillis());
						outMsg.put(CLIENT_ACTION_HELPER, toByteArray(_actionHelper));
						_logger.logMessage(_cmapResId,methodName,"about to send SendMapToClientMessage",2);			

					//Get all the managers to write their data
						ExtHashtable parts = new ExtHashtable();
		  				Vector partWriters = _collaborationMod.getPartWriters();
		  				Hashtable partsMap = new Hashtable();
                        for (int i = 0; i < partWriters.size(); i++)
                        {
                           PartWriter partWriter = (PartWriter)partWriters.elementAt(i);
                           Vector data = partWriter.getData(map,partsMap);
                           if (data != null)
                           {
                               for (int j = 0; j < data.size(); j++)
                               {
                                   PartWriterData partData = (PartWriterData)data.elementAt(j);
                                   String key = partData.getPartName();
                                   Object value = partData.getGeneratedData();
                                   if (value instanceof BaseStorableObject)
                                   {
                                       System.out.println("CollaborationClient:: Sending PART=" + key);
                                       parts.put(key,value);
                                   }
                               }
                           }
                        }
                        
						outMsg.put(PARTS, parts);

						_commHandler.sendMessage(outMsg);
					}
				}
			}
			}
		}
		catch (Exception exp)
		{
			System.out.println(methodName +": exception handling message");
			exp.printStackTrace();
			_logger.logMessage(_cmapResId,methodName,"caught exception - ",
				exp,4);			
		}
        System.out.println(methodName + " leaving");
		_logger.logMessage(_cmapResId,methodName,"leaving",2);			
	}

	/**
	 * If another client has joined the collaboration session, add him to the 
	 * CollaborationSidePanel and flash the side panel button
	 * @param msg ClientJoinedSessionMessage containing the new ClientSessionInfo
	 */
	private void handleClientJoinedSessionMessage(ClientJoinedSessionMessage msg){

		String methodName = "CollaborationClient::handleClientJoinedSessionMessage";
		_logger.logMessage(_cmapResId,methodName,"entered",2);			

		if (isCmapUnderCollaboration()){
			_collaborationSidePanel.addContact(msg.getSessionClientInfo());

			invokeSwitchSidePanelIcon();
		}
		_logger.logMessage(_cmapResId,methodName,"leaving",2);			

	}
    
   	/**
   	 	* If a collaborating client leaves the collaboration session, remove his data
   	 	* from the CollaborationSidePanel and flash the side panel button
   	 	* @param msg ClientLeftSessionMessage
   	 	*/
   	private void handleClientLeftSessionMessage(ClientLeftSessionMessage msg){

		String methodName = "CollaborationClient::handleClientLeftSessionMessage";
		_logger.logMessage(_cmapResId,methodName,"entered",2);			
		if (isCmapUnderCollaboration()){
			ObjectId clientId = msg.getClientId();

			if(_collaborationSidePanel != null){
				_collaborationSidePanel.removeContact(clientId);

				invokeSwitchSidePanelIcon();
			}
			if (_verifyClientSequence && msg.getClientId().equals(_mapSenderId))
			{
				System.out.println("CollaborationClient" +
                "::isValidClientSequence: setting _verifyClientSequence=false");
				_verifyClientSequence = false;
			}
		}
		_logger.logMessage(_cmapResId,methodName,"leaving",2);			
	}

	/**
	 * Post a CollaborationSessionMasterChangedEvt when the session master of the
	 * collaborative session has changed.
	 * @param smcMsg SessionMasterChangedMessage
	 */
	private void handleSessionMasterChangedMessage(SessionMasterChangedMessage smcMsg)
	{
		String methodName = "CollaborationClient::handleSessionMasterChangedMessage";

		_logger.logMessage(_cmapResId,methodName,"entered",2);			

		CollaborationSessionMasterChangedEvt sessMasterChangedEvt = new CollaborationSessionMasterChangedEvt(_collaborationMod, 
			smcMsg.getClientId(), smcMsg.getCmapResId());
		try
		{
				_logger.logMessage(_cmapResId,methodName,"posting CollaborationSessionMasterChangedEvt",2);
				_collaborationMod._core.postModuleEvt(sessMasterChangedEvt);
		}
		catch (RuntimeException exp)
		{
				exp.printStackTrace();
				_logger.logMessage(_cmapResId,methodName,"Exception posting CollaborationSessionMasterChangedEvt",2);			
		}
		catch (Exception exp)
		{
				exp.printStackTrace();
		 		_logger.logMessage(_cmapResId,methodName,"Exception posting CollaborationSessionMasterChangedEvt",2);
		}		

		_logger.logMessage(_cmapResId,methodName,"leaving",2);
	}

	/**
	 * If a chat message has been received, make sure the CollaborationSidePanel captures it
	 * and flash the side panel button
	 * @param msg ChatMessage
	 */
	private void handleChatMessage(ChatMessage msg)
	{
		if(_collaborationSidePanel != null){
			_collaborationSidePanel.receiveMessage(msg.getClientId(), msg.getMessageBody());

			invokeSwitchSidePanelIcon();
		}
	}
	
	/**
	 * When the service is finished creating a SendMapToClientMessage, display the map
	 * @param msg SendMapToClientMessage containing the map and transient entities
	 */
	private void handleSendMapToClientMsg(SendMapToClientMessage msg)
	{
		String methodName = "CollaborationClient::handleSendMapToClient";

		_logger.logMessage(_cmapResId,methodName,"entered",2);			
		System.out.println(methodName + " entered");
		
		try{
			if (_progressDialog == null){ // Reject Map
					return;	
			}
			_progressDialog.dispose();	
			_progressDialog = null;
			
			if (_haveReceivedCmap) // Already received Cmap
				return;		
				    
			msg.getCmap().makeConsistent();
			// the map of the session is the saved map of its place: File/Save saves it there
			msg.getCmap().getResourceInfoRef().putTrans("SAVED_ONCE", new Integer(1));
			
			if (msg.get(PARTS)  != null)
            {
                System.out.println("CollaborationClient:: Restoring PARTS");
                ExtHashtable parts = (ExtHashtable)msg.get(PARTS);
                Hashtable partsReaders = new Hashtable();
                Enumeration e = parts.keys();
                while (e.hasMoreElements())
                {
                    String key = (String)e.nextElement();
                    Object value = parts.get(key);
                    System.out.println("CollaborationClient:: PART=" + key);
                    CollaborationResourceReader reader = new CollaborationResourceReader(value);
                    partsReaders.put(key,reader);
                }
	        	Vector partsReadersVector = _collaborationMod.getPartReaders();
                for (int i=0; i < partsReadersVector.size(); i++)
                {
                    PartReader partReader = (PartReader)partsReadersVector.elementAt(i);
                    partReader.readData(msg.getCmap(),partsReaders);
                }
            }
            // restore the transient entities sent with the message
            for (Enumeration e=msg.getTransientEntities().elements(); e.hasMoreElements(); )
            {
                Object tEntity = e.nextElement();
                msg.getCmap().addTransientEntityRef ((Entity)tEntity);
            }
			
			if(_cmapComponent != null){
				CMapReplaceVisibleMapEvt cMapComponentVisMapRepEvt = new CMapReplaceVisibleMapEvt();
				cMapComponentVisMapRepEvt._cmap = msg.getCmap();
				cMapComponentVisMapRepEvt._cmapComp = _cmapComponent;

				_core.postModuleEvt(cMapComponentVisMapRepEvt);
				_logger.logMessage(_cmapResId,methodName,"replaced Cmap in CMapWnd",2);					

				SendMapToClientMessage sendMapMsg = (SendMapToClientMessage)msg;			
				_receivedAppliedClientSequence = sendMapMsg.getLastAppliedClientSequence();
				_receivedConfirmedServiceSequence = sendMapMsg.getLastConfirmedServiceSequence();
				_mapSenderId = sendMapMsg.getClientId();
                ActionHelper clientActionHelper = (ActionHelper)fromByteArray((String)msg.get(CLIENT_ACTION_HELPER));
				setHaveReceivedMap(true);
				dequeueWaitingMessages(clientActionHelper);
				
				startTapeReader();
			}		
		}
		catch (Exception e){
			e.printStackTrace();		
			_logger.logMessage(_cmapResId,methodName,"exception occurred - ",
							e, 4);
			showCmapWndAsUntitled
	      		(_collaborationMod._i18n.getString("serviceErrorTitle"),
	      		_collaborationMod._i18n.getString("accessError") +
						" " +	_collaborationMod._i18n.getString("saveAsOption"), 2);
		}	
		System.out.println(methodName + " leaving");

		_logger.logMessage(_cmapResId,methodName,"leaving",2);			
	}
    
	/**
	 * When an ActionMessage is received from the CollaborationService, queue it for
	 * execution, or hold it until the map has been received
	 * @param msg ActionMessage containing an Action
	 */
	private void handleActionMsg(ActionMessage msg)
	{	
		if (_haveReceivedCmap){
			if (isValidServiceSequence(msg)){
				try{
					performAction(msg);
				}
				catch (NullPointerException e){
					e.printStackTrace();
				}
			}
		}
		else{
			_waitingQueue.addElement(msg);
		}
	}

    private void dequeueWaitingMessages(ActionHelper clientActionHelper){
	//since we have received the cmap, dequeue the waiting messages
	//received before we got the cmap
		if (_waitingQueue != null)
		{
			while(!_waitingQueue.isEmpty())
			{
				ActionMessage msg = (ActionMessage)_waitingQueue.remove(0);
            	if ( isValidServiceSequence(msg) &&
					 isValidClientSequence(msg, clientActionHelper) )
				{
					performAction(msg);
				}
			}
		}
		_waitingQueue = null;
    }

    private boolean isValidServiceSequence(ActionMessage msg){
		//check if msg service sequence number is valid
		Packet packet = msg.getPacket();
		long currentSequence = packet.getServiceSequenceNumber();
		if (currentSequence > _receivedConfirmedServiceSequence){
	    	return true;
		}
		else{
			return false;
		}
    }

    private boolean isValidClientSequence(ActionMessage msg, ActionHelper clientActionHelper){
    //If the message is from the MapSender, check to see that it was not applied earlier
		if (_verifyClientSequence && msg.getClientId().equals(_mapSenderId))
		{
			long seq = msg.getPacket().getClientSequenceNumber();
			if (seq >= _receivedAppliedClientSequence)
			{
				System.out.println("CollaborationClient" +
                "::isValidClientSequence: setting _verifyClientSequence=false");
				_verifyClientSequence = false;
			}
			if (seq > _receivedAppliedClientSequence)
			return true;
            else{
		    	return clientActionHelper.canApplyAction(msg.getClientId(), msg.getPacket().getAction());
            }
		}
		return true;
    }

	private void performAction(ActionMessage msg){
	    synchronized(_actionsToPerform){
			boolean replaceLastMsg = false;
			if (_actionsToPerform.size() > 0 && _actionsToPerform.lastElement() instanceof ActionMessage){
			//if the last queued message is a modification of the same kind for the same event,
			//replace it, because there is no reason to update with stale data.
				ActionMessage lastMsg = (ActionMessage)_actionsToPerform.elementAt(_actionsToPerform.size() - 1);
				
				Action msgAction = msg.getPacket().getAction();
				Action lastMsgAction = lastMsg.getPacket().getAction();
				
				if (msgAction instanceof EntityModifiedAction && lastMsgAction instanceof EntityModifiedAction){
					if ((msgAction.getActionId().equalsIgnoreCase("104") &&
							lastMsgAction.getActionId().equalsIgnoreCase("104")) ||
							(msgAction.getActionId().equalsIgnoreCase("103") &&
							lastMsgAction.getActionId().equalsIgnoreCase("103"))){
						
						EntityModifiedAction msgAction1 = (EntityModifiedAction)msgAction;
						EntityModifiedAction lastMsgAction1 = (EntityModifiedAction)lastMsgAction;

						if (msgAction1.getEventId() != null && lastMsgAction1.getEventId() != null){
							if (msgAction1.getEventId().equals(lastMsgAction1.getEventId())){
								replaceLastMsg = true;	
							}
						}
					}
				}
			}
			if (replaceLastMsg)
				_actionsToPerform.setElementAt(msg, _actionsToPerform.size() - 1);
			else
				_actionsToPerform.addElement(msg);
			_actionsToPerform.notify();
	    }
	}


	/**
	 * Execute each ActionMessage put on the sync queue.
	 */
	private void executeActions()
	{
		try
		{
			while(!Thread.currentThread().isInterrupted())
			{ 
				Message msg = null;
				synchronized(_actionsToPerform)
				{
					if (_actionsToPerform.size() > 0)
						msg = (Message)_actionsToPerform.remove(0);
					else
						_actionsToPerform.wait();
				}
	    		    		  
				if (msg != null)
				{
					if (msg instanceof ActionMessage)
						executeAction((ActionMessage)msg);
					else if (msg instanceof GetMapFromClientMessage)
						sendMapToClient((GetMapFromClientMessage)msg);
				}
			}
		}
		catch (InterruptedException e)
		{
			System.out.println("CollaborationClient::executeActions THREAD INTERRUTED (bye) (this is normal)");
		}
	}

	/**
	 * Apply the Action in the ActionMessage by writing it to the tape, or post a
	 * drawing update for drawing actions
	 * @param msg ActionMessage containing the Action
	 */
	private void executeAction(ActionMessage msg)
	{					
			if (msg == null || msg.getPacket()== null){
				return;
			}

			makeMapConsistent(_cmapComponent.getGraphicalConceptMapRef().getConceptMapRef());
			Action doAction = msg.getPacket().getAction();

			if(doAction != null){

				//Check for Drawing Action
				if (doAction instanceof EntityDrawingAction &&
					doAction.getActionId().intern() == "605")
				{
					// Code for handling drawing update.
					try
					{
						DrawingUpdateEvent evt = new DrawingUpdateEvent(_collaborationMod,
							((EntityDrawingAction) doAction).getImage(), _cmapComponent);
						_core.postModuleEvt(evt);
					} 
					catch (Exception exp)
					{
						System.out.println("CollaborationClient :: " +
							"Exception while posting CMapDrawingEvt");
						exp.printStackTrace();
					}
				}
				else
				{
					try
					{
						boolean canExecute = _actionHelper.canApplyAction(msg.getClientId(),doAction);
						boolean audible = msg.getClientId().equals(_collaborationMod.getClientId());
						if (_tapeWriter != null){
							Tape.setSequenceNumber(doAction, msg.getPacket().getServiceSequenceNumber());
							if(!_tapeWriter.write(doAction, canExecute, audible))
							{
								System.out.println("CollaborationClient" +
									"::executeAction ActionId=" + doAction.getActionId() + " SeqNum="  + Tape.getSequenceNumber(doAction)
										+	" NOT ACCEPTED");
							}
						}
					}
					catch (Exception e)
					{
						System.out.println
							("CollaborationClient::executeAction: Exception while writing action to tape");
						e.printStackTrace();
					}
				}
			}
	}	

	/**
	 * Read the local actions off of the tape and send the appropriate
 	 * messages to the CollaborationService
	 */
	private void sendActions()
	{
		try
		{
			while(!Thread.currentThread().isInterrupted())
			{
				if (_tapeReader != null){
					Action action = _tapeReader.read(0);
					if (action != null){
						action.setClientUserName(_clientName);
						ConceptMap map =
							_cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
							
						Packet packet = new Packet(action, Tape.getSequenceNumber(action));
						makeMapConsistent(map);
						sendActionToServer(map.getResourceInfoRef().getResourceId(),
							_collaborationMod.getClientId(), packet);
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			System.out.println("CollaborationClient::sendActions THREAD INTERRUTED (bye) (this is normal)");
		}
	}
    
    private void invokeSwitchSidePanelIcon()
    {
	    CMapSidePanelButton sidePanelButton = ((CMapWnd) _cmapComponent.getContainingCoreWnd()).getSidePanel().getSidePanelButton(SIDE_PANEL_BUTTON_TYPE);
	   
	    if ((_isSwitchSidePanelIconThreadRunning == false) && (sidePanelButton != null))
	    {
		    if (sidePanelButton.isSideButtonDisplayed() == false)
		    {
			    new SwitchSidePanelIconThread();
		    }
	    }
    }
    
    private class SwitchSidePanelIconThread extends Thread
    {
	    public SwitchSidePanelIconThread()
	    {
		    _isSwitchSidePanelIconThreadRunning = true;
		    start();
	    }
	    
	    public void run()
	    {		    
		    CMapSidePanelButton sidePanelButton = ((CMapWnd) _cmapComponent.getContainingCoreWnd()).getSidePanel().getSidePanelButton(SIDE_PANEL_BUTTON_TYPE);
		    
		    while ((sidePanelButton != null) && (sidePanelButton.isSideButtonDisplayed() == false))
		    {
			    try
			    {
				    sidePanelButton.setSideButtonNormalIcon(_sidePanelButtonNewMessageIcon);
				    this.sleep( 1000 );
				    sidePanelButton.setSideButtonNormalIcon(_sidePanelButtonNormalIcon);
				    this.sleep( 1000 );
			    }
			    catch(Exception e)
			    {
				    System.out.println( "CollaborationClient::SwitchSidePanelIconThread::run: Exception inside the SwitchIconThread" );
			    }
		    }
		    
		    if (sidePanelButton != null)
			    sidePanelButton.setSideButtonNormalIcon(_sidePanelButtonNormalIcon);
		    _isSwitchSidePanelIconThreadRunning = false;
	    }
    }
	
	private class CollaborationRequestHandlerThread extends Thread{
	
		private CollaborationRequestFromServiceMessage _requestMessage;
	
		public CollaborationRequestHandlerThread(
			CollaborationRequestFromServiceMessage message){
		
			if (message == null){
			    throw new NullPointerException("msg"); // NOI18N
			}
			_requestMessage = message;
			start();	
		}
	
		public void run()
		{
			_collaborationMod.handleCollaborationRequestFromService(null, null,
			_requestMessage, true); 
		}
	}

	private String toByteArray(Serializable obj) throws IOException{
		SerByteArray serByteArray = new SerByteArray(obj);
		
		byte[] objData = serByteArray.getSerializedObjectData();
		ByteArrayInputStream bais = new ByteArrayInputStream(objData);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Base64Encoder base64Encoder = new Base64Encoder(bais, baos);
		base64Encoder.process();

		objData= baos.toByteArray();
		return new String(objData, "US-ASCII");
	}

	private Object fromByteArray(String stringData) throws SerByteArrayDeserializationXcp, IOException, Base64FormatException{
		if (stringData != null )
		{
			byte[] byteData = stringData.getBytes("US-ASCII");
			
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Base64Decoder base64Decoder = new Base64Decoder(bais, baos);
			base64Decoder.process();
	
			byteData = baos.toByteArray();
	
			SerByteArray serByteArray = new SerByteArray(byteData);
			return serByteArray.getDeserializedObject();
		}
		return null;
	}

}
