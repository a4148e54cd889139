/*
 * Runs one concept query over the index server's searchers and delivers the readable hits, writing
 * them to an ObjectOutputStream when one is given or otherwise collecting them in results. run
 * parses the query, holds the ISIndex query lock and searcher while scanning hits from
 * _lastHitNum, filters each hit through the master ACL for _accountList, and emits
 * ResourceSearchResult objects or batched XML strings depending on _returnXML. Each saveObject
 * overload is synchronized and returns false when a stream write fails, which makes run stop
 * early. Timings go to the ISIndex statistics and are appended to runQueries.txt.
 */
package nlk.IndexServer.search;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.IndexServer.index.ISIndex;
import nlk.base.MIMEType;
import nlk.exception.InvalidParameterXcp;
import nlk.indexer.CMDocScore;
import nlk.indexer.CMQueryParser;
import nlk.indexer.CMapSimilarity;
import nlk.indexer.MasterACL;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.XMLResult;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Query;

/**
 *  This class is created to query a collection indicated by Vector and return a vector of SearchResults.
 *
 */

public class ResourceQuery extends ISSearch {
    public String queryString = null;
    public String cm = null;
    public String[] includedServers = null;
    public String indexDir = null;
    public String searchType = null;
    /**
     * Receives ResourceSearchResult objects only when no output stream was supplied.
     */
    public Vector results = null;
    /**
     * Accounts whose permissions are checked against each hit's master ACL.
     */
    protected Vector _accountList = null;

    public ISIndex isi = null;
    public Hits hits = null;

    private Vector _serverList = null;
    private Hashtable _notifyTime = new Hashtable();
    private ObjectOutputStream _oos = null;
    private Date startTime;
    private Date queryFinishTime;

    private boolean _returnXML = false;
    /**
     * Index of the first hit to examine, used for paging.
     */
    private int _lastHitNum    = 0;
    /**
     * Upper bound on readable results emitted by one run, not on hits examined.
     */
    private int _maxHits       = 199;


    public ResourceQuery() {

    }

    public ResourceQuery(String queryString) {
        super(queryString);
    }

    public ResourceQuery(String q, String r, String [] searchAreas, String docIndexDir, String searchType) {
        this.queryString    = q;
        this.cm             = r;
        this.includedServers= searchAreas;
        this.indexDir       = docIndexDir;
        this.searchType     = searchType;
        results             = new Vector();
        isi                 = null;
        _accountList        = null;
    }

    public ResourceQuery(ISIndex isi, String q, String r, String [] searchAreas, String docIndexDir, String searchType) {
        this.queryString    = q;
        this.cm             = r;
        this.includedServers= searchAreas;
        this.indexDir       = docIndexDir;
        this.searchType     = searchType;
        results             = new Vector();
        this.isi            = isi;
        _accountList        = null;
    }

    public ResourceQuery(ISIndex isi, String q, String r, String [] searchAreas, String docIndexDir, String searchType, Vector accountList, Vector serverList, boolean returnXML) {
        this.queryString    = q;
        this.cm             = r;
        this.includedServers= searchAreas;
        this.indexDir       = docIndexDir;
        this.searchType     = searchType;
        results             = new Vector();
        this.isi            = isi;

        _returnXML          = returnXML;

        _accountList        = accountList;
        _serverList         = serverList;
    }

    /**
     * With oos set, results are streamed instead of stored, and lastHitNum and maxHits replace the
     * defaults of 0 and 199.
     */
    public ResourceQuery(ISIndex isi, String q, String r, String [] searchAreas, String docIndexDir, String searchType, Vector accountList, Vector serverList, ObjectOutputStream oos, boolean returnXML, int lastHitNum, int maxHits) {
        this.queryString    = q;
        this.cm             = r;
        this.includedServers= searchAreas;
        this.indexDir       = docIndexDir;
        this.searchType     = searchType;
        results             = new Vector();
        this.isi            = isi;
        _oos                = oos;

        _returnXML          = returnXML;

        _accountList        = accountList;
        _serverList         = serverList;
        _lastHitNum         = lastHitNum;
        _maxHits            = maxHits;
    }


    /**
     * Reports true once at least three whole minutes have passed since run started, because
     * elapsed time is floored to minutes before the comparison: 170 seconds gives 2 and false, 185
     * seconds gives 3 and true. Before run starts it returns false.
     */
    public synchronized boolean checkAlive() {
        Date now = new Date();

        long queryTime;
        if (startTime == null) {
            queryTime = 0;
        } else {
            queryTime = now.getTime() - startTime.getTime();
        }
        long min = queryTime / (60 * 1000);
        return min > 2;
    }

    /**
     * Writes the result to the stream, or appends it to results when no stream is set; a write
     * failure returns false, which run treats as a signal to stop.
     */
    public synchronized boolean saveObject(ResourceSearchResult rsr) {

        if (_oos != null) {
            try {
                System.out.println("Writing " + rsr.getName());
                _oos.writeObject(rsr);
            } catch (IOException e) {
                System.out.println("ResourceQuery::IOException writing to output stream " + e);
                e.printStackTrace();
                return false;
            }
        } else {
            results.add(rsr);
        }
        return true;

    }

    /**
     * Writes only when a stream is set; with no stream the document is not kept and true is
     * returned.
     */
    public synchronized boolean saveObject(Document doc) {

        if (_oos != null) {
            try {
                System.out.println("Writing " + doc.get("title"));
                _oos.writeObject(doc);
            } catch (IOException e) {
                System.out.println("ResourceQuery::IOException writing to output stream " + e);
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Used for XML batches and XML errors; a failed write returns false so the caller can
     * discontinue the search.
     */
    public synchronized boolean saveObject(Vector v) {

        if (_oos != null) {
            try {
                _oos.writeObject(v);
            } catch (IOException e) {
                System.out.println("ResourceQuery::SaveObject IOException writing to output stream " + e);
                System.out.println("ResourceQuery::SaveObject Discontinuing Search");

                return false;
            }
        }

        return true;
    }

    /**
     * Appends one comma-separated line to runQueries.txt in the working directory in the order
     * date, concepts, result count, total, query and transmit seconds, which differs from the
     * parameter order.
     */
    public synchronized void saveQuery(String theConcepts, double secs, double queryTime, double transmitTime, int numResults) {
        try {
            FileWriter fw = new FileWriter("runQueries.txt", true);
            fw.write(new Date() + "," + theConcepts + "," + numResults + "," + secs + "," + queryTime + "," + transmitTime + "\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The searcher and lock taken inside the try are released in its finally, so each return after
     * they are taken, including a null MultiSearcher or a failed write, still releases them and
     * records timings.
     */
    public void run() {
        int j = 0;

        String lastSid = "";

        MasterACL aMACL = null;

        String productionArea = "";

        int nosearchAllowedFalse= 0;
        int checkFalse = 0;
        int checkTrue = 0;

        Vector resultsToSend = null;
        int NUM_TO_SEND = 30;

        startTime = new Date();

        String sid = "";

        Float rscore;
        String docTitle;
        String docDescription;
        String mimeTypeString;
        MIMEType mt;
        MIMEType smt;
        String pid = "";
        String rid = "";
        String realMimeType = "";
        String contentFrag = null;

        // Without a supplied ISIndex one is built from indexDir; with neither, run returns before
        // taking any lock.
        if (isi == null) {
            if (indexDir == null) {
                System.out.println("ResourceQuery::The index server index has not been created, and there is not directory, so we will fail");
                return;
            }
            isi = new ISIndex(indexDir);
        }

        Date now = new Date();

        // parse the query string
        final CMQueryParser p = new CMQueryParser();

        final Query query = p.parse(queryString);

        // A query the parser cannot build ends the run before any lock is taken, so nothing is
        // sent.
        if (query == null) {
            return;
        }

        System.out.println("Searching for: " + query.toString("concepts"));

        try {
            isi.getQueryLock();
            isi.getUpdater().useSearcher();
            MultiSearcher ms = isi.getMS();
            if (ms == null)
                return;

            ms.setSimilarity(new CMapSimilarity());
            CMDocScore cmDocS = new CMDocScore();
            try {
                System.out.print("Going to query...");
                hits = ms.search(query);
                System.out.println("Done.");

            } catch (BooleanQuery.TooManyClauses bc) {
                if (_returnXML) {
                    String xmlError = XMLResult.createErrorResult("tooManyBoolean", "tooManyBooleanDesc");
                    Vector vv = new Vector();
                    vv.add(xmlError);
                    saveObject(vv);
                } else {
                    ResourceSearchResult rs = ResourceSearchResult.createErrorResult("tooManyBoolean", "tooManyBooleanDesc");
                    saveObject(rs);
                }
                return;

            } catch(Exception e) {
                if (_returnXML) {
                    String xmlError = XMLResult.createErrorResult("generalParseError", "generalParseErrorDesc");
                    Vector vv = new Vector();
                    vv.add(xmlError);
                    saveObject(vv);
                } else {
                    ResourceSearchResult rs = ResourceSearchResult.createErrorResult("generalParseError", "generalParseErrorDesc");
                    saveObject(rs);
                }

                return;
            } finally {
                queryFinishTime = new Date();
            }

            boolean hasRead = false;


            if (hits != null) {
                int itemsToStart = _lastHitNum;

                // the requested page starts past the last hit
                if (itemsToStart > hits.length())
                    return;

                System.out.println(" we got " + hits.length() + " hits before filtering.");

                // Paging example: with _lastHitNum 20 and _maxHits 10, hits from index 20 are
                // examined until 10 readable ones are emitted or the hits run out; a start equal
                // to the hit count emits nothing.
                for (int x = itemsToStart; x < hits.length() && j < _maxHits; x++) {
                    Document doc = hits.doc(x);

                    if (doc != null) {

                        sid = doc.get("sid");
                        pid = doc.get("pid");
                        rid = doc.get("rid");
                        String url = "---";
                        // optimize if doc has already been read

                        String readStatus = doc.get("readStatus");

                        // A missing or "hidden" read status needs an ACL check; any other value is
                        // taken as already readable and counted in checkTrue.
                        if (readStatus == null || readStatus.equals("hidden")) {
                            checkFalse++;

                            // test to see if we need to get the acl for accts
                            if (!lastSid.equals(sid)) {
                                // The ACL is fetched again only when the sid differs from the
                                // previous hit's, starting from an empty lastSid, so consecutive
                                // hits from one sid share a lookup.
                                aMACL = isi.getMACL(sid);
                                lastSid = sid;
                            }

                            // check whether the accounts may read this document
                            if (aMACL != null && aMACL.checkPermissionForQuery(_accountList, pid)) {
                                // A missing ACL counts as denied; each denial increments
                                // nosearchAllowedFalse, which the XML results carry as the
                                // filtered count so far.
                                hasRead = true;
                            } else {
                                hasRead = false;
                                nosearchAllowedFalse++;
                            }
                        } else // We've established readability already
                        {
                            checkTrue++;
                            hasRead = true;
                        }


                        if (hasRead) {


                            if (_returnXML) {
                                // XML strings are sent in batches of NUM_TO_SEND: 65 readable hits
                                // go out as 30, 30 and, after the loop, 5.
                                if (resultsToSend == null)
                                    resultsToSend = new Vector(NUM_TO_SEND);
                                resultsToSend.add(XMLResult.toXML(doc, hits.score(x), queryString, x, hits.length(), nosearchAllowedFalse));
                                if (resultsToSend.size() == NUM_TO_SEND) {
                                    boolean bb = saveObject(resultsToSend);
                                    resultsToSend = null;
                                    if (!bb)
                                        return;
                                }
                            } else {

                                docDescription = doc.get("desc");
                                docTitle = doc.get("title");

                                mimeTypeString = doc.get("mimeType");

                                if (mimeTypeString == null) {
                                    // Documents without a mimeType get a placeholder type so
                                    // MIMEType has a value; smt stays null when realMimeType is
                                    // absent.
                                    mimeTypeString = "x-unknown/x-unknown";
                                }

                                mt = new MIMEType(mimeTypeString);

                                smt = null;

                                realMimeType = doc.get("realMimeType");

                                if (realMimeType != null) {
                                    smt = new MIMEType(realMimeType);
                                }

                                ImageIcon icon = null;


                                // cmDocS is reset for each document with the query text before it
                                // derives the result score from the Lucene hit score.
                                cmDocS.reset(doc, queryString);

                                rscore = new Float(cmDocS.score(hits.score(x)));

                                // Packs server with folder path, url and author into one tagged
                                // string; a missing field appears as the text null.
                                contentFrag = "Text<server:" + doc.get("server") + doc.get("folderPath") + ">" +
                                        "Text<url:" + doc.get("url") + ">" +
                                        "Text<author:" + doc.get("author") + ">";


                                ResourceSearchResult rs = new ResourceSearchResult(docTitle, docDescription, mt, smt, sid, pid, rid, rscore, icon, contentFrag);

                                boolean t = saveObject(rs);
                                if (!t)
                                    return;
                            }
                            // j counts only emitted readable results, so filtered hits do not use
                            // up _maxHits.
                            j++;
                        }
                    } else {
                        System.out.println("Document " + x + " in the results list " + hits.length() + "  was null ");
                    }
                }
            } else {
                System.out.println("hits was null");
            }
            // Sends the final partial XML batch, if any.
            if (resultsToSend != null) {
                saveObject(resultsToSend);
                resultsToSend = null;
            }

            //close the stream

            if (_oos != null)
                _oos.flush();

            System.out.println("\n\nWe now have " + j + " total results");

        } catch (FileNotFoundException fnfe) {
            System.out.println("Had a problem with " + productionArea);
            fnfe.printStackTrace();
            return;
        } catch (IOException ioe) {

            System.out.println("IO exception " + ioe);
            ioe.printStackTrace();
            return;
        } catch (java.lang.Exception e) {

            System.out.println("Exception getting results " + e);
            e.printStackTrace();
            return;
        } finally {
            // Releases the searcher and then the query lock, the reverse of the order they were
            // taken.
            isi.getUpdater().releaseSearcher();
            isi.releaseQueryLock();

            Date finishTime = new Date();

            // If the search never set queryFinishTime, for example when getting the searcher
            // failed, query time is taken as zero.
            if (queryFinishTime == null) {
                queryFinishTime = startTime;
            }

            // Example: start at 0 ms, search done at 1200 ms and finish at 2000 ms give 1.2 s
            // query, 0.8 s transmit and 2.0 s elapsed; the millisecond values go to the ISIndex
            // statistics.
            long qT1 = queryFinishTime.getTime() - startTime.getTime();
            double qT = (double) (qT1 / 1000.0);
            long transmitT1 = finishTime.getTime() - queryFinishTime.getTime();
            double transmitT = (double) (transmitT1 / 1000.0);
            long searchTime = finishTime.getTime() - startTime.getTime();
            double pct = (double) (searchTime / 1000.0);

            isi.getISS().queryPrep.update(qT1);
            isi.getISS().queryTransmission.update(transmitT1);
            isi.getISS().query.update(searchTime);

            System.out.println("Query finished...\n" +
                    "   Elapsed Time:  " + pct + " secs\n" +
                    "   Query Time:    " + qT + " secs\n" +
                    "   Transmit Time: " + transmitT + " secs\n");

            // log the query
            String justQueryTerms = null;

            // Logs the concept terms together with j, the number of results emitted.
            if (query != null) {

                justQueryTerms = query.toString("concepts");

                saveQuery(justQueryTerms, pct, qT, transmitT, j);
            }
        }
    }

    /**
     * Sends a tooBusy error through the same saveObject paths and format the query's own errors
     * use.
     */
    public void tooBusy() throws InvalidParameterXcp {
        if (_returnXML) {
            String xmlError = XMLResult.createErrorResult("tooBusy", "tooBusyDesc");
            Vector vv = new Vector();
            vv.add(xmlError);
            saveObject(vv);
        } else {
            ResourceSearchResult rs = ResourceSearchResult.createErrorResult("tooBusy", "tooBusyDesc");
            saveObject(rs);
        }
    }
}
