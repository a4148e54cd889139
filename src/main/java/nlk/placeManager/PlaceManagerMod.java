package nlk.placeManager;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.Authentication;
import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.placeManager.ChangeRootDirectoryRepEvt;
import nlk.event.placeManager.ScopeChangedEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.exception.resio.ResioXcp;
import nlk.placeManager.gui.DirPlacesProfilePanel;
import nlk.placeManager.gui.PlacesProfilePanel;
import nlk.resio.LocalServer;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListManager;
import nlk.serverManager.ServerListener;
import nlk.serverManager.ServerValidator;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

import us.quadenia.util.ThreadPool;

/*****************************************************************************
 * The PlaceManagerMod is a module responsible for maintaining all the places available.
 * To achieve that, the module registers itself as a callback to get notifications 
 * about the places. It's also responsible for starting and stopping the local server. 
 ****************************************************************************/
@SuppressWarnings("rawtypes")
public class PlaceManagerMod implements Module, ServerListener {

	// service types
	
	public static final String CMAPV3_SERVICE_TYPE = "cmapV3";
	
	public static final String WORDNET_SERVICE_TYPE = "wordnetService";
	
	public static final String INDEXER_SERVICE_TYPE = "indexer";
	
	public static final String WEBSEARCH_SERVICE_TYPE = "wsServerV2";

	// CMapSettings keys
	
	public static final String LOCATION_PERIOD_KEY = "nlk.placeManager.locationPeriod";
	
	/** The callback period for the location server. Default is 30 minutes. */
	public static final int LOCATION_PERIOD = 30 * 60 * 1000;
	
	public static final String STATUS_PERIOD_KEY = "nlk.placeManager.statusPeriod";
	
	/** The callback period for server status. Default is 15 minutes. */
	public static final int STATUS_PERIOD = 15 * 60 * 1000;
	
	public static final String SECURE_MODE_KEY = "nlk.placeManager.secureMode";
	
	// return values for checkPlace()
	
	/** No problem w/ the place. */
	public static final int PLACE_IS_OK = 0;
	
	/** The place can not be reached. */
	public static final int PLACE_IS_UNREACHABLE = 1;
	
	/** The connection mode is not valid. (normal w/ secure mode only) */
	public static final int INVALID_CONN_MODE = 2;
	
	/** The scope is invalid. */
	public static final int INVALID_SCOPE = 3;
	
	/** Default port number for server directories. */
	public static final int DEFAULT_DIR_PLACES_PORT = 4748;
	
	private ServerListManager _serverListManager;
	private I18N _i18N;
	private String _name;
	private String _description;
	private String _version;
	private String _authorEmailAddress;
	private Core _core;
	private static PlaceManagerMod _thisModule;
	private CMapSettings _cmapSettings;
	
	// Places
	private ServerList _entireServerList;
		// set of all places (servers) available to the cxtBrowser
		// maintained by this module
	private Hashtable _serverEntries;
	private Hashtable _privServers;
		// private servers added by the user

	// local server variables
	private ServerId _localServerId;
	private LocalServer _localServer;
	
	// misc
	private String _className = "PlaceManagerMod";
	private Hashtable _eventQueues;
	private ThreadPool _threadPool;
	private ServerInfo _lastCheckedSinfo;
	
	/**
	 * Constructor
	 */
	public PlaceManagerMod() {
		
		// The static instance is whichever object was constructed last. getPlaceManager() throws
		// before any instance exists.
		_thisModule = this;
		initI18N();

		_name = "PlaceManager";
		_description = "This module register itself as a calback to get notifications about Places. It's also responsible for starting the Local Server (MyCmaps).";
		_version = "2.0";
		_authorEmailAddress = "module.author@mail.example";
	}
	
	/**
	 * Initializes this module.
	 */
	public void initialize(Core core) throws Exception {

		if (core == null) throw new NullPointerException("core");
		_core = core;
	}

	/**
	 * Registers Dynamic State (DS) types with the Dynamic State Maintainer (DSMaintainer).
	 * Does nothing in this module.
	 */
	public void registerDSTypes() throws Exception {		 
		// not used
	}
	
	/**
	 * Registers popup types and the factories where they can get their popup components build for
	 * the supported ds types.
	 * Does nothing in this module.
	 */
	public void registerPopupTypes() throws Exception {
		// not used
	}
	
	/**
	 * Adds this module's menus to the main menubar.
	 * Does nothing in this module.
	 */
	public void addMenus() throws Exception {
		// not used
	}
	
	/**
	 * Registers the event handlers.
	 */
	public void addEvtHandlers() throws Exception {

		_core.registerForModuleEvt(_thisModule, new ChangeRootDirectoryEvt(), _thisModule,
				"handleChangeRootDirectoryEvt", 
				18);

		_core.registerForModuleEvt(this, new ResMngrReadyEvt(), this,
				"handleResMngrReadyEvt", 
				18);
	}
	
	/**
	 * Adds instances of DS types needed at startup.
	 * Nothing to be added in this module.
	 */
	public void addDSInstances() throws Exception {
		// not used
	}
	
	/**
	 * Sets up the server list, the settings and the local server.
	 */
	public void getFromCore() throws Exception {
		
		// The collections and the thread pool are created here and not in the constructor. Server
		// events and the event queues therefore need getFromCore() to have run first.
		_entireServerList = ServerList.getServerList();
		_serverEntries = new Hashtable();
		_privServers = new Hashtable();
		_eventQueues = new Hashtable();
		_threadPool = new ThreadPool("PMM_ThreadPool", 1, 10, 1000L, true, 3);
	
		_cmapSettings = (CMapSettings) _core.getAppSettings();
		if (_cmapSettings == null) throw new NullPointerException("CMapSettings");
		
		ServerListManager.init1(_cmapSettings);

		try {
			initLocalServer();
		} catch (Exception ex) {
			System.out.println(_className + 
					"Failed to init local server.");
			ex.printStackTrace();
		}
		// If initLocalServer() failed, _localServerId may still be null and the id part reads
		// "null". The version part is empty when the version resource is missing.
		String newAgentInfo = "id=" + String.valueOf(_localServerId) + ",ver=" + getVersionString();
		ServerListManager.getInstance().setAgentInfo(newAgentInfo);
	}
	
	/**
	 * Invoked when the initialization has completed.
	 */
	public void initCompleted() {
		
		// Each panel is posted on its own and waits for one reply, up to the set timeout. A
		// missing reply or a failed reply is printed, and the next panel is still posted. init2()
		// runs only after both panels are done.
		AddProfilePanelEvt addPlcPrfl = new AddProfilePanelEvt(_thisModule, new PlacesProfilePanel(_thisModule, _cmapSettings), _i18N.getString("placesPanelTitle"), 0);
		AddProfilePanelEvt addDirPlcPrfl = new AddProfilePanelEvt(_thisModule, new DirPlacesProfilePanel(_thisModule), _i18N.getString("dirPlacesPanelTitle"), new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		
		// This array resembles the order in which the panels appear in the profile dialog.
		AddProfilePanelEvt addProfilePanels[] = new AddProfilePanelEvt[] { addPlcPrfl, addDirPlcPrfl };

		// Post events to the profile module to add the profile panels.
		for (int i=0; i < addProfilePanels.length; i++) {
			AddProfilePanelEvt evt = addProfilePanels[i];
			try {
				EventSynchronizer eventSynchronizer = new EventSynchronizer(_core, _thisModule);
				eventSynchronizer.addEventToPost(evt);
				eventSynchronizer.addExpectedReplyEvent(new AddProfilePanelRepEvt());
				eventSynchronizer.setNrExpectedReplies(1);
				eventSynchronizer.setTimeout(10);
				eventSynchronizer.go(0L, 17);
				if (eventSynchronizer.getReplyEvent() instanceof AddProfilePanelRepEvt) { 
					AddProfilePanelRepEvt repEvt = (AddProfilePanelRepEvt) eventSynchronizer.getReplyEvent();
					if (repEvt._xcp != null) repEvt._xcp.printStackTrace();
				}
			} catch (InvalidParameterXcp xcp) {
				xcp.printStackTrace();	
			} catch (NoReplyEvtXcp xcp) {
				xcp.printStackTrace();
			}
		}
	
		ServerListManager.init2();
	}
	
	/**
	 * Returns the name of this module.
	 */
	public String getName() {
		
		return _name;
	}

	/**
	 * Returns the version of this module.
	 */
	public String getVersion() {
	
		return _version;
	}

	/**
	 * Returns the description of this module.
	 */
	public String getDescription() {
	
		return _description;
	}
		
	/**
	 * Tests if it is okay to shutdown. 
	 */
	public boolean okToTerminate() {
	
		return true;
	}

	/**
	 * Called just before the preliminary cleanup phase of all the modules.
	 * Saves the server list cache.
	 */
	public void preliminaryCleanup() throws Exception {
		
		// _serverListManager is set only by handleResMngrReadyEvt(). Until then it is null here,
		// and methods that use it without a check, such as refresh() or getScope(), would fail.
		if (_serverListManager != null) {
			_serverListManager.saveCache();
		}
	}

	/**
	 * Called just before the final cleanup phase of all the modules.
	 */
	public void finalCleanup() {
		
		//not used
	}
	
	/**
	 * Returns the email address of the person responsible for this module.
	 */
	public String getAuthorAddress() {
		return _authorEmailAddress;
	}
	
	/**
	*  Invoked when the ResMngr is ready to be used. 
	*  Initializes the server list manager and registers for server callbacks.
	*/
	public void handleResMngrReadyEvt(BaseEvt evt) throws Exception {
		
		try {
			_serverListManager = ServerListManager.getInstance();
			registerForCallbacks(getLocationPeriod(), getStatusPeriod());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method handles the ChangeRootDirectoryEvt when posted to this module.
	 * It then reinitializes the local server. It posts a ChangeRootDirectoryRepEvt
	 * with the success or failure value. 
	 */
	public void handleChangeRootDirectoryEvt(ChangeRootDirectoryEvt evt) {
		
		try { 
			ChangeRootDirectoryRepEvt repEvt = new ChangeRootDirectoryRepEvt(_thisModule);

			// A ResioXcp travels back in the reply, and the reply is posted either way. Any other
			// exception skips the reply and is only printed.
			try { 
				initLocalServer();
			} catch (ResioXcp ex) {
				repEvt._exception = ex;
			}

			_core.postModuleEvt(repEvt);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles server events. There are three types of server events: 
	 * new (1), updated (2) and removed (3).
	 */
	public void handleServerEvent(ServerEvent evt) {
		
		String preMsg = "PlaceManagerMod::handlerServerEvent: ";

		// Type 1 is new, 2 is updated and 3 is removed. Any other value is ignored.
		switch (evt._type) {
			case 1 :
				// Entries with an empty name are neither stored nor posted. The same check guards
				// updates.
				if (!checkIntegrity(evt._serverEntry.getServerInfoRef())) {
					return;
				}
				_serverEntries.put(evt._serverEntry.getServerInfoRef().getServerId(), 
						   		   evt._serverEntry);
				if (evt._serverEntry.getSourceInfoRef().isFoundViaUserAdded()) {
					System.out.println(preMsg + " Adding private server: " +
                                       evt._serverEntry.getServerInfoRef().getServerName());
				}
				postServerFound(evt._serverEntry.getServerInfoRef());
				break;
			case 2 :
				if (!checkIntegrity(evt._serverEntry.getServerInfoRef())) {
					return;
				}
				// The old and new entries may carry different ids. Locking the Hashtable makes the
				// remove and put one step for other code that also locks it.
				synchronized (_serverEntries) {
					_serverEntries.remove(evt._oldServerEntry.getServerInfoRef().getServerId());
				  _serverEntries.put(evt._serverEntry.getServerInfoRef().getServerId(),
									 evt._serverEntry);
				}
				postServerUpdated(evt._oldServerEntry.getServerInfoRef(), evt._serverEntry.getServerInfoRef());
				break;
			case 3 :
				_serverEntries.remove(evt._serverEntry.getServerInfoRef().getServerId());
				if (_privServers.contains(evt._serverEntry.getServerInfoRef().getServerId())) {
					System.out.println(preMsg + " Removing private server: " +
                                       evt._serverEntry.getServerInfoRef().getServerName());
				}
				postServerRemoved(evt._serverEntry.getServerInfoRef());
		}
	}

	/**
	 * Should this version of CMaps be publicly available?
	 */
	public boolean isPublicVersion() {
	    return ServerListManager.isPublicVersion();
	}
	
	/**
	 * Initializes the local server.
	 */
	public void initLocalServer() throws ResioXcp {

		String preMsg = "PlaceManagerMod::initLocalServer: ";
		try {
			
			// Shuts down the previous server first, so only one local server runs. This method
			// also runs again on every ChangeRootDirectoryEvt.
			if (_localServer != null) 
				_localServer.shutdown();

			_localServer = new LocalServer(_cmapSettings);
			int localServerPort = _localServer.getPort();
			System.out.println(
				preMsg + "LocalServer started on port: " + localServerPort);

			_localServerId = new ServerId(_localServer.getServerId().toString());
	
			ServerInfo localMyServerMetaData = new ServerInfo(
												"My CMaps", 
												"My CMaps", 
												"localhost", 
												"127.0.0.1", 
												localServerPort, 
												_localServerId.toString(),
												_localServer.getNamesOfAllServices(),
												CMAPV3_SERVICE_TYPE);

			localMyServerMetaData.setAuthenticationModes(Authentication.AUTHENTICATION_STANDARD_STR);            

			_entireServerList.put(
					new ServerId(localMyServerMetaData.getServerId()), 
					localMyServerMetaData, 
					true);

			_localServer.startProjectManager();

		} catch (ResioXcp xcp) {
			
			_entireServerList.put(null, null, true);
			// Code 50 is only printed, and the module goes on without a local server. Any other
			// code goes to the caller. Exceptions other than ResioXcp are not caught here.
			if (xcp.getCode() != 50) {
				throw xcp;		
			} else {
				xcp.printStackTrace();
			}
		}
	}

	public static PlaceManagerMod getPlaceManager() {
		if (_thisModule == null) throw new NullPointerException("PlaceManagerMod::_thisModule");
		return _thisModule;
	}

	/**
	 * Refresh the place list.
	 */
	public void refresh() {

		_serverListManager.refreshAll(true, false);
	}

	/**************************************************************************
	 * Methods used by the module's own gui
	 *************************************************************************/
	 
	/**
	 * Register this module for callbacks.
	 */
	protected void registerForCallbacks(long locationPeriod, long statusPeriod) {

		_serverListManager.addServerListener(
					CMAPV3_SERVICE_TYPE, 
					this, 
					locationPeriod,
					statusPeriod);
	}

	/**
	 * Returns the internationalization object.
	 */
	public I18N getI18N() {
		return _i18N;
	}
	
	/**
	 * Returns the references to the core obj. 
	 */
	public Core getCore() {
		return _core;
	}
	
	/**
	 * Returns a vector with the places that have been added by the user.
	 */
	public Vector getPlaceInfoList() {

		Vector placeInfoList = new Vector();

		// get private servers that have been explicitly added by the user
		Enumeration privInfo = _serverListManager.getCachedListOfServerEntries(null);
		while (privInfo.hasMoreElements()) {
			ServerEntry servEntry = (ServerEntry) privInfo.nextElement();
			if (servEntry.getSourceInfoRef().isFoundViaUserAdded())
				placeInfoList.add(new PlaceInfo(servEntry.getServerInfoRef(),true));
		}
		return placeInfoList;
	}

	/**
	 * Check if a place is valid before adding it.
	 */
	public int checkPlace(PlaceInfo placeInfo) {

		ServerInfo sinfo = placeInfo.getServerInfo();

		// test if valid, trying each connection mode in turn
		boolean valid = false;
		ServerInfo sinfoU = null;
		Vector connModes = new Vector(2);
		connModes.add("normal");
		connModes.add("pki");
		connModes.add("ssl");
		int i = 0;
		// Modes are tried in the order normal, pki, ssl, and the loop stops at the first one that
		// returns server info. The Vector grows past its initial size of 2. If all three fail,
		// sinfoU stays null.
		while (i < connModes.size() && !valid) {
			sinfoU = ServerValidator.checkServer(sinfo, (String) connModes.get(i));
			valid = sinfoU != null;
			i++;
		}
		// This is stored even when the place is unreachable. In that case
		// getLastCheckedServerInfo() later returns null.
		_lastCheckedSinfo = sinfoU;
		if (valid) {
			// check the conn mode
			if (!checkConnMode(sinfoU)) {
				return INVALID_CONN_MODE;
			}
			// check scope if not wordnet or web search
			if (!placeInfo.getPlaceType().equals(WORDNET_SERVICE_TYPE) && !placeInfo.getPlaceType().equals(WEBSEARCH_SERVICE_TYPE)) {
				if (!checkScope(sinfoU)) {
					return INVALID_SCOPE;
				}
			}
			return PLACE_IS_OK;
		} else {
			return PLACE_IS_UNREACHABLE;
		}
	}

	/**
	 * Return the server info from the last checked place. 
	 * Call this method to get the server info only if
	 * checkPlace() returns PLACE_IS_OK.
	 */
	public ServerInfo getLastCheckedServerInfo() {

		// Single use: the stored value is cleared, so a second call returns null until
		// checkPlace() runs again.
		ServerInfo sinfo = _lastCheckedSinfo;
		_lastCheckedSinfo = null;
		return sinfo;
	}
	
	/**
	 * Returns true if the place can be validated wrt the scope. 
	 */
	public boolean checkScope(ServerInfo sinfo) {

		//check scope
		String serverScopeStr = null;
		// Both lists are split on commas and spaces. The check passes if at least one server scope
		// is among the user's scopes; for example, server "a, b" and user "b c" give true. A
		// server without a "scope" attribute always fails.
		Hashtable attr = sinfo.getAttributes();
		if (attr != null && attr.containsKey("scope")) {
			serverScopeStr = (String) attr.get("scope");
		}
		Vector scopes = stringListToVector(serverScopeStr);

		Vector userScopes = stringListToVector(getScope());

		boolean scopeOK = false;
		int i = 0;
		while (i < scopes.size() && !scopeOK) {
			if (userScopes.contains(scopes.get(i))) 
				scopeOK = true;
			i++;
		}
		return scopeOK;
	}

	/**
	 * Returns true if the connection mode is secure or if
	 * secure is off.
	 */
	public boolean checkConnMode(ServerInfo sinfo) {

		boolean connModeOK = false;
		if (getSecureMode()) {
			connModeOK = sinfo.secureModeSupported();
		} else {
			connModeOK = true;		// normal conn. is OK
		}
		return connModeOK;
	}

	/**
	 * Add or delete a list of places from the cxtBrowser's gui.
	 */
	public void updatePlaceInfoList(Vector newPlaceInfoList) {

		// Matching relies on PlaceInfo.equals(). Unchanged places are removed from both lists, and
		// the caller's vector is modified in place. Leftovers in the old list are removed from the
		// server list before leftovers in the new list are added. A place whose details changed is
		// therefore removed and then re-added. Non-private places are ignored.
		Vector oldPlaceInfoList = getPlaceInfoList();

		// first drop places that have not changed
		for (Iterator i = newPlaceInfoList.iterator();i.hasNext();) {
			PlaceInfo placeInfo = (PlaceInfo) i.next();
			if (oldPlaceInfoList.remove(placeInfo)) {
				i.remove();
			}
		}

		// now for private servers take the ones 
		// left in old and delete them from server list
		for (Enumeration i = oldPlaceInfoList.elements();i.hasMoreElements();) {
			PlaceInfo placeInfo = (PlaceInfo) i.nextElement();
			if (placeInfo.isPrivate()) {
				removePrivServer(placeInfo);
			} 
		}

		// for the ones left in new add them to server list
		for (Enumeration i = newPlaceInfoList.elements();i.hasMoreElements();) {
			PlaceInfo placeInfo = (PlaceInfo) i.nextElement();
			if (placeInfo.isPrivate()) {
				addPrivServer(placeInfo);
			}
		}
	}

	/**
	 * Set the preferred flag for a server.
	 */
	public void setPreferred(String serverId, boolean preferred) {

		// The id string is compared with each entry's server id, and the first match is used. Ids
		// not found are only logged.
		boolean serverFound = false;
		Enumeration entries = _serverEntries.elements();
		while (entries.hasMoreElements() && !serverFound) {
			ServerEntry entry = (ServerEntry) entries.nextElement();
			if (entry.getServerInfoRef().getServerId().equals(serverId)) {
				_serverListManager.setPreferred(CMAPV3_SERVICE_TYPE, entry, preferred);
				serverFound = true;
			}
		}
		if (!serverFound)
			System.out.println("PlaceManagerMod::setPreferred: Server not found, id = " +
							   serverId);
	}
	
	/**
	 * Sets the scope.
	 */
	public void setScope(String scope) {

		String oldScope = _serverListManager.getScopeList();
		// ScopeChangedEvt is posted only when the scope string actually changes.
		if (!oldScope.equals(scope)) {
			_serverListManager.setScopeList(scope);
			try {
				ScopeChangedEvt evt = new ScopeChangedEvt(this, oldScope, scope);
				_core.postModuleEvt(evt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the scope currently set.
	 */
	public String getScope() {
		return _serverListManager.getScopeList();
	}

	/**
	 * Returns the default list of scopes.
	 */
	public String getDefaultScope() {
		return _serverListManager.getDefaultScopeList();
	}

	/**
	 * Sets the direcotry places that this module should query for metadata.
	 */
	public void setDirPlacesInfoList(Vector directoryPlaces) {
	
		// Lists are compared element by element, so a reordered list counts as a change. Only a
		// change rewrites the DS list and triggers a full refresh.
		boolean useDoPOnInit = false;

		Vector oldDoPs = getDirPlacesInfoList();
		if (oldDoPs.size() == directoryPlaces.size()) {
			for (int i = 0; i < oldDoPs.size(); i++) {
				if (!directoryPlaces.get(i).equals(oldDoPs.get(i))) {
					 useDoPOnInit = true;
					 break;
				}
			}
		} else {
			useDoPOnInit = true;
		}

		if (useDoPOnInit) {
			StringBuffer buf = new StringBuffer();
			Enumeration doPs = directoryPlaces.elements();
			while (doPs.hasMoreElements()) {
				DirPlacesInfo doP = (DirPlacesInfo) doPs.nextElement();
				buf.append(doP.toString());
				if (doPs.hasMoreElements())
					buf.append(",");
			}
			_serverListManager.setDSList(buf.toString());
	
			refresh();
		}
	}

	/**
	 * Gets the vector of directory places that this module currently queries.
	 */
	public Vector getDirPlacesInfoList() {
	
		return getDirPlacesInfoList(_serverListManager.getDSList());
	}

	/** 
	 * Sets the directory places that are not enabled.
	 */
	public void setNonEnabledDirPlacesInfoList(Vector nonEnabledDirPlaces) {
		StringBuffer buf = new StringBuffer();
		Enumeration doPs = nonEnabledDirPlaces.elements();
		while (doPs.hasMoreElements()) {
			DirPlacesInfo doP = (DirPlacesInfo) doPs.nextElement();
			buf.append(doP.toString());
			if (doPs.hasMoreElements())
				buf.append(",");
		}
		_serverListManager.setNonEnabledDoPs(buf.toString());
	}

	/**
	 * Gets the list of nonEnabled DoPs.
	 */
	public Vector getNonEnabledDirPlacesInfoList() {
		return getDirPlacesInfoList(_serverListManager.getNonEnabledDoPs());
	}

	/**
	 * Gets the default vector of directory places. 
	 * Used for displaying default vals to user.
	 */
	public Vector getDefaultDirPlacesInfoList() {
	
		return getDirPlacesInfoList(_serverListManager.getDefaultDSList());
	}

	/**
	 * Parses a comma separated list of host[:port[:port]] entries
	 * into a vector of directory places.
	 */
	protected Vector getDirPlacesInfoList(String list) {
	
		// Entries are split on commas and spaces, then on ':'. "hostA" gives ports 4748 and 80,
		// and "hostA:5000" gives 5000 and 80. An explicit 0 is also replaced by the default. An
		// entry with a non-numeric port is printed and skipped, and the other entries are still
		// parsed.
		StringTokenizer tkn = new StringTokenizer(list, ", ");
		Vector result = new Vector(tkn.countTokens());
		while (tkn.hasMoreTokens()) {
			try {
				String nxtToken = tkn.nextToken();
				StringTokenizer ddToken = new StringTokenizer(nxtToken, ":");
				String hostName = ddToken.nextToken();
				int locationPort = 0;
				int udpPort = 0;
				if (ddToken.hasMoreTokens()) {
					locationPort = Integer.parseInt(ddToken.nextToken());
					if (ddToken.hasMoreTokens()) {
						udpPort = Integer.parseInt(ddToken.nextToken());
					}
				}

				if (locationPort == 0) {
					locationPort = DEFAULT_DIR_PLACES_PORT;
				}

				if (udpPort == 0) {
					udpPort = 80;	// default
				}

				result.add(new DirPlacesInfo(hostName, locationPort, udpPort));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Values are stored as strings under the settings keys. The listener is re-registered only if
	 * one of the two differs from the value currently in effect. Without settings, nothing is
	 * stored or registered.
	 */
	public void setTimerPeriods(long locationPeriod, long statusPeriod) {

		if (_cmapSettings != null) {
			boolean changed = false; 	// callbacks need to be reinstalled
			if (locationPeriod != getLocationPeriod()) {
				_cmapSettings.put(LOCATION_PERIOD_KEY, String.valueOf(locationPeriod));
				changed = true;
			}
			if (statusPeriod != getStatusPeriod()) {
				_cmapSettings.put(STATUS_PERIOD_KEY, String.valueOf(statusPeriod));
				changed = true;
			}
			if (changed) {
				registerForCallbacks(locationPeriod, statusPeriod);
			}
		}
	}

	/**
	 * The value is in milliseconds. A missing or negative setting gives the 30 minute default. An
	 * unparsable setting gives the default and prints a message. 0 is returned as is. Without
	 * settings, the default is used.
	 */
	public int getLocationPeriod() {

    if (_cmapSettings != null) {
	  		String locationPeriod = null;
				int locationPeriodInt = -1;
				try {
	   				locationPeriod = (String) _cmapSettings.get(LOCATION_PERIOD_KEY);
					if (locationPeriod != null)
						locationPeriodInt = Integer.parseInt(locationPeriod);
					if (locationPeriodInt < 0)
							locationPeriodInt = LOCATION_PERIOD;
					return locationPeriodInt;
					} catch (NumberFormatException ex) {
						System.out.println(locationPeriod + " is an invalid value for " +
					                     	 LOCATION_PERIOD_KEY);
						return LOCATION_PERIOD;
				} 
    } else {
  		return LOCATION_PERIOD;
   }
	}

	public boolean getSecureMode() {
		return _serverListManager.getSecureMode();
	}

	public void setSecureMode(boolean secureMode) {
		_serverListManager.setSecureMode(secureMode);
	}

	public boolean isOffline() {
		return _serverListManager.isOffline();
	}

	public void setOfflineMode(boolean setOffline) {
		_serverListManager.setOfflineMode(setOffline);
	}

	/**
	 * Same rules as getLocationPeriod(), with a 15 minute default.
	 */
	public int getStatusPeriod() {

    if (_cmapSettings != null) {
	  		String statusPeriod = null;
				int statusPeriodInt = -1;
				try {
	   				statusPeriod = (String) _cmapSettings.get(STATUS_PERIOD_KEY);
					if (statusPeriod != null)
						statusPeriodInt = Integer.parseInt(statusPeriod);
					if (statusPeriodInt < 0)
							statusPeriodInt = STATUS_PERIOD;
					return statusPeriodInt;
				} catch (NumberFormatException ex) {
					System.out.println(statusPeriod + " is an invalid value for " +
                              					   STATUS_PERIOD_KEY);
					return STATUS_PERIOD;
				} 
    } else {
  		return STATUS_PERIOD;
    }
	}

	/**
	 * Converts milliseconds to minutes.
	 */
	public static int millisToMinutes(int millis) {
		// Truncates toward zero: 90000 ms gives 1, and 59999 ms gives 0.
		return (int) ((millis / 1000.0f / 60.0f));
	}

	/**
	 * Converts minutes to milliseconds.
	 */
	public static int minutesToMillis(int minutes) {
		// The int result overflows above 35791 minutes, since 35792 * 60000 is more than
		// 2147483647.
		return minutes * 60 * 1000;
	}

	/**************************************************************************
	 * private methods
	 *************************************************************************/
	
	/**
	 * Removes a private server from the server list manager.
	 */
	private void removePrivServer(PlaceInfo placeInfo) {
	
		_serverListManager.removeServer(placeInfo.getServerInfo());
	}
	
	/**
	 * Adds a private server to the server list manager, keeping
	 * its preferred flag.
	 */
	private void addPrivServer(PlaceInfo placeInfo) {
	
		ServerInfo sinfo = placeInfo.getServerInfo();
		sinfo.setPreferred(placeInfo.isPreferred());
		_serverListManager.addServer(sinfo);
	}
	
	/**
	 * Should be done to ensure data is valid - more conditions
	 * need to be specified.
	 */
	private boolean checkIntegrity(ServerInfo serverInfo) {
		// Only the empty name is rejected. A null name passes this check.
		if ("".equals(serverInfo.getServerName())) {
			System.out.println("PlaceManagerMod::checkIntegrity: " + 
								serverInfo.getKey() + " has no name.");
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Posts a ServerFoundEvt.
	 */
	private void postServerFound(ServerInfo serverInfo) {
		
		ServerFoundEvt evt = new ServerFoundEvt(_thisModule, CMAPV3_SERVICE_TYPE, "", serverInfo);
		ServerId sid = new ServerId(serverInfo.getServerId());
		// A queue is created only on the first found event for an id. While that queue exists, a
		// repeated found event for the same id is dropped here.
		if (_eventQueues.get(sid) == null) {
			EventQueue queue = new EventQueue();
			_eventQueues.put(sid, queue);
			queue.queueEvent(evt, false);
		}
	}

	/**
	 * Posts a ServerRemovedEvt.
	 */
	private void postServerRemoved(ServerInfo serverInfo) {
		
		ServerRemovedEvt evt = new ServerRemovedEvt(_thisModule, CMAPV3_SERVICE_TYPE, "", serverInfo);
		ServerId sid = new ServerId(serverInfo.getServerId());
		// The queue is taken out of the map, so later update events for this id are ignored until
		// the place is found again. If no queue exists, the place was never reported, and nothing
		// is posted.
		EventQueue queue = (EventQueue) _eventQueues.remove(sid);
		if (queue != null) {
			queue.queueEvent(evt, true);
		}
	}

	/**
	 * Posts a ServerChangedEvt.
	 */
	private void postServerUpdated(ServerInfo oldServerInfo, ServerInfo newServerInfo) {
		
		ServerChangedEvt evt = new ServerChangedEvt(_thisModule, CMAPV3_SERVICE_TYPE, "", oldServerInfo, newServerInfo);
		ServerId sid = new ServerId(newServerInfo.getServerId());
		// Updates are only queued for ids that currently have a queue, that is, found and not yet
		// removed.
		EventQueue queue = (EventQueue) _eventQueues.get(sid);
		if (queue != null) {
			queue.queueEvent(evt, false);
		}
	}

	/**
	 * _entireServerList decides what reaches the core. A found event is posted only if the id is
	 * absent, a changed event only if present, and a removed event only if an entry was actually
	 * removed. Duplicates are therefore silent.
	 */
	private void postEvent(ModuleEvt evt) throws EvtHandlersFailedXcp {
		
		try {
			if (evt instanceof ServerFoundEvt) {
				ServerFoundEvt sfe = (ServerFoundEvt) evt;
				ServerId sid = new ServerId(sfe._serverInfo.getServerId());
				if (!_entireServerList.containsKey(sid)) {
					_entireServerList.put(sid, sfe._serverInfo, false);
					_core.postModuleEvt(sfe);
				}
			} else if (evt instanceof ServerChangedEvt) {
				ServerChangedEvt sce = (ServerChangedEvt) evt;
				ServerId sid = new ServerId(sce._newServerInfo.getServerId());
				if (_entireServerList.containsKey(sid)) {
					_entireServerList.put(sid, sce._newServerInfo, false);
					_core.postModuleEvt(sce);
				}
			} else if (evt instanceof ServerRemovedEvt) {
				ServerRemovedEvt srem = (ServerRemovedEvt) evt;
				ServerId sid = new ServerId(srem._serverInfo.getServerId());
				if (_entireServerList.remove(sid) != null) {
					_core.postModuleEvt(srem);
				}
			}
		} catch (InvalidParameterXcp xcp) {
			xcp.printStackTrace();
		}
	}

	/**
	 * Inner class that is used to handle events in order on
	 * a per place basis. 
	 */
	class EventQueue implements Runnable {

		private LinkedList _queue = new LinkedList();
		
		public EventQueue() { }

		/**
		 * Posts every queued event in FIFO order. Several pool submissions of the same queue may
		 * run; holding the _queue lock makes them take turns, and a run that finds the queue
		 * already drained just returns. A failing handler is printed and does not stop the
		 * remaining events.
		 */
		public void run() {
			
			synchronized (_queue) {
				while (!_queue.isEmpty()) {
					try {
						ModuleEvt evt = (ModuleEvt) _queue.removeFirst();
						postEvent(evt);
					} catch (EvtHandlersFailedXcp xcp) {
						Enumeration xcps = xcp.getXcps().elements();
						while (xcps.hasMoreElements()) {
							((Exception) xcps.nextElement()).printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Each call drains nothing itself: it appends the event and hands this runnable to the
		 * pool again. With clearPrevious true, pending events that have not been posted yet are
		 * dropped, so a removal replaces any found or changed event still waiting for the same
		 * place.
		 */
		public void queueEvent(ModuleEvt evt, boolean clearPrevious) {
			synchronized (_queue) {
				if (clearPrevious) {
					_queue.clear();
				}
				_queue.addLast(evt);
			}
			_threadPool.execute(this);
		}
	}
	
	private void initI18N() {
		
		if (_i18N == null) {
			_i18N = new I18N("nlk.placeManager.encodings.PlaceManagerMod");
		}
	}
	
	/**
	 * A null list gives an empty vector.
	 */
	private Vector stringListToVector(String strList) {

		Vector result = new Vector();
		if (strList != null) {
			StringTokenizer tkn = new StringTokenizer(strList, ", ");
	
			while (tkn.hasMoreTokens()) {
				result.add(tkn.nextToken());
			}
		}
		return result;
	}

	private String getVersionString() {
		Class thisClass = nlk.placeManager.PlaceManagerMod.class;
		ClassLoader loader = thisClass.getClassLoader();
		InputStream is = null;
		try {	
  			is = loader.getResourceAsStream("nlk/util/version.txt");
  			if (is != null) {
	  			BufferedReader ins = new BufferedReader(new InputStreamReader(is));
	  			// Only the first line of the resource is used, trimmed. If the resource is missing
	  			// or empty, the method returns "".
	  			String version = ins.readLine();
  				if (version != null) {
  					return version.trim();
  				}
  			}
		} catch (Exception ex) {
	  		System.out.println("Error getting version: " + ex.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return "";
	}
	
}
