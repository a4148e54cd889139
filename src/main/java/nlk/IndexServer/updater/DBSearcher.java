package nlk.IndexServer.updater;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import nlk.IndexServer.index.ISIndex;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Searcher;

 /*
 *
 * A class that mediates access to a Searcher object.  Searches can
 * be done concurrently but the updater need to change the Searcher 
 * object every now and then.  We keep a 2 Searcher objects around at
 * all times, the current one and the one being updated.  We change
 * the pointers as required.  We lock access to the searchers when
 * search requests are being serviced.  When a request is being serviced
 * grab a read lock, so requests can be concurrent
 * but if the request
 * is servicing, we block out any update attemps.  We make sure all for
 * all requests are serviced before updating.
 */
public class DBSearcher {
    //Double buffer the searchers:
    Searcher currentSearcher;
    /**
     * Holds the searcher built by buildNewSearcher until it is swapped into currentSearcher under
     * the write lock.
     */
    Searcher updatingSearcher;

    //lock strategy
    ReadWriteLock lock;

    ISIndex _isi;    

    private static final int CURRENT = 0;	//build a currentSearcher
    private static final int UPDATE  = 1;	//build an updatingSearcher

    /**
     * Either searcher may be null; the getters build one on first use.
     */
    public DBSearcher(ISIndex isi, Searcher cur, Searcher upd ) {
        _isi = isi;
	currentSearcher  = cur;
	updatingSearcher = upd;
	// Writer preference: once buildNewSearcher waits for the write lock, new readers queue behind
	// it, so a steady stream of searches cannot hold off the swap forever.
	lock = new WriterPreferenceReadWriteLock();	
    }

    //request to access the searchers.  Request for a read lock, making
    //sure all the searches are serviced before returning
    public void useSearchers() throws InterruptedException{
	try {
	    System.out.println("Going to get the useSearchers read lock");
	    // Blocks while a writer holds or waits for the lock. Each successful call must be matched
	    // by exactly one releaseSearchers.
	    lock.readLock().acquire();
	    System.out.println("Got the useSearchers read lock");
	} catch (InterruptedException e) {
	    e.printStackTrace();
	    // Rethrown so the caller knows no read lock is held and must not call releaseSearchers.
	    throw e;
	}

    }
    public void releaseSearchers(){
	// Must pair with a successful useSearchers.
	lock.readLock().release();
    }


    public synchronized Searcher getCurrentSearcher(){
	// buildSearcher can return null, so this can return null; the next call then tries to build
	// again.
	if (currentSearcher == null) {
	    currentSearcher = buildSearcher(DBSearcher.CURRENT);
	}
	return currentSearcher;
    }

    public void setCurrentSearcher(Searcher s){currentSearcher = s;}

    public Searcher getUpdatingSearcher(){
	if (updatingSearcher == null) {
	    updatingSearcher = buildSearcher(DBSearcher.CURRENT);
	}
	return updatingSearcher;
    }

    public void setUpdatingSearcher(Searcher s){updatingSearcher = s;}	

    //build a new currentSearcher

    public boolean buildNewSearcher() {
	boolean buildSuccess = false;
	boolean success = false;
	//need to build up a new currentSearcher
	updatingSearcher = buildSearcher(DBSearcher.CURRENT);
	try {
	    //grab the write lock to protect against requests changing the
	    //searchers as we change them here.
	    System.out.println(new Date().toString() + " Getting the dbsearcher writelock");
	    while (! success ) {
		// Waits up to 10 s (1000*10 ms); false means readers still hold the lock. The loop retries
		// with a 20 s sleep until it succeeds, so there is no upper bound on the wait.
		success = lock.writeLock().attempt(1000*10);
		if (success) {
		    System.out.println(new Date().toString() + " Got the dbsearcher writelock");
		    // Searches in flight are excluded by the write lock, so closing here cannot pull the
		    // index out from under a running search.
		    if (currentSearcher != null) currentSearcher.close();
		    //close the current searcher so its directory is released
		    setCurrentSearcher(null);
		    setCurrentSearcher(updatingSearcher);
		    //make the currentSearcher, the name we'd like to reference from
		    //now on.
		    buildSuccess = true;		
		} else{
		    //the read lock was not released, sleep a bit before getting it
		    System.out.println("\nA reader is still holding the lock, sleeping for 20 seconds....\n");
		    Thread.sleep(1000*20);
		}

	    }
	} 
	catch (InterruptedException e) {
	    System.out.println("Lock acquire interrupted in buildNewSearcher");
	    e.printStackTrace();
	}
	catch (IOException e) {
	    System.out.println("Problem closing the old current searcher");
	    e.printStackTrace();
	} finally {
	    System.out.println(new Date().toString() + " Releasing the dbsearcher writelock");
	    if (success) lock.writeLock().release();
	    System.out.println(new Date().toString() + " Released the dbsearcher writelock");
	}
	return buildSuccess;

    }

    //build a searcher object 
    //@return null if any problems.

    private Searcher buildSearcher(int sType){
	System.out.println(new Date().toString() + " Going to buildSearcher " + sType);
	MultiSearcher ret = null;

	//build a multiSearcher from all the up to date subsearchers

	try {
	    	// The read lock keeps buildNewSearcher from swapping searchers mid-build. On interrupt
	    	// this returns null without holding the lock.
	    	useSearchers();
	    } catch (InterruptedException e) {
		e.printStackTrace();
		System.out.println("BuildSearcher returning null");
		return ret;
	    }

	try {
	    Date date = new Date();
	    // Only servers reported up to date as of now contribute a sub-searcher.
	    Vector upToDateServerNames = _isi.upToDateServerNames(date); 
	    int sz = upToDateServerNames.size();
	    Vector indexSearchers = new Vector();
	    
	    for (int i = 0; i < sz ; i++){ 
	    
		//grab the name of the server that is up to date 
		String name = (String)(upToDateServerNames.elementAt (i));
		//get the ISInfo corresponding to this server

		ISIndex.ISInfo sInfo = _isi.getSInfo (name);
	
		File file = null;
		try {

		    // releaseDirs in the finally runs for every server, whether opening succeeds or not.
		    sInfo.tmpDir.useDirs ();

		    //look in the appropriate directory depending on which 
		    //searcher type we want to build.
		    if (sType == DBSearcher.CURRENT) {
			file = 
			    (new File (sInfo.tmpDir.getReadDir ()));
			//do a findSegmentDir on that
			file = _isi.findSegmentDir(file);
		    } else {
			file = 
			    (new File (sInfo.tmpDir.getWriteDir ()));
			file = _isi.findSegmentDir(file);
		    }

		    // findSegmentDir yields an entry inside the index directory, so its parent is what
		    // IndexSearcher opens. Servers with no match are left out.
		    if (file != null && file.getParent () != null) {
			//file can be dir or file. If null, not a dir and 
			//failed to match 
			//the search string, else its the dir, so go up one level
			IndexSearcher indexSearcher = 
			    new IndexSearcher (file.getParent ());
			//put in vector
			indexSearchers.add (indexSearcher);
		    }

		} catch (IOException e) {
		    // A server that fails to open is skipped; the others still go into the MultiSearcher.
		    e.printStackTrace ();
	
		} catch (InterruptedException e) {
		    e.printStackTrace ();	
		} finally {
		    sInfo.tmpDir.releaseDirs ();
		}

	    }//outer for loop
	    //construct the MultiSearcher over the index searchers
	    try {
		int vectorSize = indexSearchers.size ();
		IndexSearcher indexSearcherArr[] = new IndexSearcher[vectorSize];		for (int i = 0; i < vectorSize; i++) {
		    indexSearcherArr[i] = (IndexSearcher) 
			indexSearchers.elementAt (i);
		}
		// On IOException ret stays null and the caller gets null.
		ret = new MultiSearcher (indexSearcherArr);
	    }catch (IOException e) {
		System.out.println ("Could not create multiSearcher ");
		e.printStackTrace ();
		for (int i = 0; i < indexSearchers.size (); i++) {
		    try {
			((IndexSearcher) indexSearchers.elementAt (i)).close ();
		    } catch (IOException ce) {
			ce.printStackTrace ();
		    }
		}
	    }

	} finally {
	    // The read lock is released even if an unchecked exception escapes the build.
	    releaseSearchers();
	}
	System.out.println(new Date().toString() + " Returning from buildsearcher " + sType);
	return ret;
    }//built a searcher
}
