/*
 * Finds the concept map that holds an ontology term given by a URI, and can open it and search it
 * for the term. Known maps are kept in a static table keyed by map name, filled from a "Cache"
 * folder that findOrCreateFolder finds in the server's root folder or creates. getCmapForURI
 * splits the URI into a map name, a term and a base URL, then matches the table by name and URL.
 * When nothing matches, it loads the map through TemplateMod into the cache folder and records it.
 * showURI works on a new thread and first searches any open window whose map uses that URL as its
 * default namespace.
 */
package nlk.code;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.findTool.FindToolMod;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.indexer.ShowResult;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;

public class ShowOntologyTerm {

	/**
	 * Static, so all instances share one table; each value's description is compared against the
	 * map's base URL.
	 */
	private static Hashtable /*name, ResourceSearchResult instance */_cachedOntologies;
	private Core _core;
	private Module _module;
	
	/**
	 * Stays null until the cache folder is read successfully, so each new instance retries the
	 * read until then.
	 */
	private static ResourceInfo _cacheFolderInfo = null;
	
	
	public ShowOntologyTerm(Core core, Module module){
		_core = core;
		_module = module;
		if (_cacheFolderInfo == null){
			readCachedOntologies();
		}
	}
	
	public void readCachedOntologies(){
		// Replaces the whole table, dropping any URLs recorded by earlier lookups.
		_cachedOntologies = new Hashtable();
		
		try{
			_cacheFolderInfo = findOrCreateFolder("Cache");
			
			// Reads the folder contents with guest credentials.
			Vector vector = new FolderFetcher(_core, _module).getFolderTOC(_cacheFolderInfo.getCachedServerId(),
				_cacheFolderInfo.getResourceId(), "guest", "guest", null);
			ResourceInfo ri;
			for (int i=0; i<vector.size(); i++){
				ri = (ResourceInfo) vector.elementAt(i);
				// Keyed by resource name, so when two resources share a name the later one
				// overwrites the earlier.
				_cachedOntologies.put(ri.getResourceName(),
					new ResourceSearchResult(ri.getResourceName(), ri.getResourceDescription(), null, null, ri.getCachedServerId().toString(), ri.getCachedProjectId().toString(), ri.getResourceId().toString(), new Float(0), null, ""));
			}
		} catch (Exception ex) { }		
	}
	
	
	/**
	 * @param uri URI of the ontology term
	 * @param open whether to open the cmap and show the term
	 */
	public ResourceReference getCmapForURI(String uri, boolean open){
		int pound = uri.indexOf("#");
		if (pound == -1) pound = uri.length();
        int slash = uri.lastIndexOf("/");
        // A URI with no '/' gives no map name, so null is returned.
        if (slash < 0) return null;
       	String cmapName = uri.substring(slash + 1, pound);
       	if (cmapName.startsWith("SBReadResourceServlet")){
       		// For "SBReadResourceServlet?rid=abc&x=1" this gives "abc.owl": the text between the
       		// first '=' and the first '&', or the end when there is no '&'.
       		int amp = cmapName.indexOf("&");
       		if (amp == -1) amp = cmapName.length();
       		cmapName = cmapName.substring(cmapName.indexOf("=")+1, amp)+".owl";
       	}
        String term = "";
        if (pound < uri.length()) term = uri.substring(pound+1);
    	// The base URL starts at the first "http:", or at "file:" when there is none; any text
    	// before it is dropped, and a URI with neither gives null.
    	int httpStart = uri.indexOf("http:");
    	if (httpStart < 0) 
    		httpStart = uri.indexOf("file:");
		if (httpStart < 0) return null;
		
        String sbUrl = uri.substring(httpStart, pound);
        
		
    	if (_cachedOntologies == null){
			readCachedOntologies();
        }
		SearchResult sr = (SearchResult)_cachedOntologies.get(cmapName);
		
		//We should find a cmap that has the same URL (we can not look
		//by name, as there could be multiple cmaps with the same name in different places in the filesystem).
		boolean found = false;
		if (sr != null) {
			String srURL = sr.getDesc();
			// An entry with an empty description takes the current URL as its own and is stored
			// back, so the first lookup claims the entry.
			if (srURL.equals("")) {
				srURL = sbUrl;
				sr.setDesc(sbUrl);
				_cachedOntologies.put(cmapName, sr);
			}	
			if (srURL.equals(sbUrl)){
				found = true;
			} else {
				String u1 = sbUrl.substring(0, slash);
				String termname = sbUrl.substring(slash + 1);
				int diff = u1.lastIndexOf("/");
				String uDiff = u1.substring(diff+1);
				cmapName = uDiff + "_" + cmapName;
				sr = (SearchResult) _cachedOntologies.get(cmapName);
				// If the prefixed key is absent, found stays false and the prefixed name is the
				// one used to load and cache the map below.
				if (sr != null) {
					srURL = sr.getDesc();
					if (srURL.equals(sbUrl)){
						found = true;
					} else {
						found = false;
					}
				}
			}
		}
		if (!found) {
			CMapComponent cmapComp = null;
            // The map goes into the cache folder when it is known; otherwise null folder ids are
            // passed.
            if (_cacheFolderInfo != null)
            {
               cmapComp = 
                  TemplateMod.getTemplateMod().getCmapForURL(cmapName, sbUrl,
                                                             _cacheFolderInfo.getCachedServerId(), _cacheFolderInfo.getResourceId(),
                                                             true, open);
            }
            else
            {
               cmapComp = 
                  TemplateMod.getTemplateMod().getCmapForURL(cmapName, sbUrl,
                                                             null, null, true, open);
            }

			ResourceInfo resource = 
               cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

			// sidS holds the resource id, pidS the server id and ridS the project id; below they
			// are passed in server, project, resource order, as in readCachedOntologies.
			String sidS = resource.getResourceId().toString();
                  
			String pidS = resource.getCachedServerId().toString();
			String ridS = resource.getCachedProjectId().toString();
			// Stores the URL as the description, so the next lookup for this name matches by URL
			// at once.
			_cachedOntologies.put(cmapName, 
				new ResourceSearchResult(cmapName, sbUrl, null, null, 
					pidS, ridS, sidS, new Float(0), null, ""));
			
			if (open) {
                          // Blocks the calling thread for three seconds before searching; if
                          // interrupted, the trace is printed and the search still runs.
                          try { Thread.sleep(3000); } catch (InterruptedException i) { i.printStackTrace(); }
			   FindToolMod.getFindToolMod().findAll(cmapComp, term);	
			}
			return new ResourceReference(new ObjectId(pidS), new ObjectId(ridS), new ObjectId(sidS));
		} else {
			if (open) {
				ShowResult sres = new ShowResult(_core, _module);
        	    sres.openResult(sr, term);
			}
			// The cast holds because this class fills the table only with ResourceSearchResult
			// values.
			return new ResourceReference(new ObjectId(((ResourceSearchResult)sr).getSid()),
				new ObjectId(((ResourceSearchResult)sr).getPid()),
				new ObjectId(((ResourceSearchResult)sr).getRid()));
		}
	}

	/**
	 * Returns at once; the lookup runs on a new thread and its result is not passed back.
	 */
	public void showURI(final String param){
		Thread thread = new Thread (new Runnable(){
            public void run(){
        	int pound = param.indexOf("#");
            if (pound == -1) pound = param.length();
            int slash = param.lastIndexOf("/");
            if (slash < 0) return;
           	String cmapName = param.substring(slash + 1, pound);
           	if (cmapName.startsWith("SBReadResourceServlet")){
           		int amp = cmapName.indexOf("&");
           		if (amp == -1) amp = cmapName.length();
           		cmapName = cmapName.substring(cmapName.indexOf("=")+1, amp)+".owl";
           	}
            String term = "";
            if (pound < param.length()) term = param.substring(pound+1);
        	int httpStart = param.indexOf("http:");
        	if (httpStart < 0) 
        		httpStart = param.indexOf("file:");
    		if (httpStart < 0) return;
    		
            String sbUrl = param.substring(httpStart, pound);
            
            // Reverse-namespace tables are looked up by namespace URI, which here ends in '#'.
            String u1 = sbUrl + "#";

            CMapWnd wnd = null;
            Vector v = new Vector(); 
            try{
                Enumeration e= _core.getAllWndInstances("CMapWnd");
                while(e.hasMoreElements()) {
                    CMapWnd ww = (CMapWnd)e.nextElement();
                    ExtHashtable reverse = 
                       (ExtHashtable)ww.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().get("<reversenamespace>");
                    // A match needs an empty prefix, meaning the URL is that map's default
                    // namespace; the first such window wins.
                    if (reverse != null) {
                        String ns = (String)reverse.get(u1);
                        if (ns != null) {
                            if (ns.equals("")) {
                                wnd = ww;
                                break;
                            }
                        }   
                    }
                }
            } catch (Exception ex) {}
            
            // A matching open window is searched in place, with no load.
            if (wnd != null) {
                FindToolMod.getFindToolMod().findAll(wnd.getCMapComponentInFocus(), term);	
                return;
            }

    		// Otherwise loads the map or uses the cache, then opens it and searches for the term.
    		getCmapForURI(param, true);
            }
		});
		
        thread.start();  
	}
	
    public ResourceInfo findOrCreateFolder(String folderName)
    throws Exception
    {
       PrivServer ps = PrivServer.getPrivServer();
       ObjectId serverId = ps.getServerId();
       ObjectId rootId   = ps.getRootFolderId();
       Vector rootTOC = ps.getRootFolderTOC();
       ResourceInfo cacheFolderInfo = null;
       for (int i=0; i<rootTOC.size(); i++) {
          ResourceInfo ri = (ResourceInfo)rootTOC.elementAt(i);
          // Exact, case-sensitive name match; the first matching entry in the root folder is
          // returned.
          if (ri.getResourceName().equals(folderName)) {
             cacheFolderInfo = ri;
             break;
          }
       }

       if (cacheFolderInfo != null) return cacheFolderInfo;
       
       CreateFolderEvt cfe = 
          new CreateFolderEvt(_module,
                              serverId, rootId,
                              folderName,
                              "", "","", null, "", "",
                              null);


       // Posts the create request and waits for one CreateFolderRepEvt; with the timeout at -1 the
       // call blocks until that reply arrives.
       EventSynchronizer syncer = new EventSynchronizer(_core, _module);
       syncer.addEventToPost( cfe);
       syncer.addExpectedReplyEvent( new CreateFolderRepEvt());
       syncer.setNrExpectedReplies( 1); // one reply expected
       syncer.setTimeout( -1);  // don't time out
       syncer.go(0L, 17);
       CreateFolderRepEvt rep = (CreateFolderRepEvt)syncer.getReplyEvent();
       // A failed creation prints the error and returns null instead of throwing.
       if (rep._exception != null) {
          rep._exception.printStackTrace();
          return null;
       }
       return rep._resourceInfo;
    }	


}
