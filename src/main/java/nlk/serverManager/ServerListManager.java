package nlk.serverManager;

import edu.cyverix.net.HostConnectionInfo;
import edu.cyverix.utils.AppSettings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.cmapSrvLoc.ServerLocationManager;

/**
 * Keeps the lists of servers, by service type: the places the user adds (kept in the settings)
 * and those found in the directories of places of the settings (see ServerLocationManager).
 * Listeners of a type hear of the servers found, changed and gone; for each listener the
 * directories are asked again every location period, and every server is pinged every status
 * period (CmapPingClient), its status going up or down.
 * <P>
 * Settings: the directories (nlk.placeManager.dsList, "host:port:webport" separated by commas;
 * nlk.placeManager.nonEnabledDoPs those switched off), the user's scopes
 * (nlk.placeManager.scope, "public" by default; a place found in a directory is listed only if
 * one of its scopes is the user's), nlk.placeManager.secureMode, nlk.placeManager.offline, the
 * places the user added (nlk.placeManager.privatePlaces) and the ids of the preferred ones
 * (nlk.placeManager.preferred).
 */
public class ServerListManager
{
	public static final String DS_LIST_KEY = "nlk.placeManager.dsList";
	public static final String NON_ENABLED_DOPS_KEY = "nlk.placeManager.nonEnabledDoPs";
	public static final String SCOPE_KEY = "nlk.placeManager.scope";
	public static final String SECURE_MODE_KEY = "nlk.placeManager.secureMode";
	public static final String OFFLINE_KEY = "nlk.placeManager.offline";
	public static final String PRIVATE_PLACES_KEY = "nlk.placeManager.privatePlaces";
	public static final String PREFERRED_KEY = "nlk.placeManager.preferred";

	public static final String DEFAULT_SCOPE_LIST = "public";

	/** Milliseconds to wait for a ping. */
	public static final int PING_TIMEOUT = 5000;

	private static ServerListManager _instance;

	/** The settings, or, without settings (on a server), a table of the values. */
	private AppSettings _settings;
	private Hashtable _values = new Hashtable();

	/** Service type to a Hashtable of server key to ServerEntry. */
	private Hashtable _entries = new Hashtable();

	/** Service type to a Vector of ServerListener. */
	private Hashtable _listeners = new Hashtable();

	/** Listener or service type to its Vector of TimerTasks. */
	private Hashtable _tasks = new Hashtable();

	private Timer _timer = new Timer("ServerListManager", true);
	private String _agentInfo = "";

	private ServerListManager(AppSettings settings)
	{
		_settings = settings;
	}

	/**
	 * Sets up the manager on the settings of the client.
	 */
	public static synchronized void init1(AppSettings settings)
	{
		_instance = new ServerListManager(settings);
	}

	/**
	 * Adds the places the user added before; they are checked in the background.
	 */
	public static void init2()
	{
		final ServerListManager slm = getInstance();
		Thread t = new Thread("ServerListManager.init2")
			{
				public void run()
				{
					StringTokenizer st = new StringTokenizer(slm.getSetting(PRIVATE_PLACES_KEY, ""),
						",");

					while (st.hasMoreTokens())
						slm.addStoredPlace(st.nextToken());
				}
			};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The manager; without init1 (on a server) one without settings.
	 */
	public static synchronized ServerListManager getInstance()
	{
		if (_instance == null)
			_instance = new ServerListManager(null);

		return _instance;
	}

	/**
	 * The developer build lets the user edit the scopes.
	 */
	public static boolean isPublicVersion()
	{
		return false;
	}

	/**
	 * What the client says of itself to the directories.
	 */
	public void setAgentInfo(String agentInfo)
	{
		_agentInfo = agentInfo;
	}

	//
	// listeners
	//

	/**
	 * Adds a listener of a type (or sets its periods again): it hears of the servers known now,
	 * and from then on of the servers found, changed and gone.
	 */
	public void addServerListener(String serviceType, ServerListener listener,
									long locationPeriod, long statusPeriod)
	{
		synchronized (_listeners)
		{
			Vector listeners = (Vector) _listeners.get(serviceType);

			if (listeners == null)
				_listeners.put(serviceType, listeners = new Vector());

			if (!listeners.contains(listener))
				listeners.add(listener);
		}

		for (Enumeration e = getCachedListOfServerEntries(serviceType); e.hasMoreElements(); )
			listener.handleServerEvent(new ServerEvent(ServerEvent.NEW,
				(ServerEntry) e.nextElement(), null));

		schedule(listener, serviceType, locationPeriod, statusPeriod);
	}

	/**
	 * Keeps the list of a type up to date without a listener (an index server's list).
	 */
	public void cacheList(String serviceType, long locationPeriod, long statusPeriod)
	{
		schedule(serviceType, serviceType, locationPeriod, statusPeriod);
	}

	private void schedule(Object owner, final String serviceType, long locationPeriod,
							long statusPeriod)
	{
		synchronized (_tasks)
		{
			Vector old = (Vector) _tasks.remove(owner);

			for (int i = 0; old != null && i < old.size(); i++)
				((TimerTask) old.get(i)).cancel();

			TimerTask location = new TimerTask()
				{
					public void run()
					{
						refreshLocations(serviceType);
					}
				};
			TimerTask status = new TimerTask()
				{
					public void run()
					{
						refreshStatus(serviceType);
					}
				};
			Vector tasks = new Vector();
			tasks.add(location);
			tasks.add(status);
			_tasks.put(owner, tasks);
			_timer.schedule(location, 0, Math.max(locationPeriod, 1000));
			_timer.schedule(status, Math.max(statusPeriod, 1000), Math.max(statusPeriod, 1000));
		}
	}

	private void fire(String serviceType, ServerEvent evt)
	{
		Vector listeners = (Vector) _listeners.get(serviceType);

		for (int i = 0; listeners != null && i < listeners.size(); i++)
		{
			try
			{
				((ServerListener) listeners.get(i)).handleServerEvent(evt);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	//
	// the lists
	//

	/**
	 * The servers of a type, or of every type for null: an Enumeration of ServerEntry.
	 */
	public Enumeration getCachedListOfServerEntries(String serviceType)
	{
		Vector result = new Vector();

		synchronized (_entries)
		{
			for (Enumeration e = _entries.keys(); e.hasMoreElements(); )
			{
				Object type = e.nextElement();

				if (serviceType == null || serviceType.equals(type))
					result.addAll(((Hashtable) _entries.get(type)).values());
			}
		}

		return result.elements();
	}

	private Hashtable getEntries(String serviceType)
	{
		synchronized (_entries)
		{
			Hashtable entries = (Hashtable) _entries.get(serviceType);

			if (entries == null)
				_entries.put(serviceType, entries = new Hashtable());

			return entries;
		}
	}

	/**
	 * Puts an entry in place of the one under its key and tells the listeners.
	 */
	private void putEntry(ServerEntry entry)
	{
		ServerInfo si = entry.getServerInfoRef();
		si.setPreferred(isPreferredId(si.getServerId()));
		ServerEntry old = (ServerEntry) getEntries(si.getServiceType()).put(si.getKey(), entry);
		fire(si.getServiceType(), new ServerEvent(old == null ? ServerEvent.NEW
			: ServerEvent.UPDATED, entry, old));
	}

	private void removeEntry(String serviceType, String key)
	{
		ServerEntry old = (ServerEntry) getEntries(serviceType).remove(key);

		if (old != null)
			fire(serviceType, new ServerEvent(ServerEvent.REMOVED, old, null));
	}

	/**
	 * Adds a place the user gives; it is kept in the settings.
	 */
	public void addServer(ServerInfo serverInfo)
	{
		String place = serverInfo.getHostName() + ':' + serverInfo.getPortNumber() + ':'
			+ serverInfo.getWebserverPortNumber();
		Vector places = getList(PRIVATE_PLACES_KEY);

		if (!places.contains(place))
		{
			places.add(place);
			putList(PRIVATE_PLACES_KEY, places);
		}

		if (serverInfo.isPreferred())
			setPreferredId(serverInfo.getServerId(), true);

		putEntry(new ServerEntry(serverInfo, new SourceInfo(true, null)));
	}

	/**
	 * Removes a place the user added.
	 */
	public void removeServer(ServerInfo serverInfo)
	{
		Vector places = getList(PRIVATE_PLACES_KEY);
		places.remove(serverInfo.getHostName() + ':' + serverInfo.getPortNumber() + ':'
			+ serverInfo.getWebserverPortNumber());
		putList(PRIVATE_PLACES_KEY, places);
		setPreferredId(serverInfo.getServerId(), false);
		removeEntry(serverInfo.getServiceType(), serverInfo.getKey());
	}

	/**
	 * A place of the settings, "host:port:webport", as the server describes itself, or down.
	 */
	private void addStoredPlace(String place)
	{
		StringTokenizer t = new StringTokenizer(place, ":");
		String host = t.nextToken();
		int port = Integer.parseInt(t.nextToken());
		ServerInfo stored = new ServerInfo(host, host, host, host, port, place, null, "cmapV3");
		stored.setWebserverPortNumber(t.hasMoreTokens() ? Integer.parseInt(t.nextToken()) : 80);
		ServerInfo checked = ServerValidator.checkServer(stored, "normal");

		if (checked == null)
		{
			checked = stored;
			checked.setStatus(ServerInfo.STATUS_DOWN);
		}

		if (getEntries("cmapV3").get(checked.getKey()) == null)
			putEntry(new ServerEntry(checked, new SourceInfo(true, null)));
	}

	/**
	 * Marks a server as preferred (My Places) or not; kept in the settings.
	 */
	public void setPreferred(String serviceType, ServerEntry entry, boolean preferred)
	{
		setPreferredId(entry.getServerInfoRef().getServerId(), preferred);
		ServerInfo si = (ServerInfo) entry.getServerInfoRef().clone();
		putEntry(new ServerEntry(si, entry.getSourceInfoRef()));
	}

	private boolean isPreferredId(String serverId)
	{
		return serverId != null && getList(PREFERRED_KEY).contains(serverId);
	}

	private void setPreferredId(String serverId, boolean preferred)
	{
		if (serverId == null)
			return;

		Vector ids = getList(PREFERRED_KEY);
		ids.remove(serverId);

		if (preferred)
			ids.add(serverId);

		putList(PREFERRED_KEY, ids);
	}

	/**
	 * Asks the directories again now; the status of the servers too if status is true.
	 */
	public void refreshAll(boolean location, boolean status)
	{
		Vector types = new Vector(_listeners.keySet());

		for (int i = 0; i < types.size(); i++)
		{
			if (location)
				refreshLocations((String) types.get(i));

			if (status)
				refreshStatus((String) types.get(i));
		}
	}

	/**
	 * Lists the servers of a type that the enabled directories list in one of the user's
	 * scopes; those found before and no longer listed go.
	 */
	public synchronized void refreshLocations(String serviceType)
	{
		if (isOffline())
			return;

		Vector userScopes = split(getScopeList());
		Hashtable found = new Hashtable();
		StringTokenizer dirs = new StringTokenizer(getDSList(), ", ");

		while (dirs.hasMoreTokens())
		{
			String directory = dirs.nextToken();
			StringTokenizer t = new StringTokenizer(directory, ":");

			try
			{
				String host = t.nextToken();
				int port = t.hasMoreTokens() ? Integer.parseInt(t.nextToken())
					: ServerLocationManager.DEFAULT_DIRECTORY_PORT;
				Vector servers = ServerLocationManager.findServers(host, port, serviceType);

				for (int i = 0; i < servers.size(); i++)
				{
					ServerInfo si = (ServerInfo) servers.get(i);
					Vector scopes = split((String) si.getAttributes().get("scope"));
					scopes.retainAll(userScopes);

					if (!scopes.isEmpty() && !found.containsKey(si.getKey()))
						found.put(si.getKey(), new ServerEntry(si, new SourceInfo(false, directory)));
				}
			}
			catch (Exception e)
			{
				System.out.println("ServerListManager: directory " + directory + ": " + e);
			}
		}

		Hashtable entries = getEntries(serviceType);

		for (Enumeration e = new Vector(entries.values()).elements(); e.hasMoreElements(); )
		{
			ServerEntry entry = (ServerEntry) e.nextElement();
			String key = entry.getServerInfoRef().getKey();

			if (!entry.getSourceInfoRef().isFoundViaUserAdded() && !found.containsKey(key))
				removeEntry(serviceType, key);
		}

		for (Enumeration e = found.elements(); e.hasMoreElements(); )
		{
			ServerEntry entry = (ServerEntry) e.nextElement();
			ServerEntry old = (ServerEntry) entries.get(entry.getServerInfoRef().getKey());

			if (old == null)
			{
				entry.getServerInfoRef().setStatus(checkStatus(entry.getServerInfoRef()));
				putEntry(entry);
			}
			else if (!old.getSourceInfoRef().isFoundViaUserAdded()
				&& !ServerLocationManager.toService(old.getServerInfoRef()).equals(
					ServerLocationManager.toService(entry.getServerInfoRef())))
			{
				entry.getServerInfoRef().setStatus(old.getServerInfoRef().getStatus());
				putEntry(entry);
			}
		}
	}

	/**
	 * Pings every server of a type; those whose status changes are updated.
	 */
	public void refreshStatus(String serviceType)
	{
		if (isOffline())
			return;

		for (Enumeration e = getCachedListOfServerEntries(serviceType); e.hasMoreElements(); )
		{
			ServerEntry entry = (ServerEntry) e.nextElement();
			ServerInfo si = entry.getServerInfoRef();
			String status = checkStatus(si);

			if (!status.equals(si.getStatus()))
			{
				ServerInfo changed = (ServerInfo) si.clone();
				changed.setStatus(status);
				putEntry(new ServerEntry(changed, entry.getSourceInfoRef()));
			}
		}
	}

	/**
	 * Pings a server: up or down.
	 */
	public String checkStatus(ServerInfo serverInfo)
	{
		Object answer = CmapPingClient.sendPing(serverInfo.getServiceType(),
			new HostConnectionInfo(serverInfo.getIPAddress(), serverInfo.getPortNumber(),
				serverInfo.getWebserverPortNumber()), PING_TIMEOUT);

		return CmapPingClient.PING_ACK.equals(answer) ? ServerInfo.STATUS_UP
			: ServerInfo.STATUS_DOWN;
	}

	/**
	 * Keeps nothing more than the settings do: the places added and the preferred ones.
	 */
	public void saveCache()
	{
	}

	//
	// settings
	//

	public String getDSList()
	{
		return getSetting(DS_LIST_KEY, getDefaultDSList());
	}

	public void setDSList(String dsList)
	{
		putSetting(DS_LIST_KEY, dsList);
	}

	/**
	 * No directory to begin with: the user adds them.
	 */
	public String getDefaultDSList()
	{
		return "";
	}

	public String getNonEnabledDoPs()
	{
		return getSetting(NON_ENABLED_DOPS_KEY, "");
	}

	public void setNonEnabledDoPs(String nonEnabledDoPs)
	{
		putSetting(NON_ENABLED_DOPS_KEY, nonEnabledDoPs);
	}

	public String getScopeList()
	{
		return getSetting(SCOPE_KEY, getDefaultScopeList());
	}

	public void setScopeList(String scopeList)
	{
		putSetting(SCOPE_KEY, scopeList);
	}

	public String getDefaultScopeList()
	{
		return DEFAULT_SCOPE_LIST;
	}

	public boolean getSecureMode()
	{
		return "true".equals(getSetting(SECURE_MODE_KEY, "false"));
	}

	public void setSecureMode(boolean secureMode)
	{
		putSetting(SECURE_MODE_KEY, String.valueOf(secureMode));
	}

	public boolean isOffline()
	{
		return "true".equals(getSetting(OFFLINE_KEY, "false"));
	}

	public void setOfflineMode(boolean offline)
	{
		putSetting(OFFLINE_KEY, String.valueOf(offline));
	}

	private String getSetting(String key, String defaultValue)
	{
		Object value = _settings != null ? _settings.get(key) : _values.get(key);

		return value != null ? value.toString() : defaultValue;
	}

	private void putSetting(String key, String value)
	{
		if (_settings != null)
			_settings.put(key, value);
		else
			_values.put(key, value);
	}

	private Vector getList(String key)
	{
		return split(getSetting(key, ""));
	}

	private void putList(String key, Vector list)
	{
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < list.size(); i++)
			sb.append(i > 0 ? "," : "").append(list.get(i));

		putSetting(key, sb.toString());
	}

	/**
	 * The words of a list separated by commas or blanks.
	 */
	private static Vector split(String list)
	{
		Vector words = new Vector();
		StringTokenizer t = new StringTokenizer(list != null ? list : "", ", ");

		while (t.hasMoreTokens())
			words.add(t.nextToken());

		return words;
	}
}
