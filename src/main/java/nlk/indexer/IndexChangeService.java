/*
 * Keeps a local search index in step with resource changes on this server and answers queries,
 * rule requests and admin commands against it. Requests enter through requestToService, which
 * routes admin GUI requests, service-request events and function-name hashtables to
 * handleServiceRequestEvt or handleHashtable, while raw sockets go to handleRequest.
 * IndexChangedListener turns resource events into ResDelAndAdd or ResDel jobs. These run on the
 * shared thread pool once reindexing has finished, and until then wait in _pendingJobs for
 * reindexingComplete to release them. On remote servers, indexerFinished and rootDirectoryChanged
 * start an IndexServerFeed on a Timer, and setIndexChanged marks it for resending. initService
 * must run before any rule or listener work, because it creates _ruleSet and _icl.
 */
package nlk.indexer;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;

import java.io.File;
import java.io.Serializable;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.IndexServer.IndexServerFeed;
import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.exception.CMapServerXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resio.ResourceTable;
import nlk.resio.ServiceRequest;
import nlk.serverManager.ServerListManager;
import nlk.util.UserInfo;

import org.apache.lucene.index.Term;

import us.quadenia.admintool.common.AdminServiceRequest;
import us.quadenia.admintool.util.AdminUtil;

public class IndexChangeService extends Service
{

	public static final String SERVICE_GUI_JAR_FILE = "icsgui.jar";

	/**
	 * Set by indexerFinished to the sendtoindexserver.timeout setting converted from minutes to
	 * milliseconds, so a setting of 15 is held as 900000.
	 */
	private int _timeout;
	/**
	 * Raw sendtoindexserver setting read by indexerFinished; null counts the same as "true".
	 */
	private String _send;
	/**
	 * Set by handleResetIndex and cleared by indexerFinished, so a second reset request that
	 * arrives before indexing ends does nothing.
	 */
	private boolean _resettingIndexInProgress = false;


        /**
         * Path of the serialized rule file, chosen in initService according to whether the server
         * is remote.
         */
        private String _rulefile = "";
        /**
         * The one listener made in initService; it is registered with PrivServer, and on
         * non-remote servers also with IndexerMod, then handed to CheckConsistency and replayed by
         * reindexFolderResources.
         */
        private IndexChangedListener _icl;

        /**
         * 120000 ms, used both as the socket read timeout in handleRequest and as the delay before
         * the first feed run.
         */
        private static final long TWO_MINUTES = 2*60*1000;
  	private static final long TEN_MINUTES = 10*60*1000;



	
	/**
	 * Tunes the patron's socket and hands it to a new ThreadedQuery thread numbered by spawnCount,
	 * which is read and then incremented, so the first query thread gets 0. A null patron throws
	 * before anything happens; a failure to set socket options is only logged and the thread still
	 * starts.
	 */
	public void handleRequest(CommHelper patron, boolean local){
	   System.out.println("IndexServerService::handleRequest local is " + local);
           if (patron == null) {
            throw new NullPointerException("commHelper");
           }
          try {
                // Disabling Nagle batching and setting a 120000 ms read timeout bounds how long a
                // query thread can block on a silent client.
                patron.getSocket().setTcpNoDelay(true);
		patron.getSocket().setSoTimeout((int)TWO_MINUTES);
		}
		catch (SocketException sx) {
                System.out.println("IndexServerService :: Exception while setting socket's TCP No Delay property.");
	        sx.printStackTrace();
		}
           (new ThreadedQuery(patron.getSocket(), spawnCount++)).start();
	}
	
	/**
	 * Returns null; no attributes are advertised.
	 */
	public Hashtable getAttributes(){
	   return null;
	}
		
	/**
	 * Returns null rather than a type string.
	 */
	public String getServiceType(){
	   return null;
	}

        /**
         * Set by each listener change handler whenever it queues or defers a job;
         * reindexingComplete submits the deferred jobs only when this is true.
         */
        protected boolean _changedOnDisk = false;

        protected PrivServer _privServer;
	/**
	 * Static, so all instances share it. It stays false until indexerFinished, and while false the
	 * listener parks jobs in _pendingJobs instead of the pool.
	 */
	private static boolean _reindexingFinished = false;
	/**
	 * Incremented by ResAdd, ResDelAndAdd and ResDel once a job gets past its server check and
	 * resource lookup.
	 */
	private int _numChanges = 0;
	/**
	 * Copied from PrivServer.isRemote in initService; it decides the rule file name, whether a
	 * feed is started, and whether ACL changes are acted on.
	 */
	private boolean _isRemote;


	/* Stuff to handle sending new index to index server */
    	private IndexServerFeed _isf = null;
        /**
         * Runs _isf at a fixed rate; created in indexerFinished or rootDirectoryChanged.
         */
        private Timer _isfTimer = null;

    	/**
    	 * Most recently constructed instance, returned by getIndexChangeService.
    	 */
    	private static IndexChangeService _thisClass = null;
	
	//. Thread pool that runs the index jobs of this service.
    	protected static ThreadPool _pool = null;

	//.  Store up changes to CMAP until indexing is finished.
	//.  That way, we can make sure that any changes that happened
	//.  while we were reindexing get done to the index.
	private Vector _pendingJobs = new Vector();

    	private Vector _notInIndex = new Vector();  // <ResourceInfo>
    	private int _totalResources = 0;
	/**
	 * Sequence number handed to each ThreadedQuery; handleRequest increments it once per call.
	 */
	private int spawnCount = 0;

	//.  --------------------------
	//.	constants
	//.  --------------------------
        public static final String SERVICE_NAME = "IndexChangeService";

    	//.  handleHashtable Service functions
        public static final String ICS_RESET = "resetIndex";
        /**
         * Values of the "function.name" entry that handleHashtable dispatches on; the NS_ names
         * below select the rule functions.
         */
        public static final String ICS_VERIFY = "verifyIndex";
        public static final String ICS_DUMPTABLE = "dumpTable";
        public static final String ICS_DUMPINDEX = "dumpIndex";
        public static final String ICS_STATS = "showStats";
        public static final String ICS_SEND = "sendIndex";
	public static final String ICS_SHOWIS = "showIS";
	public static final String ICS_RESETIS = "resetIS";
        public static final String ICS_QUERY = "query";
        
	/**
	 * Created by initService from _rulefile. Until then it is null, so rule functions called
	 * earlier throw NullPointerException, except handleGetNotifications, which returns null.
	 */
	private RuleSet _ruleSet = null;

        public static final String NS_ADDRULE = "addrule";
        public static final String NS_REMOVERULE = "removerule";
        public static final String NS_SHOWRULES = "showrules";
        public static final String NS_CLEARRULES = "clearrules";
        public static final String NS_GETNOTIFICATIONS = "getnotifications";
        public static final String NS_HANDLECONDITION = "handlecondition";

	/**
	 * Gates rule application in IndexChangedListener.handleCondition; indexerFinished sets it to
	 * false.
	 */
	private boolean _notificationsEnabled;

        /**
         * Resource table handed over by reindexingComplete; checkResourceTable does nothing while
         * it is null.
         */
        private ResourceTable _resTable = null;

	/* Timeouts for getting server locations and changing server states */

	public static final int SERVER_LOCATION_PERIOD = 5 * 60 * 1000; // every 5 minutes
	/**
	 * Both periods are in milliseconds, 240000 here and 300000 for the location period;
	 * initService passes them to ServerListManager when it registers for "indexer" servers.
	 */
	public static final int SERVER_STATUS_PERIOD = 4 * 60 * 1000; // every 4 minutes

   /**
    * Each construction replaces the static singleton and the static pool, so jobs from any
    * instance run on the pool made by the latest constructor call. That pool runs between 2 and 5
    * threads named IndexChange.
    */
   public IndexChangeService() {
      System.out.println("IndexChangeService Constructor");      
      _thisClass = this;
      //.  initialize thread pool for rest of service
      Properties config = new Properties();
          config.setProperty("maxThreads", "5");
          config.setProperty("minThreads", "2");
          config.setProperty("name", "IndexChange");
      _pool = new ThreadPoolImpl(config);
   }
   
   /**
    * Returns the most recently constructed instance, or null if none has been built.
    */
   public static IndexChangeService getIndexChangeService() {
      return _thisClass;
   }
   
   /**
    * Dispatches on the "function.name" entry and takes each handler's arguments from other keys,
    * such as "isdate" for sendIndex or "rule" for addrule. A missing name throws
    * NullPointerException. An unknown name, or any ResioXcp a handler throws, is returned as the
    * result rather than thrown; other runtime exceptions, such as a ClassCastException from a
    * wrongly typed parameter, propagate to the caller.
    */
   public Serializable handleHashtable(java.util.Hashtable params, boolean local){
		String fName = "IndexChangeService::handleHashtable: ";
            	ResioXcp rx = null;
		String function = (String)params.get("function.name");
		if(function == null){
			//. throw a null pointer exception
			throw new NullPointerException("serviceFunction");
		}
		System.out.println(fName + ": function == " + function);
		try {
                if(function.equals(ICS_VERIFY))
                    {
		        return handleVerifyIndex();
		    }
                else if(function.equals(ICS_RESET))
		    {
                        return handleResetIndex();
		    }
		else if(function.equals(ICS_DUMPTABLE)) 
		    {
			
                        return handleDumpTable();
		    } 
		else if(function.equals(ICS_DUMPINDEX)) 
		    {
			return handleDumpIndex();

		    } 
		else if(function.equals(ICS_STATS)) 
		    {			
			return handleShowStats();

		    } 
		else if(function.equals(ICS_SEND)) 
		    {
			return handleSendIndex((java.util.Date)params.get("isdate"));			
		    }
		else if(function.equals(ICS_SHOWIS)) 
		    {
			return handleShowIS();			
		    }
		else if(function.equals(ICS_RESETIS)) 
		    {
			return handleResetIS();			
		    }
		else if(function.equals(ICS_QUERY)) 
		    {
			return query(params);			
		    }
		else if (function.equals(NS_ADDRULE)) {
			return handleAddRule((Rule) params.get("rule"));
		}
		else if (function.equals(NS_REMOVERULE)) {
			return handleRemoveRule((Rule) params.get("rule"));
		}
		else if (function.equals(NS_HANDLECONDITION)) {
			return handleRemoteConditions(
				(String) params.get("condition"),
				(ObjectId) params.get("rid"),
				(ObjectId) params.get("pid"),
				(RuleJustification) params.get("rj"));
		}
		else if (function.equals(NS_GETNOTIFICATIONS)) {
			return handleGetNotifications((UserInfo) params.get("userinfo"));
		}
		else if (function.equals(NS_SHOWRULES)) { 
			return handleShowRules();
		}
		else if (function.equals(NS_CLEARRULES)) {
			return handleClearRules();
		}
		else	{
			System.out.println("In IndexChangeService:: " + fName + ": function '" + function + "' not recognized.");

			// The message names the service and the function, for example
			// "IndexChangeService:foo".
			rx = new ResioXcp(
				49,
				getServiceName() + ":" + function);

			return rx;
			}
		}
		catch (ResioXcp e) {
			return e;
			}
		}

	/**
	 * Runs the "query" string, limited to the "accountlist" accounts, through doQuery; a failure
	 * inside doQuery yields null, not an exception.
	 */
	private Vector query(Hashtable params) throws ResioXcp {
                String query = (String)params.get("query");
                Vector accounts = (Vector)params.get("accountlist");
                Vector indexservers = (Vector)params.get("serverlist");
                System.out.println("IndexServerService::Performing query ....");
                Vector hits = doQuery(query, accounts);
		return hits;

        }


	/**
	 * Empties the rule set and then calls writeRules, so the cleared state is written out as well;
	 * the caller always gets true.
	 */
	private Boolean handleClearRules() {
		_ruleSet.clearRules();
		_ruleSet.writeRules();
		return new Boolean(true);
        }

       	/**
       	 * Prints each rule to standard output; the caller only gets true.
       	 */
       	private Boolean handleShowRules() {
		System.out.println("IndexChangeService::handleShowRules: Current rules are :");
		for (Enumeration e = _ruleSet.elements(); e.hasMoreElements(); )
			System.out.println(e.nextElement());
		return new Boolean(true);
		}

	/**
	 * Serves only IndexServiceReqEvt events. The three query functions are matched ignoring case
	 * and put their hits in the reply, and any other function gets a GenericXcp in the reply.
	 * Other event types get a reply holding a CMapServerXcp that names the function. The account
	 * list comes from the ServiceRequest's "accounts.list" entry, not from the event. Query errors
	 * reach the caller only as null hits, because the helpers catch them.
	 */
	public Serializable handleServiceRequestEvt(
		ServiceRequest sr,
		ServiceRequestEvt srevt,
		boolean local){

		String fName = "IndexChangeService::requestService: ";
		String function = srevt.getServiceFunction();


		if(srevt instanceof IndexServiceReqEvt) {
			IndexServiceReqEvt qevt = (IndexServiceReqEvt)srevt;
			String ff = qevt.getServiceFunction();
			IndexServiceReqRepEvt se = new IndexServiceReqRepEvt(ff);

			if(ff.equalsIgnoreCase("QueryLocalIndexServerReq")){
				String query = qevt.getQueryStr();
				System.out.println(
					"REQUEST SERVICE::QueryLocalIndexServerReq:: "
			      		+ query);
				se._hits = doQuery(query, (java.util.Vector)sr.get("accounts.list"));
			}
			else if(ff.equalsIgnoreCase("QueryLocalIndexServerReq2")){
				String query = qevt.getQueryStr();
				System.out.println(
					"REQUEST SERVICE::QueryLocalIndexServerReq2:: "
			      		+ query);
				se._hits = doQueryXML(query, (java.util.Vector)sr.get("accounts.list"));
			}
			else if (ff.equalsIgnoreCase("QueryLocalIndexServerReq3"))
			{	
				String query  = qevt.getQueryStr();
				CMScore cms = qevt.getCms();
				System.out.println("REQUEST SERVICE::QueryLocalIndexServerReq3:: " + query);
				java.util.Vector accountList = (java.util.Vector) sr.get("accounts.list");
				if (cms == null){
					se._hits = doQueryXML(query, accountList);
				}
				else{
					se._hits = doQueryXML(query, accountList, cms);
				}
			}
			else {
				se._exception = new GenericXcp("Function Not Found");
				}
			return se;
			}
		else {
			System.out.println(fName + ": function '" + function + "' not recognized.");
			IndexServiceReqRepEvt se = new IndexServiceReqRepEvt();
			se._exception = new CMapServerXcp(
				1,
				getServiceName() + ":" + function);
			return se;
			}

		}

	public RuleSet getRuleSet() {
		return _ruleSet;
	}

	/**
	 * Applies the named condition to rid through the rule set and rewrites the rule file only when
	 * applyRules reports true. Unlike IndexChangedListener.handleCondition, it does not look at
	 * _notificationsEnabled.
	 */
	public void handleCondition(ObjectId rid, String conditionName, RuleJustification rj)
	{

		if (_ruleSet.applyRules(rid, conditionName, rj))
			_ruleSet.writeRules();
	}

   			
	/**
	 * Asks PrivServer for the resources on the path from pid to rid and, for each one, applies the
	 * given condition and then "modified". A ResioXcp from the path lookup is logged and no
	 * condition is applied. The result is true whenever the method returns normally.
	 */
	public Boolean handleRemoteConditions(String conditionName, ObjectId rid, ObjectId pid, RuleJustification rj) {
		
                try {

		Vector v = nlk.resio.PrivServer.getPrivServer().getResourceInfoPathToResource(
				pid,
				rid);
	
		for (int i=0; i<v.size(); i++) {
			ResourceInfo ri = (ResourceInfo) v.elementAt(i);
			handleCondition(ri.getResourceId(), conditionName, rj);
			handleCondition(ri.getResourceId(), "modified", rj);	// should this be rid or ri.getResourceId()
			}
		}
		catch (ResioXcp x) {
			x.printStackTrace();
			}
		return new Boolean(true);
	}	


	/**
	 * Returns null before initService has created the rule set.
	 */
	public Vector handleGetNotifications(UserInfo userinfo) {
		if (_ruleSet != null)
			return _ruleSet.getNotifications(userinfo);
		else
			return null;
	}

	/**
	 * Accepts a rule only when its server id equals this server's id; a rule for another server
	 * gets false. A null rule throws NullPointerException, which handleHashtable does not catch.
	 */
	public Boolean handleAddRule(Rule rule) {
		ObjectId sid = _privServer.getServerId();
		if (rule.getServerId().equals(sid)) {
			_ruleSet.addRule(rule);
			return new Boolean(true);
			}
		else {
			return new Boolean(false);
			}
		}

	/**
	 * Uses the same server-id check as handleAddRule before removing.
	 */
	public Boolean handleRemoveRule(Rule rule) {
		ObjectId sid = _privServer.getServerId();
		if (rule.getServerId().equals(sid)) {
			_ruleSet.removeRule(rule);
			return new Boolean(true);
			}
		else {
			return new Boolean(false);
			}

		}

	/**
	 * Prints the host of the feed's index server client, or says which part is null; the returned
	 * string is fixed.
	 */
	public String handleShowIS()
	{

		if(_isf != null)
		{
			if(_isf.getISClient() != null)
				System.out.println("Index Server name is " + _isf.getISClient()._isHost);
			else
				System.out.println("Index Server Client is null");
		}
		else{
			System.out.println("The ISF is null");
		}
		return "handleShowIS:done";
	}

	/**
	 * Replaces the feed's client with CMIndex.getISForServer and prints its host; does nothing if
	 * no feed exists.
	 */
	public String handleResetIS()
	{

		if(_isf != null)
		{
			_isf.setISClient(CMIndex.getISForServer());
			System.out.println("New Index Server name is " + _isf.getISClient()._isHost);
		}
		return "handleResetIS:done";
	}

	/**
	 * Marks the feed changed if there is one, and records the current time through
	 * CMIndex.writeTime even when there is no feed.
	 */
	public void setIndexChanged()
	{
		if(_isf != null)
		{		
    			_isf.setIndexChanged(true);
		}		

		CMIndex.writeTime(new java.util.Date());
	}

	// Checks the date that IndexServer specifies vs. the last date the 
	// index was modified. If the index was modified after that date,
	// mark it changed so that it gets sent again.
	public String handleSendIndex(java.util.Date isDate)
	{    
		// Nothing happens without a feed or a date. A server date one minute before
		// CMIndex._lastUpdate makes before() true and marks the index changed; an equal or later
		// date counts as up to date.
		if(_isf != null && isDate != null)	
		{
               		if(isDate.before(CMIndex._lastUpdate))
            	        {
	                        System.out.println("The date on the server is before the last update of the index, so send it again");
	                        setIndexChanged();           	
            	        }
	                else
              	        {
                      	        System.out.println("The date on the server is after the last update of the index, so no problems");         	
	               	}
		}
		
		return "handleSendIndex:done";
	}


	/**
	 * The first call sets the guard, stops any feed and calls CMIndex.init(true); later calls
	 * before indexerFinished clears the guard change nothing. Both return 1.
	 */
	public Integer handleResetIndex()
	{
	  if(!_resettingIndexInProgress)
	  {
	    _resettingIndexInProgress = true;	

    	    if (_isf != null) _isf.stopISF();
    	    CMIndex.init(true);
	  }
		return new Integer(1);
	}

	/**
	 * Asks CMIndex to dump the index and returns "Done.".
	 */
	public String handleDumpIndex()
	{	
    	    System.out.println("IndexChangeService::handleDumpIndex: Current state of index is :");
    	    CMIndex.dumpIndex();
    	    return "Done.";
	   
	}

	public String handleDumpTable()
	{	    
    	    System.out.println("IndexChangeService::handleDumpTable: Current state of index usage is :");
            return "Done";
	}

	/**
	 * Stores the count of CMIndex.getLocalResources(null) in _totalResources. When it is above
	 * zero, it walks the list on a separate IndexChangeService-Progress thread, so the caller gets
	 * "Started" at once.
	 */
	public String handleVerifyIndex()
	{
    	    System.out.println("IndexChangeService::handleVerifyIndex: Verifing Index :");

    	    final Vector localResources = CMIndex.getLocalResources(null);
    	    this._totalResources = localResources.size();

    	    if (this._totalResources > 0) {
                // new thread here
                new Thread("IndexChangeService-Progress") {
                    public void run() {
                        int resfinished = 0;
                        for (ResourceInfo ri : (Vector<ResourceInfo>) localResources) {

			}
                    }
		}.start();
	    }
		return "Started";
	}
	/**
	 * Prints the feed settings, the current index server host and the pool statistics, then builds
	 * a report with IndexStatistics over CMIndex._indexFileName. The report is printed and
	 * returned; if IndexCorruptEvt is caught, a message naming the corrupted index path is printed
	 * and returned instead.
	 */
	public String handleShowStats()
	{	
    	    System.out.println("IndexChangeService::ShowStats: ");    
	    System.out.println("Send to indexserver is " + _send);
	    System.out.println("Timeout to send is " + _timeout + " Minutes");
	    ISRHClient isClient = CMIndex.getISForServer();
	    System.out.println("Indexserver is " + (isClient != null ? isClient._isHost : null));

	    if (this._isf != null) System.out.println("Last update was " + this._isf.getLastUpdateTime());  


    	    _pool.getStats();
	
    	    String out = "";
	
	    IndexStatistics stats=new IndexStatistics(CMIndex._indexFileName);
	    try {
		    stats.gatherStatistics();
	    out = stats.report();
	    }
	    catch (IndexCorruptEvt e) {
	    	e.printStackTrace();
	    	out = "Error:: The index at "+e.getIndexPath()+" is corrupted";
    	    }
	    System.out.println(out);

	    return out;
	}
        
	/**
	* Returns the number of resources that are in the resource table but not in
	* the index.  The sum of this value plus the number of documents in the index
	* should equal the sum of the local documents in the resource table.
	*/
	public int numNotInIndex()
	{
		return _notInIndex.size();
	}
	
	/**
	* Returns an enumeration of all the resources that are in the resource table
	* but not in the index.  The number of elements in this enumeration can
	* be gotten from numNotInIndex().
	*/
	public Enumeration notInIndex()
	{
		return _notInIndex.elements();
	}
    /**
    * @return a standard service string
    */

   	public String getServiceName(){
      		return SERVICE_NAME;
   	}

    /**
    * User requests that the server restart this service.
    */
   	public void restartService(){
   	}
   


    	/**
    	 * Each query helper wraps the submit between CMQuery.init and CMQuery.close, closes even
    	 * on failure and ignores close errors. Any exception while querying is printed and the
    	 * helper returns null, so callers must accept a null hit list. This one calls submitLocal
    	 * with 200 and a final false flag.
    	 */
    	private Vector doQuery(String query, Vector accounts) {
        	Vector hits = null;
        	try {

            		CMQuery.init();
            		hits = CMQuery.submitLocal(query, null, 200, accounts, null, false);
        	} catch (Exception e) {
            		System.out.println("caught a " + e.getClass() + "\n with message: " + e.getMessage());
            		e.printStackTrace();
        	} finally {
            		try {
                		CMQuery.close();
            		} catch (Exception exc) {}
            
        	}	

        	return hits;
    	}


    	/**
    	 * Calls submitLocalXML with 2000 and a final true flag, with the same init and close
    	 * handling and the same null on failure.
    	 */
    	private Vector doQueryXML(String query, Vector accounts) {
        	Vector hits = null;
        	try {
            		CMQuery.init();
			hits = CMQuery.submitLocalXML(query, null, 2000, accounts, null, true);
        	} catch (Exception e) {
            		System.out.println("caught a " + e.getClass()
                               + "\n with message: " + e.getMessage());
            		e.printStackTrace();
        	} finally {
            		try {
                		CMQuery.close();
            		} catch (Exception exc) {}
        	}
        	return hits;
    	}

	/**
	 * Passes cms to the five-argument submitLocal with 2000; unlike the two-argument overload, it
	 * does not call submitLocalXML.
	 */
	private Vector doQueryXML(String query, Vector accounts, CMScore cms) {
        	Vector hits = null;
        	try {
            		CMQuery.init();
			hits = CMQuery.submitLocal(query, null, 2000, accounts, cms);
        	} catch (Exception e) {
            		System.out.println("caught a " + e.getClass()
                               + "\n with message: " + e.getMessage());
            		e.printStackTrace();
        	} finally {
            		try {
                		CMQuery.close();
            		} catch (Exception exc) {}
        	}
        	return hits;
    	}

    /**
     * Initializes the service on kernel startup.  Registers for index server
     * locations, installs the change listener and loads the rule set.
     * @return true when completed
     */
    
    public boolean initService() {   

		// Order matters here: _privServer must be set before the listener is registered, and
		// _isRemote before the rule file path is chosen. A failure to register for index servers
		// is logged and startup continues.
		_privServer = PrivServer.getPrivServer();

		try {
			/*
			* Listen for servers of type "indexer".  FindIndexServers
			* locates them in the background.
			*/
			ServerListManager.getInstance().addServerListener(
				"indexer", 
				FindIndexServers.getInstance(), 
				SERVER_LOCATION_PERIOD,
				SERVER_STATUS_PERIOD);

		}
		catch (Exception e) {
			e.printStackTrace();
			}

		_icl = new IndexChangedListener();
                _privServer.addListener(_icl);

                _isRemote = _privServer.isRemote();

        // Only non-remote servers also route IndexerMod events into the same listener. Both kinds
        // build the rule set; on a remote server the file name is the server id string followed by
        // "rules.ser", in the working directory.
        if (!_isRemote) {
            
                 //*****************************************
                 //Register the listener of indexer mod
                 //*****************************************               
		  IndexerMod.getIndexerMod().addListener(_icl);


		 _rulefile = nlk.resio.PrivServer.getWorkingDirectory() + File.separator + "rules.ser";
		
        	 _ruleSet = new RuleSet(_rulefile);

		} else {
            
                _rulefile = nlk.resio.PrivServer.getWorkingDirectory() + 
                            File.separator + nlk.resio.PrivServer.getPrivServer().getServerIdStr() +
                            "rules.ser";
         	_ruleSet = new RuleSet(_rulefile);
		}


        return true;
    }
   			
   /**
    * Tells whether the service can be stopped immediately.
    * @return true if it is safe to immediately shut down the service.
    */
   	public boolean okToStopService(){
      		// Always false, so the server cannot stop this service at once.
      		return false;
   	}	
   	
      /**
       * This is a general method that the admin tool can call to get or set
       * information from/to the service.  The service function is extracted from
       * AdminServiceRequest using getServiceFunction().  The admin object can be
       * retrieved using getServiceParam().
       * @param arg - an AdminServiceRequest
       * @return a Serializable object the contains the results of the request
       */
    	public Serializable requestToService(Serializable arg, boolean local) {
		// An AdminServiceRequest gets either the GUI jar's version or its GUI class, and any other
		// admin function gets an InvalidParameterException returned as the value. A ServiceRequest
		// is routed by the type of its parameter, with null for unsupported types, and a bare
		// Hashtable goes straight to handleHashtable. Any exception, including the
		// NullPointerException a null arg causes at getClass, is printed and turned into null.
		String fName = "IndexChangeService::requestToService: ";   

		try {

        		if (arg instanceof AdminServiceRequest) {
            			String request = ((AdminServiceRequest) arg).getServiceFunction();
            			// must return the version string through the admin tool
            			if (request.endsWith("getVersion")) {
					// Matched with endsWith, so any function name ending in "getVersion"
					// qualifies.
					return AdminUtil.getVersion(SERVICE_GUI_JAR_FILE);
				  }
            			else if (request.equals("getGui")) {
                			return AdminUtil.getGui(SERVICE_GUI_JAR_FILE, "nlk.indexer.IndexChangeServiceGui");
            			} else {
                			System.out.println(fName + " is an unknown adminservice function ");
                			return new InvalidParameterException(fName);
            			}
        		}
 
			else if (arg instanceof ServiceRequest) {
				// The event or hashtable is carried as the request's parameter; the ServiceRequest
				// itself is also passed on so handleServiceRequestEvt can read "accounts.list".
				Object function = ((ServiceRequest) arg).getServiceParam();	
				System.out.println (fName + "calling handleServiceRequest");
				if (function instanceof ServiceRequestEvt)
					return handleServiceRequestEvt( (ServiceRequest) arg, (ServiceRequestEvt) function, local);
				else if (function instanceof Hashtable)
					return handleHashtable( (Hashtable) function, local);
				else 
					return null;
				}
			else if (arg instanceof Hashtable) {
				System.out.println(fName + "calling handleHashtable");
				return handleHashtable((Hashtable) arg, local);
				}
        		else {
            			System.out.println(fName + "returning InvalidParameterException (" + arg.getClass().getName()+")");
            			return new InvalidParameterException(arg.getClass().getName());
				}
        		}
		catch (Exception e) {
            			e.printStackTrace();
            			return null;
        			}
    		}
    



        /**
         * Job that indexes one resource: after its server check it looks up the ResourceInfo and
         * queues a DocumentBuilder on the pool, passing along the notification handler so it can
         * run when the build finishes.
         */
        public class ResAdd implements Runnable{
                ObjectId serverId;
                ObjectId folderId;
                ObjectId resourceId;
                boolean recurse;
		Runnable _notificationHandler; // when done adding need to send notifcation to everyone

                public ResAdd(ObjectId serverId, ObjectId folderId, ObjectId resId, boolean recurse, Runnable notificationHandler ) {
                    this.serverId = serverId;
                    this.folderId = folderId;
                    this.resourceId = resId;
                    this.recurse = recurse;
		     _notificationHandler = notificationHandler;
                        }

                /**
                 * A ResioXcp from the lookup ends the job without counting a change or marking the
                 * index changed.
                 */
                public void run() {


                    ObjectId ser = _privServer.getServerId();

                    if (serverId != ser) return;


                    ResourceInfo ri = null;
                    try	{
                        ri = _privServer.getResourceInfo(folderId, resourceId);
                        _pool.addJob(new DocumentBuilder(ri.getResourceId().toString(), _notificationHandler));
                    }
                    catch(ResioXcp x)
                    {
                        System.out.println("Error getting resource info " + x);
                        return;
                    }

                    _numChanges++;


                    if (_isf != null)
                    setIndexChanged();


                }
        	}




	/**
	 * Job behind the add, modify, replace, info-change and move events. It deletes the resource's
	 * entry under oldFolderId and queues a rebuild from newFolderId, so in-place changes pass the
	 * same folder twice and moves pass two different folders.
	 */
	public class ResDelAndAdd implements Runnable{
                ObjectId serverId;
                ObjectId oldFolderId;
                ObjectId newFolderId;
                ObjectId resourceId;
		Runnable _notificationHandler; // when done adding need to send notifcation to everyone
                public ResDelAndAdd(ObjectId serverId, ObjectId oldFolderId, ObjectId newFolderId, ObjectId resId, Runnable notificationHandler) {
                    this.serverId = serverId;
                    this.oldFolderId = oldFolderId;
                    this.newFolderId = newFolderId;
                    this.resourceId = resId;
		     _notificationHandler = notificationHandler;
                        }

                /**
                 * If the index holds a project:x document for this rid, the resource counts as a
                 * project. Every document whose "parents" field holds its id is collected and then
                 * deleted, and after the project's own rebuild is queued, each collected document
                 * other than the project is queued again. Example: project P with indexed children
                 * A and B loses its own entry and those of A and B, then gets jobs for P, A and B.
                 * Collecting before the delete keeps the rebuild list.
                 */
                public void run() {

                    ObjectId ser = _privServer.getServerId();

                    if (!ser.equals(serverId)) return;

			boolean project = false;
			Vector duplicates = null;

			// One hit is enough to treat the resource as a project.
			Vector _dups = CMQuery.submitLocal("rid:" + resourceId + " AND project:x");
			if (_dups != null && _dups.size() >= 1) {
				project = true;
				}

			if (project == true) {

				// Get all resource references with the associated project id
				// Delete those refs from the index
				duplicates = CMQuery.findDocuments(new Term("parents", resourceId.toString()));
				// Deletes every index document that names this resource in its "parents" field.
				Term t = new Term("parents", resourceId.toString());

				CMIndex.delete(t);
				}

			// Runs whether or not the resource is a project, and always against the old folder.
			CMIndex.delete(serverId, oldFolderId, resourceId, false);


                    ResourceInfo ri = null;
                    try	{
                        ri = _privServer.getResourceInfo(newFolderId, resourceId);
                         _pool.addJob(new DocumentBuilder(ri.getResourceId().toString(), _notificationHandler));

				if (duplicates != null) {

					for (Enumeration e = duplicates.elements(); e.hasMoreElements(); ) {
						ResourceSearchResult res = (ResourceSearchResult) e.nextElement();
						if (!res.getRid().equals(resourceId))
							_pool.addJob(new DocumentBuilder(
								res.getRid(), _notificationHandler));
						else
							System.out.println("RID = resourceId " + res.getRid());

					}
				}
                    }
                    catch(ResioXcp x)
                    {
                        System.out.println("Error getting resource info " + x);
                        return;
                    }

		    catch (Exception e) {
			// A ResioXcp ends the job uncounted; any other exception is logged, and the change is
			// still counted and the feed still marked.
			System.out.println("Exception adding index job " + e);
			e.printStackTrace();
			}



                    _numChanges++;


                    if (_isf != null)
                        setIndexChanged();


                }


        }
	/**
	 * Job that removes a resource from the index and, for a folder, every document whose "parents"
	 * field holds the folder's id.
	 */
	public class ResDel implements Runnable {
                ObjectId serverId;
                ObjectId folderId;
                ObjectId resourceId;
                boolean folder;
		Runnable _notificationHandler;
                public ResDel(ObjectId serverId, ObjectId folderId, ObjectId resId, boolean folder, Runnable notificationHandler) {
                    this.serverId = serverId;
                    this.folderId = folderId;
                    this.resourceId = resId;
                    this.folder = folder;
		     _notificationHandler = notificationHandler;
                        }

                /**
                 * The notification handler runs first, before the server check, so it runs even
                 * when the deletion belongs to another server and nothing is removed.
                 */
                public void run()
                {
		     if (_notificationHandler != null) _notificationHandler.run();
                    //Only deal if on this server
                    ObjectId ser = _privServer.getServerId();
                        if (!ser.equals(serverId)) return;




                    CMIndex.delete(serverId, folderId, resourceId);


                    //Delete children at same time if folder
                    if (folder)  {
			Term t = new Term("parents", resourceId.toString());

                        CMIndex.delete(t);
			}
                    _numChanges++;
                    if (_isf != null)
                        setIndexChanged();
                }
        }


	/**
	 * Runs when indexing ends. It clears the reset guard and sets the static finished flag, after
	 * which listener events go straight to the pool. On remote servers it also reads
	 * sendtoindexserver: a missing value or "true" in any letter case starts the feed, and any
	 * other value leaves CMIndex._isf null.
	 */
	public void indexerFinished() {

		_notificationsEnabled = false;


            if (_isRemote)  {

                String hname = _privServer.getServerId().toString();

		_ruleSet.setServerName(_privServer.getServerName());

                                                // Colons in the server id become 'a', so "host:8080"
                                                // turns into "hosta8080", and the result is used as
                                                // both the feed's name and its id.
                                                hname=hname.replace(':','a');

                                                System.out.println("Hostname is " + hname);
                                                System.out.println("Index directory is " + CMIndex.getIndexFileName());

                                                System.out.println("Setting server id to " + hname);
                                                System.out.println("IndexChangeService::run: Starting IndexServerFeed");

                                                _send = _privServer.getSetting("sendtoindexserver");
                                                if(_send == null || (_send != null && _send.toLowerCase().equals("true")))
                                                {
                                                        String ti = _privServer.getSetting("sendtoindexserver.timeout");
                                                        try
                                                        {
                                                                if(ti != null)
                                                                {
                                                                        _timeout = Integer.parseInt(ti);
                                                                        /* for use with schedule_at_fixed_rate - set in minutes... not ms */
                                                                }
                                                                else
                                                                {
                                                                        _timeout = 10;
                                                                }
                                                        }
                                                        catch(NumberFormatException nfe){
                                                                //default
                                                                _timeout = 10;
                                                        }

                                                        // A setting of "15" gives 15*60*1000 = 900000 ms,
                                                        // and a missing or non-numeric setting falls back to
                                                        // 10, giving 600000 ms. Settings above 35791 minutes
                                                        // overflow the int product.
                                                        _timeout = _timeout * 60 * 1000;

                                                        _isf = new IndexServerFeed(hname, CMIndex.getIndexFileName(), hname, CMIndex.getISForServer(), _timeout);

                                                        setIndexChanged();
                                                        // send a full index at startup
                                                        _isfTimer = new Timer();
                                                        // The first run comes after TWO_MINUTES, then one
                                                        // every _timeout ms. Timer throws
                                                        // IllegalArgumentException for a zero or negative
                                                        // period, which a setting of 0 would produce.
                                                        _isfTimer.scheduleAtFixedRate(_isf, TWO_MINUTES, _timeout);
                                                        // Publishing the feed on CMIndex lets the ACL
                                                        // handler mark it changed.
                                                        CMIndex._isf = _isf;
                                                } else {
                                                        CMIndex._isf = null;
							System.out.println("Send to indexserver set to false, so we're not starting the index server feed");
							System.out.println("The index will still be available as a private server");
                                                }
            }
	// Set only after the feed decisions; from here on, new listener jobs go straight to the pool.
	_reindexingFinished = true;
	_resettingIndexInProgress = false;
	}

	// Mark whether indexing is finished or not
	public static boolean isIndexingFinished() { return _reindexingFinished; }

	/**
	 * Runs a CheckConsistency pass with the listener only after reindexingComplete has supplied
	 * the table; a DataAccessException propagates to the caller.
	 */
	public void checkResourceTable() throws DataAccessException {

	 	if (_resTable != null) {
			new CheckConsistency(_icl, _resTable, _isRemote).checkResourceTable();
		}

	}


	/**
	 * Receives PrivServer events, and on non-remote servers IndexerMod events too. Read,
	 * reader-request and token events are ignored. Change events become ResDelAndAdd or ResDel
	 * jobs, which run on the pool once _reindexingFinished is true and otherwise wait in
	 * _pendingJobs; every change event also sets _changedOnDisk.
	 */
	public class IndexChangedListener implements CMapServerListener {
		/**
		 * Applies rules only while _notificationsEnabled is true, and writes them only when
		 * applyRules reports true.
		 */
		public void handleCondition(ObjectId rid, String conditionName, RuleJustification rj)
		{

			if ((_notificationsEnabled) && (_ruleSet.applyRules(rid, conditionName, rj)))
				_ruleSet.writeRules();
		}


		public void resourceReaderRequested(ObjectId server,
			ObjectId folder,
			ObjectId resourceId,
			Hashtable changeInfo)  {




		}


		public void resourceRead(ObjectId server,
			ObjectId folder,
			ObjectId resourceId,
			Hashtable changeInfo)  {


		}


		public void resourceTokenReleased(ObjectId server,
			ObjectId folder,
			ObjectId resourceId,
			Hashtable changeInfo)  {


		}


		/**
		 * Without logical operation info, the operation defaults to "add". The operation is only
		 * mapped to a label or logged: add, save, copy and any other operation all end in the same
		 * ResDelAndAdd within one folder, so the resource's existing entry is deleted before the
		 * rebuild.
		 */
		public void resourceAdded(ObjectId server,
			ObjectId folder,
			ObjectId resourceId,
			Hashtable changeInfo)  {

			System.out.println("IndexChangeService::IndexChangedListener::resourceAdded *************** ");

			LogicalOperationInfo loi =
				(LogicalOperationInfo) changeInfo.get("logical.operation.info");
			String operation = loi != null ? loi._operation : "add";

			String temp_op = "added";

			if(operation.equals("add")){
				temp_op = "added";
			}else if(operation.equals("save")){
				temp_op = "added";
			}else if(operation.equals("copy")){
				temp_op = "copied";
			}else{
				System.out.println("Logical operation is " + operation);
			}

			ResDelAndAdd delAndAdd = new ResDelAndAdd(server, folder, folder, resourceId, null);
			// Before reindexing finishes, the job waits in _pendingJobs for reindexingComplete.
			if (_reindexingFinished == true) _pool.addJob(delAndAdd);
			else 	_pendingJobs.add(delAndAdd);
			_changedOnDisk = true;
		}


		/**
		 * changeInfo must carry a "logical.operation.info" entry, because toXML is called on it
		 * directly and a missing entry throws NullPointerException. The job deletes the entry
		 * under fromFolder and rebuilds from toFolder.
		 */
		public void resourceMoved(ObjectId server,
			ObjectId fromFolder,
			ObjectId toFolder,
			ObjectId resourceId,
			Hashtable changeInfo) {

			System.out.println("IndexChangeService::IndexChangedListener::resourceMoved");

			LogicalOperationInfo loi =
				(LogicalOperationInfo) changeInfo.get("logical.operation.info");

			System.out.println(loi.toXML());

			ResDelAndAdd delAndAdd = new ResDelAndAdd(server, fromFolder, toFolder, resourceId, null);
			if (_reindexingFinished == true) _pool.addJob(delAndAdd);
			else 	_pendingJobs.add(delAndAdd);
			_changedOnDisk = true;
		}



		/**
		 * Acts only on remote servers, on a new ACLMOD thread. The feed is marked changed after
		 * every ACL update. Resources are reindexed only when everyone's read access flips, from
		 * false to true or the reverse: each resource listed in the folder is then deleted from
		 * the index and queued for a DocumentBuilder. If access is unchanged, the thread returns
		 * early.
		 */
		public void projectAclModified(final ObjectId server,
			final ObjectId folder) {


			// If read access for everyone changed, the project's resources
			// are removed from the index and queued for indexing again.

			if (_privServer.isRemote()) {
				new Thread("ACLMOD") { public void run() {
					boolean before = CMIndex.masterAcl.everyoneCanRead(folder);
					CMIndex.masterAcl.update(folder);
					if (CMIndex._isf != null)
						CMIndex._isf.setIndexChanged(true);
					boolean after = CMIndex.masterAcl.everyoneCanRead(folder);
					if (before && after) return;
					if (!before && !after) return;
	
						try {	
						for (Enumeration e = _privServer.getFolderTOC(folder).elements();  e.hasMoreElements(); ) {	
							ResourceInfo ri = (ResourceInfo) e.nextElement();
							ObjectId rid = ri.getResourceId();
									CMIndex.delete(server, folder, rid, false);
									System.out.println("Adding job " + ri.getResourceName());
									_pool.addJob( new DocumentBuilder(rid.toString()));
					
							}			
							}
						catch (ResioXcp x) { x.printStackTrace(); }			
						}}.start();
					
				}

			}


		/**
 		* If a row goes away, the resource has gone too
		* Delete it from the index
 		*/
		public void resourceDeleted(ObjectId serverId,
			ObjectId folderId,
			ObjectId resourceId,
			Hashtable changeInfo)  {

				// Treats the deleted resource as a non-folder, so its children are not removed.
				resourceDeleted(serverId, folderId, resourceId, false, changeInfo);
		}

		/**
		 * Runs on a RESDEL thread so the index lookup does not block the caller. It first queries
		 * the index for the rid to read the name and "parents" value while the entry still exists,
		 * then queues or defers a ResDel with no notification handler.
		 */
		public void resourceDeleted(final ObjectId serverId,
			final ObjectId folderId,
			final ObjectId resourceId,
			final boolean folder,
			Hashtable changeInfo) {

			
			new Thread("RESDEL") {
				public void run() {		
					System.out.println("IndexChangeService::IndexChangedListener::resourceDeleted:");

					String resname = "<resource deleted>";
					String project = "";

					ResourceSearchResult sr;

					CMQuery.init();
					// Only the first hit is used when the rid matches several documents.
					Vector v1 = CMQuery.submitLocal("rid:" + resourceId.toString());

					if (v1 != null && v1.size() > 0) {
						sr = (ResourceSearchResult) v1.elementAt(0);
						resname = sr.getName();
						project = (String) sr.getIndexedData("parents");
						}

					CMQuery.close();

					ResDel nlke = new ResDel(serverId, folderId, resourceId, folder, null);
					if (_reindexingFinished == true) _pool.addJob(nlke);
					else 	_pendingJobs.add(nlke);
					_changedOnDisk = true;
				}} .start();
		}


		/**
		 * Modify, replace and info-change events all reindex in place through a ResDelAndAdd whose
		 * source and target folder are the same.
		 */
		public void resourceModified(ObjectId serverId,
			ObjectId folderId,
			ObjectId resourceId,
			Hashtable changeInfo)  {

			System.out.println("IndexChangeService::IndexChangedListener::resourceInfoModified:");
			ResDelAndAdd delAndAdd = new ResDelAndAdd(serverId, folderId, folderId, resourceId, null);
			if (_reindexingFinished == true) _pool.addJob(delAndAdd);
			else 	_pendingJobs.add(delAndAdd);
			_changedOnDisk = true;
		}

		/**
		 * Same in-place reindex as resourceModified.
		 */
		public void resourceReplaced(ObjectId serverId,
			ObjectId folderId,
			ObjectId resourceId,
			Hashtable changeInfo) {

			System.out.println("IndexChangeService::IndexChangedListener::resourceReplaced:");
			ResDelAndAdd delAndAdd = new ResDelAndAdd(serverId, folderId, folderId, resourceId, null);
			if (_reindexingFinished == true) _pool.addJob(delAndAdd);
			else 	_pendingJobs.add(delAndAdd);
			_changedOnDisk = true;
		}

		/**
		 * Same in-place reindex as resourceModified.
		 */
		public void resourceInfoChanged(ObjectId serverId,
			ObjectId folderId,
			ObjectId resourceId,
			Hashtable changeInfo) {

			System.out.println("IndexChangeService::IndexChangedListener::resourceInfoChanged:");			
			ResDelAndAdd delAndAdd = new ResDelAndAdd(serverId, folderId, folderId, resourceId, null);
			if (_reindexingFinished == true) _pool.addJob(delAndAdd);
			else 	_pendingJobs.add(delAndAdd);
			_changedOnDisk = true;
		}

		/**
		 * Collaboration events do not touch the index.
		 */
		public void clientCollaborationChanged(boolean flag, ObjectId serverId, Hashtable changeInfo) { ;}
		public void clientCollaborationChatSent(ObjectId serverId, Hashtable changeInfo) { ; }


		/*
		* This only comes from the pull, so technically, you have to
		* reindex...
	 	*/
		public void reindexingComplete(final ResourceTable r) {		

			// Runs on an INDXCOM thread. It initializes CMIndex without reset, stores the table,
			// runs the consistency check unless CMIndex.reset shows the index was just created,
			// and then may release _pendingJobs to the pool. A consistency failure is logged and
			// the pending jobs are still considered.
			new Thread("INDXCOM") {
                    	public void run() {
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++++Reindexing is now complete++++++++++++++++++++++++++++++++++++++");
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++++" + new Date().toString() + " " + "\n");

				// Now finish initializing the Index....
				CMIndex.init(false);
				// We haven't released the jobs yet...

	   			_resTable = r;


				 if (CMIndex.reset) {
					System.out.println("IndexChangeService::reindexingComplete: Integrity check is not needed. Index was just created.");		
					
					}
				else {
					System.out.println("IndexChangeService::reindexingComplete: Do integrity check.");
					CheckConsistency c = new CheckConsistency(_icl, _resTable, _isRemote);
		
					/* Do integrity check */	
					try
					{
						c.checkResourceTable();
					} catch (DataAccessException e)
					{
						System.out.println("Error checking consistency table " + e);
						e.printStackTrace();
					}
					}
				// Pending jobs are not submitted after a reset or when no change event arrived;
				// otherwise each is added to the pool in the order it was deferred.
				if (CMIndex.reset || !_changedOnDisk) 
        				System.out.println("IndexChangeService::reindexingComplete: Resetting index, so ignoring file changes.");
				else {
        				System.out.println("IndexChangeService::reindexingComplete: Working on OS file changes.");
					for (Enumeration e = _pendingJobs.elements(); e.hasMoreElements(); ) {
						_pool.addJob( (Runnable) e.nextElement());
						}
        				}
				}
			}.start();
			// Only do the check the table if reset == false... 

			// If OS file changes occurred, work them... ignore if reset == true


		}

		/**
		 * Clears jobs queued in CMIndex's pool before reinitializing the index without reset. On
		 * remote servers with no feed yet, it applies the same sendtoindexserver rules as
		 * indexerFinished. An existing feed is instead pointed at the new index directory under
		 * the colon-free name and marked changed.
		 */
		public void rootDirectoryChanged() {

                    	System.out.println("++++++++++++++++++++++++++++++++++++++++++++++Root Directory Changed ++++++++++++++++++++++++++++++++++++++");
                    	System.out.println("++++++++++++++++++++++++++++++++++++++++++++++" + new Date().toString() + " " + "\n");
			if (CMIndex._pool != null) CMIndex._pool.clearJobs();
		
			// Now init the Index
		        CMIndex.init(false);

            		if (_isRemote)  {

		                String hname = _privServer.getServerId().toString();
                                                hname=hname.replace(':','a');

                                                System.out.println("Hostname is " + hname);
                                                System.out.println("Index directory is " + CMIndex.getIndexFileName());

                                                System.out.println("Setting server id to " + hname);

                                                      if (_isf == null) {
                                                                String send = _privServer.getSetting("sendtoindexserver");
                                                                if(send == null || (send != null && send.toLowerCase().equals("true"))){

                                                                        String ti = _privServer.getSetting("sendtoindexserver.timeout");
                                                                        long timeoutVal;
                                                                        try
                                                                        {
                                                                                if(ti != null)
                                                                                {
                                                                                        timeoutVal = Integer.parseInt(ti);
                                                                                        /* for use with schedule_at_fixed_rate - set in minutes... not ms */
                                                                                }
                                                                                else
                                                                                {
                                                                                        timeoutVal = 10;
                                                                                }
                                                                        }
                                                                        catch(NumberFormatException nfe){
                                                                                //default
                                                                                timeoutVal = 10;
                                                                        }
                                                                        System.out.println("The timeout is set to " + timeoutVal + " minutes.");

                                                                        // The timeout is read in minutes and converted to ms
                                                                        // for the feed and the timer period.
                                                                        timeoutVal = timeoutVal * 60 * 1000;
                                                                        _isf = new IndexServerFeed(hname, CMIndex.getIndexFileName(), hname, CMIndex.getISForServer(), (int)timeoutVal);
                                                                        setIndexChanged();
                                                                        // send a full index at startup
                                                                        _isfTimer = new Timer();
                                                                        _isfTimer.scheduleAtFixedRate(_isf, TWO_MINUTES, timeoutVal);
                                                                        CMIndex._isf = _isf;
                                                                }
                                                        } else {
                                                                _isf.setISFName(hname);
                                                                _isf.setDir(CMIndex.getIndexFileName());
                                                                _isf.setISFId(hname);
                                                                setIndexChanged();
                                                        }
                        }
		}

	   }

	/**
	 * Reindexes the folder whose id string is given. It collects the table-of-contents entries
	 * whose major MIME type is not "x-nlk-project", then replays each as an "add" event on the
	 * listener, with the resource as both source and target reference. Each one therefore becomes
	 * a ResDelAndAdd that is queued or deferred like a real addition. A ResioXcp from the lookup
	 * is logged and nothing is queued.
	 */
	public void reindexFolderResources(String foldername)	{

		ResourceInfo ri;

		Vector resources = new Vector();
		try
		{
			Vector v = nlk.resio.PrivServer.getPrivServer().getFolderTOC(new ObjectId(foldername));
			for (Enumeration e = v.elements(); e.hasMoreElements(); ) {	
				ResourceInfo res = (ResourceInfo) e.nextElement();
				// Project entries are skipped, so only plain resources are replayed.
				if (!res.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
					resources.add(res);				
				}
					
			}	

			for (int i = 0; i < resources.size(); i++) {
				ri = (ResourceInfo) resources.elementAt(i);
				LogicalOperationInfo loi = new LogicalOperationInfo("add", "local",
					new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()),
					new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()));
				Hashtable t = new Hashtable();
				t.put("logical.operation.info", loi);
				_icl.resourceAdded(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(),  t);
				}
		} 

		catch (ResioXcp e)
		{
			e.printStackTrace();
		}
	}


}
