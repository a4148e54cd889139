package nlk.IndexServer.updater;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.IndexServer.index.ISIndex;

import org.apache.lucene.search.Searcher;

/**
 * Schedules and performs updates.  Does this for both transitions of
 * directories and pure changes to index within.
 *
 */
public class Updater{

    ISIndex isi;
    DBSearcher searcher;
    /**
     * Ids queued by notifyFullUpdate; the ids handled leave both vectors only after every queued id
     * has been handled.
     */
    Vector serverIdsToUpdate;
    Vector serverIdsThatChanged;

    boolean completedInit = false;

    //we do a full update (transitioning directories) for
    //those serverIdsToUpdate and
    //do an incremental update for the serverIdsThatChanged
    public Updater(ISIndex inIsi) {
	isi = inIsi;	//we use the index object to change various names of subsearcher directories;
	// No searchers yet; the first getCurrentSearcher builds one.
	searcher = new DBSearcher(inIsi, null, null);
	serverIdsToUpdate = new Vector();	//need to update all
	serverIdsThatChanged = new Vector();    //just need to update these
    }

    public void useSearcher() throws InterruptedException {
	searcher.useSearchers();
    }

    public void releaseSearcher() {
	searcher.releaseSearchers();
    }

    //notify the updater that a complete update of all the data is needed
    //(incl. dir transition)
    public void notifyFullUpdate(String serverId) {
	serverIdsToUpdate.add(serverId);
    }

    //notify the updater that only incremental changes (i.e. in-situ changes)
    //as opposed to directory transitions have occured.
    public void notifyIndexChanged(String serverId) {
	serverIdsThatChanged.add(serverId);
    }

    //process the updates asked for by notifyFullUpdate and notifyIndexChanged
    public void process(){

	// With nothing queued, no searcher is rebuilt.
	if (serverIdsToUpdate.size() > 0 || serverIdsThatChanged.size() > 0) {
	    System.out.println("\n\n\nFull updates for " + serverIdsToUpdate.size() + " servers and incremental updates for " + 
		               serverIdsThatChanged.size() + " servers.\n\n\n");

	    int idx = 0;

	    // Any Throwable skips clearing the queues and the rebuild, so the queued ids are processed
	    // again on the next run.
	    try {

		//process the ones that require us to use the tmp dir

		for (idx = 0; idx < serverIdsToUpdate.size(); idx++) {
		    //get the name of the server we need to change
		    String serverName = (String)serverIdsToUpdate.elementAt(idx);
		    System.out.println("Updating server " + serverName);
		    //get the ISInfo corresponding to this name
		    ISIndex.ISInfo sInfo = isi.getSInfo(serverName);
		    //call switchDirs
		    boolean success = sInfo.tmpDir.switchDirs();
		    // Read after switchDirs, so this is the directory that now serves reads; the new id
		    // and time are written there.
		    String prevWriteDir = sInfo.tmpDir.getReadDir();
		    System.out.println("Successful transition = " + success);
		    //deal with the contained index
		    if (success) {
			//do some internal bookkeeping in isi
			File file = isi.findSegmentDir(new File(prevWriteDir));
			// A server with no segment directory keeps its old path and time.
			if (file != null) {
			    //put in the new path
			    sInfo.path = file.getParent();
			    
			    //update date and id info
			    Date d = new Date();
			    isi.writeId(prevWriteDir, serverName);
			    isi.writeTime(prevWriteDir, d);
			    sInfo.time = d;
			    //put in isi map
			    isi.putISInfo(serverName, sInfo);
			}
		    }

		}

		//for the serverIdsThatChanged, need do no dir transition,
		//deal with index that changed in place.

		int i;
		for (i = 0; i < serverIdsThatChanged.size(); i++) {
		    //get the name of the server we need to change
		    String serverName = (String)serverIdsThatChanged.elementAt(i);
		    System.out.println("Updating server " + serverName);

		    //get the ISInfo corresponding to this name
		    ISIndex.ISInfo sInfo = isi.getSInfo(serverName);

		    //get the read dir, we dont need any new stuff, index
		    //replaced it in place
		    String readDir = sInfo.tmpDir.getReadDir();
		    //need to get seg dir
		    File file = isi.findSegmentDir(new File(readDir));
		    // Same bookkeeping as a full update, but in the read directory, since the index
		    // changed in place.
		    if (file != null) {			
			//update path, updatetime, id, in internal map
			sInfo.path = file.getParent();
			Date d = new Date();
			
			isi.writeId(readDir, serverName);
			isi.writeTime(readDir, d);
			sInfo.time = d;
			isi.putISInfo(serverName, sInfo);

		    }

		}
		//clear out the processed ids from the vectors
		serverIdsToUpdate.subList(0, idx).clear();
		serverIdsThatChanged.subList(0, i).clear();

		//build a new searcher and install it
		searcher.buildNewSearcher();
	    
	    }catch (Throwable t) {
		// Catching everything keeps the Timer alive: an exception escaping a TimerTask ends the
		// Timer's thread and no further runs occur.
		System.out.println("\n\n\n\n\n\n\nCaught throwable " + t + " in Updater Process \n\n\n\n\n\n\n");
		t.printStackTrace();
	    }

	}
    }

    public Searcher getCurrentSearcher() {
	return searcher.getCurrentSearcher();
    }
    //simple timer. Trigger a process run every 3 minutes
    public void go(){
	//schedule the timer from a separate thread
	new Thread() {
		// This thread exits right after scheduling; process runs on the Timer's own thread.
		public void run() {
		    TimerTask timerTask = 
			new TimerTask() {
				public void run() {
				    System.out.println("Going to Process at time " + new Date());
				    process();
				}
			    };

		    // First run immediately (delay 0), then every 180000 ms (3*60*1000). With fixed-rate
		    // scheduling, runs that fall behind are made up in quick succession.
		    Timer tim = new Timer();
		    //every 3 min
		    tim.scheduleAtFixedRate(timerTask, 0,         (3*60*1000));
		}
	    }.start();

    } 

    public boolean getInitCompleted() {
	return completedInit;
    }

}
