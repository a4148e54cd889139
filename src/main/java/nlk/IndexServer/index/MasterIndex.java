/*
 * Keeps one process-wide record of which of two merge directories under the index server's
 * directory, merge0 or merge1, holds the current master index. init must run first: it stores the
 * ISIndex and picks the current directory from each directory's done marker and modification time.
 * A ThreadedMergeIndices run merges every up-to-date server index into the other directory, marks
 * it done and flips the shared _currentDirNum, so successive merges alternate between the two
 * directories.
 */
package nlk.IndexServer.index;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import nlk.indexer.CMapAnalyzer;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;

/**
 *  This is a singleton
 */

public class MasterIndex {

    // singleton
    private static MasterIndex ourInstance = new MasterIndex();

    /**
     * Set by init; a merge run reads its directory and server map, so running a merge before init
     * dereferences null.
     */
    private ISIndex _isi                   = null;
    /**
     * 0 selects merge0, 1 selects merge1, and -1 means no finished merge directory was found.
     */
    private int _currentDirNum             = 0;
    private String _mergePathnameZero      = "/merge0";
    private String _mergePathnameOne       = "/merge1";
    private String _masterIndexPath;

    public static MasterIndex getInstance() {
        return ourInstance;
    }

    private MasterIndex() {

    }

    /**
     * Example: both directories exist with done markers and merge1 was modified later, so 1 is
     * chosen; equal modification times also give 1. A directory without its done marker counts as
     * unfinished, and -1 results when only such directories exist. When neither exists the value
     * stays 0.
     */
    public void init(ISIndex isi) {
        _isi = isi;
        _currentDirNum = 0;

        _mergePathnameZero = _isi._indexDirectory + "/merge0";
        _mergePathnameOne  = _isi._indexDirectory + "/merge1";

        File f0 = new File(_mergePathnameZero);
        File f1 = new File(_mergePathnameOne);

        long modificationZero = f0.lastModified();
        long modificationOne  = f1.lastModified();


        File f0IsDone = new File(_mergePathnameZero + "/done");
        File f1IsDone = new File(_mergePathnameOne + "/done");

        if (f0.exists()) {
            if (f1.exists()) {
                if (f0IsDone.exists()) {
                    if (f1IsDone.exists()) {
                        if (modificationZero > modificationOne) {
                            _currentDirNum = 0;
                        } else {
                            _currentDirNum = 1;
                        }
                    } else {
                        _currentDirNum = 0;
                    }
                } else {
                    if (f1IsDone.exists()) {
                        _currentDirNum = 1;
                    } else {
                        _currentDirNum = -1;
                    }
                }
            } else {
                if (f0IsDone.exists()) {
                    _currentDirNum = 0;
                } else {
                    _currentDirNum = -1;
                }
            }
        } else {
            if (f1.exists()) {
                if (f1IsDone.exists()) {
                    _currentDirNum = 1;
                } else {
                    _currentDirNum = -1;
                }
            }
        }


    }

    /**
     * False only when _currentDirNum is -1, including before any merge has finished.
     */
    public boolean isReady() {
        if (_currentDirNum >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public class ThreadedMergeIndices extends Thread {
        String _mergeDir = null;

        /**
         * The target is fixed at construction as the directory that is not current, with -1
         * treated like 1, so that case merges into merge0.
         */
        public ThreadedMergeIndices() {
            if (_currentDirNum == 0) {
                _mergeDir = _mergePathnameOne;
            } else {
                _mergeDir = _mergePathnameZero;
            }
        }


        public void run() {
            // Only servers the ISIndex reports as up to date now are merged; each name is mapped
            // to an index path through _servers.
            Vector upToDateServerNames = _isi.upToDateServerNames(new Date());

            FSDirectory directories [] = new FSDirectory[upToDateServerNames.size()];
            Enumeration servers = upToDateServerNames.elements();

            int i = 0;
            while (servers.hasMoreElements()) {
                String serverName = (String) servers.nextElement();

                String path = (String) (_isi._servers.get(serverName));
                // Names without a path or whose directory fails to open are skipped without
                // stopping the merge, so i counts opened directories.
                if (path != null) {
                    try {
                        directories[i] = FSDirectory.getDirectory(path, false);
                        i++;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }

            // only merge the directories that could be opened
            if (i < directories.length) {
                // Shrinks the array to the opened entries so addIndexes and the closing loop see
                // no null slots; 4 servers with 1 failure leave 3 entries.
                FSDirectory opened [] = new FSDirectory[i];
                System.arraycopy(directories, 0, opened, 0, i);
                directories = opened;
            }

            IndexWriter sndWriter = null;
            try {
                //write to different dir
                System.out.println("Opening Writer");
                // the marker of an earlier merge into this directory no longer holds
                new File(_mergeDir + "/done").delete();
                // The create flag starts an empty index, discarding whatever this directory held
                // before.
                sndWriter = new IndexWriter(_mergeDir, new CMapAnalyzer(), true);
                System.out.println("adding readers");
                sndWriter.addIndexes(directories);
                System.out.println("optimizing");
                sndWriter.optimize();
                System.out.println("closing");
                sndWriter.close();
                sndWriter = null;
                // mark the merge directory as complete so init will choose it
                new File(_mergeDir + "/done").createNewFile();
                System.out.println("Done.");

                // now we are done
                if (_currentDirNum == 0) {
                    // Switches only after the done marker is written; an IOException above skips
                    // this, leaving the previous directory current.
                    _currentDirNum = 1;
                } else {
                    _currentDirNum = 0;
                }

            } catch (IOException e2) {
                System.out.println("Error merging the files to the master index " + e2);
                e2.printStackTrace();
            } finally {
                if (sndWriter != null) {
                    try {
                        sndWriter.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                // Server directories are closed whether or not the merge succeeded, and one close
                // failure does not stop the rest.
                for (int j = 0; j < directories.length; j++) {
                    try {
                        directories[j].close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
