package nlk.synCollab.service;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.event.synCollab.CollaborationRequestFromServiceEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.resio.PrivServer;
import nlk.resio.ServiceRequest;
import nlk.synCollab.messages.CollaborationRequestFromClientMessage;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.messages.CollaborationResponseFromClientMessage;
import nlk.synCollab.messages.CollaborationResponseFromServiceMessage;
import nlk.synCollab.utils.CollaborationLogger;
import nlk.synCollab.utils.CollaborationUtils;

public class CollaborationService extends Service {
	public CollaborationService() {
	}

	/**
	 * Allocates resources necessary for the service to run.
	 */
	public synchronized boolean init() {
		if (_initialized) {
			return true;
		}
		
		// set up some other instance variables
		_privServer = PrivServer.getPrivServer();
		_collaborationServiceId = new ObjectId();
		_serverId = _privServer.getServerId();
		
		// Schedule UpdateAccessTimeTask.
		Timer timer = new Timer();
		// Runs at once, then every 5000 ms (5 s), for the life of the process.
		timer.schedule(new UpdateAccessTimeTask(), 0, 5000);

		// set up the CollaborationLogger
		try {
			_serverIPAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			System.out.println("CollaborationService::runService: Exception while getting host address"
							   + ((e.getMessage() != null) ? ": " + e.getMessage() : "."));

			System.out.println("CollaborationService::runService: Assuming 127.0.0.1");
			// The address is used only to build the logger, so on failure the loopback address
			// stands in.
			_serverIPAddress = "127.0.0.1";
		}
		_logger = new CollaborationLogger(_serverIPAddress, _serverIPAddress, "SERVER");

		// set up the list of collaborative tools available on this server
		_collaborativeCapabilities = CollaborationUtils.getCollaborativeCapabilities();
		
		// check to see if audio collaboration is enabled for this server
		String audioSetting = (String) PrivServer.getAppSettings().get(COLLABORATION_AUDIO_KEY);
		
		System.out.println("CollaborationService::initService: audio " + audioSetting);
		
		// Audio is kept only when the setting is "enabled" in any letter case. A missing setting
		// removes it.
		if (audioSetting == null || !audioSetting.equalsIgnoreCase("enabled")) {
			_collaborativeCapabilities.remove("audio");
		}
		
		_initialized = true;
		return _initialized;
	}
	
	public synchronized boolean initService() {
		if (init()) {
			startService();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Starts the service.
	 */
	public synchronized boolean startService() {
		_running = true;
		return true;
	}

	/**
	 * Stops the service.
	 */
	public synchronized boolean stopService() {
		// Cleared first, so handleRequest and requestToService turn away new work while sessions
		// are being stopped.
		_running = false;
		
		// disconnect the clients still connected
		Enumeration enums = _sessions.elements();
		// Stopping runs over a snapshot, so the loop does not depend on changes made to _sessions
		// while sessions stop.
		Vector sessionsCopy = new Vector();
		while (enums.hasMoreElements()) {
			sessionsCopy.add(enums.nextElement());
		}
		
		for (int c = 0; c < sessionsCopy.size(); ++c) {
			CollaborativeSession session = (CollaborativeSession) sessionsCopy.elementAt(c);
			try {
			session.stopSession();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		return true;
	}

	
	/**
	 * Restarts the service by stopping it and starting it again.
	 */
	public synchronized void restartService() {
		if (stopService()) {
			if (! startService()) {
				throw new RuntimeException("Could not start service");
			}
		} else {
			throw new RuntimeException("Could not stop service");
		}
	}

	/**
	 * Stops the service and tells whether that succeeded.
	 */
	public boolean okToStopService() {
		// This really stops the service rather than only asking whether it may.
		return stopService();
	}

	/**
	 * getServiceName() - returns the name of the service.
	 */
	public String getServiceName() {
		return "CollaborationService";
	}

	/**
	 * getAttributes() - this service has no attributes.
	 */
	public Hashtable getAttributes() {
		return null;
	}
		
	public String getServiceType() {
		return getServiceName();
	}

	public Serializable requestToService(Serializable param, boolean partitionedOK) {
		// Returns null while stopped or when the param is not a ServiceRequest. Otherwise it
		// always answers with a ResioXcp 49 naming the param's class.
		if (!_running || !(param instanceof ServiceRequest)) {
			return null;
		}
		Object obj = ((ServiceRequest) param).getServiceParam();
		ServiceRequestRepEvt rep = new ServiceRequestRepEvt();

		rep._exception = new ResioXcp(49, getServiceName() + ":" + obj.getClass().getName());
		return rep;
	}

	
	///////////////////////////////////////////
	//
	// Methods for session operations
	//
	//////////////////////////////////////////
	public void handleRequest(CommHelper conHelper, boolean partitionedOK) {
		if (_running) {
			new CollaborationClientHandler(conHelper, this);
		} else {
			System.out.println("CollaborationService::handleRequest Connection Rejected: Service is not running");
			conHelper.closeConnection();
		}
	}

	
	///////////////////////////////////////////
	//
	// Methods for CollaborativeSession operations
	//
	//////////////////////////////////////////
	
	/**
	 * Removes a client from the session of the given map, if it is part of it.
	 */
	public void removeClientHandlerFromSession(ObjectId cmapResId, ObjectId clientId) {
		if (cmapResId == null || clientId == null) return;
		
		CollaborativeSession session = (CollaborativeSession) _sessions.get(cmapResId);
		if (session != null && session.isClientPartOfSession(clientId)) {
			session.removeConnection(clientId);
		}
	}
	public CollaborativeSession getCollaborativeSession(ObjectId cmapResId) {
		return (CollaborativeSession) _sessions.get(cmapResId);
	}
	public Enumeration getAllCollaborativeSessions() {
		return _sessions.elements();
	}
	public boolean hasCollaborativeCapability(String collabStr) {
		return _collaborativeCapabilities.contains(collabStr);
	}
	public Hashtable getCollaborativeCapabilities() {
		return _collaborativeCapabilities;
	}
	public CollaborationLogger getCollaborationLogger() {
		return _logger;
	}
	
	
	///////////////////////////////////////////
	//
	// Collaboration routines
	//
	//////////////////////////////////////////
	/**
	 * Handles a client's request to collaborate on a map.
	 * If a session has already been started for the map, the request is passed to the session master
	 * through its CollaborationClientHandler; otherwise it is passed to the lock holder through the PrivServer.
	 * The method then waits for the lock holder's reply (or a timeout) and answers the requesting client.
	 */
	protected void handleCollaborationRequest(CollaborationClientHandler ccHandler, CollaborationRequestFromClientMessage crcMessage) {
		final String METHOD_NAME = "CollaborationService::handleCollaborationRequest";
		_logger.logMessage(crcMessage.getCmapResId(), METHOD_NAME, "entered", 2);
		
		// A client id equal to this service's own id means the map already has a session. That
		// session must then be in _sessions, because the result is dereferenced without a check.
		boolean sessionInProgress = (crcMessage.getClientId().equals(_collaborationServiceId));
		if (sessionInProgress) {
			_logger.logMessage(crcMessage.getCmapResId(), METHOD_NAME, "session already in progress, changing clientId in event from service to lock holder", 2);
			crcMessage.setLockHolderClientId(((CollaborativeSession)_sessions.get(crcMessage.getCmapResId())).getSessionMasterId());
		}
		
		ObjectId requestId = new ObjectId(); // this is used in the CollaborationRequestFromServiceEvt
		// Key and value are the same ObjectId, so storeCollaborationResponse gets the exact object
		// this thread waits on. The key's presence means the request is still pending.
		_collaborationRequests.put(requestId, requestId); // marks the request as pending; also serves as the lock to wait on
		CollaborationRequestFromServiceMessage crsMessage = new CollaborationRequestFromServiceMessage(
						requestId,
						crcMessage.getCmapResId(),
						crcMessage.getMapName(),
						crcMessage.getRequestingClientId(),
						crcMessage.getRequestingClientName()
						);
		if (sessionInProgress) {
			_logger.logMessage(crcMessage.getCmapResId(), METHOD_NAME, "session already started, sending message through CollaborationClientHandler", 2);
			CollaborativeSession session = (CollaborativeSession)_sessions.get(crcMessage.getCmapResId());
			session.getCollaborationClientHandler(session.getSessionMasterId()).sendMessage(crsMessage);
		} else {
			_logger.logMessage(crcMessage.getCmapResId(), METHOD_NAME, "session not started, sending message through PrivServer", 2);
			CollaborationRequestFromServiceEvt crsEvt = new CollaborationRequestFromServiceEvt(
							_serverId,
							_collaborationServiceId,
							crsMessage
							);
			try {
				_privServer.addMessage(crcMessage.getClientId(), crsEvt);
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		/* ----- wait for the reply from the lock holder, but give up on the request if it took too long ----- */
		String lockHolderReply;
		_logger.logMessage(crcMessage.getCmapResId(), METHOD_NAME, "wait for reply from lock holder client", 2);
		// Both this wait and storeCollaborationResponse synchronize on this same requestId object.
		synchronized (requestId) {
			try {
				// Waits at most REQUESTING_CLIENT_TIMEOUT (45000 ms = 45 s) and wakes early on
				// notify, unless the reply came before the wait. An interrupt is treated like a
				// timeout.
				if (!_collaborationReplies.containsKey(requestId))
					requestId.wait(REQUESTING_CLIENT_TIMEOUT);
			} catch (java.lang.InterruptedException ie) {
			}
			
			// The pending entry is removed under the monitor. A reply arriving later then finds no
			// entry and is dropped, so replies do not pile up for abandoned requests.
			_collaborationRequests.remove(requestId);
			lockHolderReply = (String)_collaborationReplies.remove(requestId);
		}
		
		if (lockHolderReply == null) {
			_logger.logMessage(crcMessage.getCmapResId(), METHOD_NAME, "did not receive reply from lock holder", 2);
			lockHolderReply = "timeout";
		}
		CollaborationResponseFromServiceMessage responseMessage = new CollaborationResponseFromServiceMessage(crcMessage.getCmapResId(), crcMessage.getClientId(), lockHolderReply);
		// Only the exact string "collaboration_accepted" joins the session. Any other reply,
		// including "timeout", ends the requester's handler.
		if (lockHolderReply.equals("collaboration_accepted")) {
			// add the requesting client
			CollaborativeSession session = (CollaborativeSession)_sessions.get(crcMessage.getCmapResId());
			// The client list is taken before addConnection, so it holds the members already
			// present and not the requester.
			responseMessage.setSessionClients(session.getSessionClientInfos());
			ccHandler.sendMessage(responseMessage);
			
			session.addConnection(ccHandler);
		} else { // request has been rejected and/or timed out
			ccHandler.sendMessage(responseMessage);
			ccHandler.stopThread();
		}
		
		_logger.logMessage(crcMessage.getCmapResId(), METHOD_NAME, "leaving", 2);
	}
	
	/**
	 * Handles the lock holder's reply to a collaboration request.
	 * If the request was accepted and no session exists yet for the map, the lock token is stored
	 * and a new session is created with the lock holder as session master.
	 * The reply is then handed to the thread waiting in handleCollaborationRequest.
	 */
	protected void handleCollaborationResponse(CollaborationClientHandler inputHandler, CollaborationResponseFromClientMessage crcMessage) {
		final String METHOD_NAME = "CollaborationService::handleCollaborationReplyFromClient";
		ObjectId cmapResId = inputHandler.getCmapResId();
		_logger.logMessage(cmapResId, METHOD_NAME, "entered", 2);
		// Only the first acceptance for a map creates a session. For an existing session the reply
		// is only forwarded.
		if (crcMessage.getCollaborationResponse().equals("collaboration_accepted") && _sessions.get(cmapResId) == null) {
			// create the session and add connection
			try {
				// This lock token is kept for the entire session and released when the session is closed.
				LockToken lt = crcMessage.getLockToken();
				// The token is stored before the session is created, so closeSession in the catch
				// finds a token to release.
				storeLockToken(cmapResId, lt);
				CollaborativeSession session = createCollaborativeSession(cmapResId, inputHandler.getClientId());
				session.addConnection(inputHandler);
			} catch (Exception e) {
				// drop the session and release the lock
				closeSession(cmapResId);
				_logger.logMessage(cmapResId, METHOD_NAME, "caught exception creating session and/or adding lock holder", e, 2);
				_logger.logMessage(cmapResId, METHOD_NAME, "leaving", 2);
				e.printStackTrace();
				// No reply is stored on this path, so the waiting requester ends with "timeout"
				// once its wait runs out.
				return;
			}
		}
		
		_logger.logMessage(cmapResId, METHOD_NAME, "storing session master's response and notifying waiting thread of lock holders reply", 2);
		storeCollaborationResponse(crcMessage.getRequestId(), crcMessage.getCollaborationResponse());
		
		_logger.logMessage(crcMessage.getCmapResId(), METHOD_NAME, "leaving", 2);
	}
	
	/**
	 * As part of the negotiation between a requester and the session master,
	 * if a response is received from the session master, then it needs to be returned to the requester.
	 */
	protected void storeCollaborationResponse(ObjectId requestId, String lockHolderReply) {
		Object lock = _collaborationRequests.get(requestId);
		if (lock == null) {
			// no pending request with this id
			return;
		}
		
		synchronized (lock) {
			// The waiter removes the entry under this same monitor, so null here means it has
			// already stopped waiting.
			if (_collaborationRequests.remove(requestId) == null) {
				// the request has timed out
				return;
			}
			_collaborationReplies.put(requestId, lockHolderReply);
			// Wakes the single thread waiting in handleCollaborationRequest for this requestId.
			lock.notify();
		}
	}
	
	protected void closeSession(ObjectId cmapResId) {
		// cleanup
		_sessions.remove(cmapResId);
		LockToken lt = (LockToken)_mapLockTokens.remove(cmapResId);
		if (lt != null) {
			_privServer.getResourceLockManager().removeLock(lt);
		} else {
			throw new NullPointerException("CollaborationService :: The service does not have the lock token expected to be released.");
		}
	}
	
	/**
	 * Creates a session for the given map and registers it with the service.
	 */
	private CollaborativeSession createCollaborativeSession(final ObjectId cmapResId, final ObjectId sessionMasterId) {
		final String METHOD_NAME = "CollaborationService::createCollaborativeSession";
		_logger.logMessage(cmapResId, METHOD_NAME, "entered", 2);
		_logger.logMessage(cmapResId, METHOD_NAME, "creating session", 2);
		
		CollaborativeSession session = new CollaborativeSession(this, cmapResId, sessionMasterId);
		_sessions.put(cmapResId, session);
		
		_logger.logMessage(cmapResId, METHOD_NAME, "leaving", 2);
		return session;
	}
	
	private void storeLockToken(ObjectId cmapResId, LockToken lt) {
		_mapLockTokens.put(cmapResId, lt);
	}
	
	private class UpdateAccessTimeTask extends TimerTask {
		// refreshes the lock manager's poll time while this service holds locks
		public void run() {
			// The poll time is refreshed under this service's id only while at least one map's
			// lock token is held.
			if (!_mapLockTokens.isEmpty()) {
				_privServer.getResourceLockManager().updatePollTime(_collaborationServiceId);
			}
		}
	}
	
	public PrivServer getPrivServer() {
		return _privServer;
	}

	private boolean _running = false;
	private boolean _initialized = false;
	private String _serverIPAddress;
	private ObjectId _serverId;
	private ObjectId _collaborationServiceId;
	private PrivServer _privServer;
	private Hashtable _sessions = new Hashtable();
	private Hashtable _mapLockTokens = new Hashtable();
	private Hashtable _collaborationRequests = new Hashtable();
	private Hashtable _collaborationReplies = new Hashtable();
	private CollaborationLogger _logger;
	private Hashtable _collaborativeCapabilities;
	private static final int REQUESTING_CLIENT_TIMEOUT = 45000;
	private static final String COLLABORATION_AUDIO_KEY = "collaboration.audio";
}
