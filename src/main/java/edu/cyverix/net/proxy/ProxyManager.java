/*
 * Keeps one shared set of per-protocol proxy configurations and fills them either from the system
 * proxy settings read through IEConfig or from keys in AppSettings. The constructor registers http
 * and https configs. init runs initProxy, setProxies, testProxies and initIsAliveTimer in that
 * order. initProxy resets every config, then either auto-detects or parses the stored address
 * string "type=host:port[:user:pass];..." through parseProxyConfig, parseProtocol and
 * parseAddress. A timer repeats testProxies each minute, and setAuto and setUseProxy rewrite the
 * settings before reloading.
 */
package edu.cyverix.net.proxy;

import edu.cyverix.net.IEConfig;
import edu.cyverix.utils.AppSettings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class ProxyManager {
	
	// PredefKey values
	public static final String PROXY_AUTO_DETECT = "proxy.auto";
	public static final String USE_PROXY_SERVER = "proxy.useProxy";
	public static final String PROXY_ADDRESS = "proxy.address";
	public static final String PROXY_DIRECT_HOSTS = "proxy.directHosts";
	
	private static final int IS_ALIVE_TIMER_DELAY = 60000; // 1 min
	
	/**
	 * Global on/off switch set from settings or auto-detection; parseAddress copies it into each
	 * config, so it must be set before the address string is parsed.
	 */
	protected boolean _useProxy = false;
	protected boolean _useSameAddressForAllProtocols = false;
	/**
	 * Hosts that bypass the proxy; parseAddress hands this array to every config it updates, so it
	 * is parsed before the address string.
	 */
	protected String[] _directHosts = new String[0];
	protected Timer _proxyIsAliveTimer;
	/**
	 * Protocol key to ProxyConfig; a lookup of an absent key such as "socks" returns null, and
	 * each caller here checks for null before use.
	 */
	protected Hashtable _proxies;
	protected AppSettings _settings;
	protected IEConfig _ieConfig;
	/**
	 * The single shared instance, created lazily by init or getSocketFactory under the class lock.
	 */
	private static ProxyManager _thisManager;
	
	
	/**
	 * Registers only http and https, reads no settings and starts no timer; getSocketFactory uses
	 * it when init has not been called.
	 */
	ProxyManager()
	{
		_proxies = new Hashtable();
		_proxies.put("http", new HttpProxyConfig());
		_proxies.put("https", new HttpsProxyConfig());
	}
	
	/**
	 * initProxy must fill the configs and _useProxy before testProxies checks liveness; the timer
	 * then repeats that check.
	 */
	ProxyManager(AppSettings settings)
	{
		this();
		_settings = settings;
		initProxy();
		setProxies();
		testProxies();
		initIsAliveTimer();
	}
	
	public static synchronized ProxyManager init(AppSettings settings)
	{
		if (_thisManager == null)
			_thisManager = new ProxyManager(settings);
		else {
			// A repeat call reuses the same instance and re-runs the full setup; initIsAliveTimer
			// cancels the previous timer, so a single timer keeps running.
			_thisManager._settings = settings;
			_thisManager.initProxy();
			_thisManager.setProxies();
			_thisManager.testProxies();
			_thisManager.initIsAliveTimer();
		}
	
		return _thisManager;
	}

	public static synchronized ProxySocketFactory getSocketFactory()
	{
		if (_thisManager == null)
			_thisManager = new ProxyManager();
		
		ProxyConfig socksProxy = _thisManager.getProxy("socks");
		
		// Without a "socks" entry a plain ProxySocketFactory is returned.
		if (socksProxy != null) {
			return ((SocksProxyConfig)socksProxy).getProxySocketFactory();
		} else {
			return new ProxySocketFactory();
		}
	}
	
	/**
	 * Only ever turns a proxy off; a proxy found alive is left as it is. It acts on this
	 * object's config for the type.
	 */
	private void setProxyIsAlive(String type, boolean isAlive)
	{
		if (type == null) throw new NullPointerException("type");
		
		// testProxies passes each config's getProxyType, so the lookup finds that config only when
		// the type equals its key in _proxies.
		ProxyConfig proxy = getProxy(type);
		
		if (proxy != null && !isAlive)
			proxy.setProxy(false);
	}
	
	/**
	 * Disables every registered config but leaves its address and direct hosts as they are.
	 */
	public void setNonProxy()
	{
		Enumeration proxies = _proxies.elements();
		
		while (proxies.hasMoreElements()) {
			((ProxyConfig)proxies.nextElement()).setProxy(false);
		}
	}
	
	public void setAuto()
	{
		if (_settings != null) {
			_settings.put(PROXY_AUTO_DETECT, "yes");			
			initProxy();
			setProxies();
		}
	}
	
	public boolean isAuto()
	{
		if (_settings != null) {
			String auto = (String)_settings.get(PROXY_AUTO_DETECT);
			// "true" or "yes" in any case means on; a missing key or any other value means off.
			if (auto != null && (auto.equalsIgnoreCase("true") || 
					auto.equalsIgnoreCase("yes")))
			{
				return true;
			}
		}
		
		return false;
	}

	public boolean useProxy()
	{
		if (_settings != null) {
			String use = (String)_settings.get(USE_PROXY_SERVER);
			if (use != null && (use.equalsIgnoreCase("true") || 
					use.equalsIgnoreCase("yes")))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void setUseProxy(boolean useProxy, String proxyAddress, String directHosts)
	{
		if (_settings != null) {
			// Storing "no" here makes initProxy take the settings path instead of auto-detection.
			_settings.put(PROXY_AUTO_DETECT, "no");
			_settings.put(USE_PROXY_SERVER, (useProxy ? "yes" : "no"));	
			_settings.put(PROXY_ADDRESS, proxyAddress);
			_settings.put(PROXY_DIRECT_HOSTS, directHosts);
			initProxy();
			setProxies();
		}		
	}
	
	public boolean isSameAddress()
	{
	    return _useSameAddressForAllProtocols;
	}
	
	public ProxyConfig getProxy(String type)
	{
	    return (ProxyConfig)_proxies.get(type);
	}
	
	public void checkAutoDetection()
		throws ProxyManagerException
	{
		// Only checks that IEConfig can be built; it throws ProxyManagerException if not and
		// changes no config.
		initIEConfig();
	}
	
	/**
	 * This will retrieve the Windows proxy configuration and set up this
	 * manager as those settings dictate.  If any problem is encountered
	 * in reading the proxy settings then all proxys will be set to not
	 * use a proxy.
	 */
	public void doAutoDetection()
	{
		try {
			initIEConfig();
			
			_useProxy = _ieConfig.proxyIsEnable();
		
			if (_useProxy) {
				_directHosts = _ieConfig.getDirectHosts();
				if (_ieConfig.isSameProxyForAllProtocols()) {
					_useSameAddressForAllProtocols = true;
					// In same-address mode host and port are joined as "host:port" and parsed with
					// type "all", so parseAddress applies them to every config with _useProxy
					// already true.
					parseAddress(_ieConfig.getProxyHost("") + ":" + _ieConfig.getProxyPort(""), "all");
				} else {
					_useSameAddressForAllProtocols = false;
					HttpProxyConfig httpProxy = (HttpProxyConfig)_proxies.get("http");
	
					if (httpProxy != null) {
						httpProxy.setProxyAddress(_ieConfig.getProxyHost(IEConfig.HTTP_PROTO),
								_ieConfig.getProxyPort(IEConfig.HTTP_PROTO));
						httpProxy.setDirectHosts(_directHosts);
						httpProxy.setProxy(true);
					}
					
					HttpsProxyConfig httpsProxy = (HttpsProxyConfig)_proxies.get("https");
					
					if (httpsProxy != null) {
						httpsProxy.setProxyAddress(_ieConfig.getProxyHost(IEConfig.HTTPS_PROTO),
								_ieConfig.getProxyPort(IEConfig.HTTPS_PROTO));
						httpsProxy.setDirectHosts(_directHosts);
						httpsProxy.setProxy(true);
					}
					
					SocksProxyConfig socksProxy = (SocksProxyConfig)_proxies.get("socks");
					
					if (socksProxy != null) {
						socksProxy.setProxyAddress(_ieConfig.getProxyHost(IEConfig.SOCKS_PROTO),
								_ieConfig.getProxyPort(IEConfig.SOCKS_PROTO));
						socksProxy.setDirectHosts(_directHosts);
						socksProxy.setProxy(true);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure, such as IEConfig failing to build, ends with setNonProxy below
			// disabling every config, including ones already set inside the try block.
			_useProxy = false;
		}
		
		if (_useProxy == false) {
			this.setNonProxy();
		}
	}
	
	/**
	 * This will parse the proxy settings from keys in a configuration
	 * file.
	 */
	public void initProxy()
	{
		// Without settings nothing is reset, so the configs keep their previous state.
		if (_settings == null) return;
		
		// Set all proxies to non-proxy by default so that we don't have to
		// check proxy for every protocol
		Enumeration proxies = _proxies.elements();
		
		while (proxies.hasMoreElements()) {
			ProxyConfig proxy = (ProxyConfig)proxies.nextElement();
			proxy.setProxy(false);
			// Resets to an empty host with port 0; this address stays if PROXY_ADDRESS is missing
			// or names no matching type.
			proxy.setProxyAddress("", 0);
		}
		
		if (isAuto())
			doAutoDetection();
		else {
			_useProxy = useProxy();
			String directHosts = (String)_settings.get(PROXY_DIRECT_HOSTS);
			
			// A missing key becomes an empty string, which parseDirectHosts turns into an empty
			// array.
			if (directHosts == null) directHosts = "";
				
			_directHosts = parseDirectHosts(directHosts);
			String proxyConfig = (String)_settings.get(PROXY_ADDRESS);
			
			if (proxyConfig != null)
				parseProxyConfig(proxyConfig);
			
			if (_useProxy == false) {
				this.setNonProxy();
			}
		}
	}
	
	public String getDirectHostsAsString()
	{
		StringBuffer temp = new StringBuffer();
		
		// Joins with ";" and no trailing separator, e.g. {"a","b"} gives "a;b", which
		// parseDirectHosts reads back.
		if (_directHosts.length == 0)
			return "";
		
		int i = 0;
		
		for(i=0;i<(_directHosts.length-1);i++) {
			temp.append(_directHosts[i]);
			temp.append(";");
		}
		
		temp.append(_directHosts[i]);
		
		return temp.toString();
	}
	
	protected String getProxyConfig()
	{
	    if (_useSameAddressForAllProtocols) {
	        // Returns the raw stored address with an "all=" prefix, e.g. "all=proxy:8080".
	        return "all=" + (String)_settings.get(PROXY_ADDRESS);
	    } else {
	        StringBuffer proxyConf = new StringBuffer();
	        
	        if (getProxy("http") != null && getProxy("http").getProxyAddress() != null)
				proxyConf.append(getProtocol("http") + ";");
	        
	        if (getProxy("https") != null && getProxy("https").getProxyAddress() != null)
	            proxyConf.append(getProtocol("https") + ";");
	        
	        if (getProxy("socks") != null && getProxy("socks").getProxyAddress() != null)
	            proxyConf.append(getProtocol("socks") + ";");
	        
	        // Every entry was appended with ";" so the last one is trimmed, e.g. "x=h:80;y=h:443;"
	        // becomes "x=h:80;y=h:443".
	        String conf = proxyConf.toString();
	        
	        // Check if trailing semicolon needs to be removed
	        if (conf.length() > 0)
	            conf = (conf.endsWith(";") ? conf.substring(0, conf.length() - 1) : conf);
	        
	        return conf;
	    }
	}
	
	private String getProtocol(String type)
	{
	    ProxyConfig proxy = getProxy(type);
	    
	    if (proxy == null) return null;
	    
	    // Builds "type=host:port" and appends ":user:pass" only when both credentials are set, the
	    // layout parseAddress reads.
	    String conf = proxy.getProxyType() + "=" + proxy.getProxyAddress().getHostName() +
			":" + proxy.getProxyAddress().getPort();
	    String username = proxy.getUsername();
	    String password = proxy.getPassword();
	    
	    if (username != null && password != null)
	        conf += ":" + username + ":" + password;
	    
	    return conf;
	}
	
	protected void setProxies()
	{
		if (_useProxy) {
		}
	}
	
	protected void initIsAliveTimer()
	{
		// The task runs testProxies on the Timer's own thread.
		TimerTask isAliveTask = new TimerTask() {
			public void run()
			{
				testProxies();
			}
		};
		
		if (_proxyIsAliveTimer != null)
			_proxyIsAliveTimer.cancel();
		_proxyIsAliveTimer = new Timer();
		// The first check runs at once with a delay of 0, then repeats every IS_ALIVE_TIMER_DELAY
		// milliseconds.
		_proxyIsAliveTimer.scheduleAtFixedRate(isAliveTask, 0, IS_ALIVE_TIMER_DELAY);
	}
	
	protected void testProxies()
	{
		// With proxies switched off overall, no liveness checks are made.
		if (_useProxy) {
			Enumeration proxies = _proxies.elements();
			
			while (proxies.hasMoreElements()) {
				ProxyConfig proxy = (ProxyConfig)proxies.nextElement();
				setProxyIsAlive(proxy.getProxyType(), proxy.isAlive());
			}
		}
	}
	
	protected void parseProxyConfig(String proxyConfig)
	{
		StringTokenizer temp = new StringTokenizer(proxyConfig, ";");
		
		// An empty string, or one holding only semicolons, yields no tokens and disables proxies.
		if (temp.countTokens() == 0)
			_useProxy = false;
		else {
			while (temp.hasMoreTokens())
				parseProtocol(temp.nextToken());
		}
	}
	
	protected void parseProtocol(String protoConfig)
	{
		StringTokenizer temp = new StringTokenizer(protoConfig.trim(), "=");
		
		// If there isn't exactly two parts then it isn't going to work
		// so don't even bother
		if (temp.countTokens() == 2) {
			String proxyType = temp.nextToken();
			
			parseAddress(temp.nextToken(), proxyType);
		}
	}
	
	protected void parseAddress(String addressInfo, String type)
	{
		String hostname = "";
		int port = 0;
		String username = null;
		String password = null;
		
		// For example "proxy:3128:u:p" gives host proxy, port 3128, user u and password p; "proxy"
		// alone keeps port 0 and null credentials.
		StringTokenizer temp = new StringTokenizer(addressInfo.trim(), ":");
		
		if (temp.hasMoreTokens()) {
			hostname = temp.nextToken();
			
			if (temp.hasMoreTokens()) {
				// A non-numeric port throws NumberFormatException out of this method.
				port = Integer.parseInt(temp.nextToken());
				
				if (temp.hasMoreTokens()) {
					username = temp.nextToken();
					
					if (temp.hasMoreTokens()) {
						password = temp.nextToken();
					}
				}
			}
		}
		
		if (type != null) type = type.toLowerCase();
		
		// Matching ignores case; "all" turns on same-address mode and any other type turns it off.
		if (type.equalsIgnoreCase("all"))
		    _useSameAddressForAllProtocols = true;
		else
		    _useSameAddressForAllProtocols = false;
		
		Enumeration proxies = _proxies.elements();
		
		// If we are sending the proxy address for all protocols then
		// update all proxies.  Otherwise just update the type specific
		// proxy.
		while (proxies.hasMoreElements()) {
		    ProxyConfig proxy = (ProxyConfig)proxies.nextElement();
		    
		    // Each matching config gets the address, the current _directHosts, the credentials and
		    // the global enable state.
		    if (_useSameAddressForAllProtocols || proxy.getProxyType().equalsIgnoreCase(type)) {
				proxy.setProxyAddress(hostname, port);
				proxy.setDirectHosts(_directHosts);
				proxy.setUsername(username);
				proxy.setPassword(password);
				proxy.setProxy(_useProxy);
		    }
		}
	}
	
	protected String[] parseDirectHosts(String directHosts)
	{
		if (directHosts != null) {
		    // Both ";" and "," separate hosts and empty tokens are skipped, so "a;,b" gives
		    // {"a","b"}.
		    StringTokenizer temp = new StringTokenizer(directHosts, ";,");
			String[] dHosts = new String[temp.countTokens()];
			
			for(int i=0;i<dHosts.length && temp.hasMoreTokens();i++) {
				dHosts[i] = temp.nextToken();
			}
			
			return dHosts;
		} else {
			return new String[0];
		}
	}
	
	private void initIEConfig()
		throws ProxyManagerException
	{
		// The IEConfig is built once and then reused on later calls.
		if (_ieConfig == null) {
            try {
    			_ieConfig = new IEConfig();
            } catch (Exception e) {
                throw new ProxyManagerException("Cannot read IE proxy settings.", e);
            }
		}
	}
}
