package nlk.IndexServer;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.io.CommHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import nlk.IndexServer.index.EncodedIndex;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.CMIndex;
import nlk.indexer.CMQueryToken;
import nlk.indexer.IndexChangeTracker;
import nlk.indexer.RemoteQueryThread;
import nlk.indexer.ResultListener;
import nlk.resio.RequestHandler;
import nlk.util.ServerList;

/**
 * An object to communicate with an Index Server
 *
 * It can be used to query for index information,
 * and it can also be used to send files to the
 * IndexServer
 **/
public class ISRHClient {
    // url for communication with the index server
    public String _isHost="index-host.example";

    // did the index change since last time?
    boolean _indexChanged=true;

    ObjectId _indexServerId = null;

    int _port = 0;

    int _webserverPort = 0;

    String _ipAddr = "";

    // reference to the server info, if it was passed in
    ServerInfo _serverInfo = null;

    // keeps socket connection open for data transfer
    public CommHelper ch = null;

    // hashtable to keep track of all queries currently being run
    // maps CMQueryToken -> RemoteQueryThread
    private static Hashtable _pendingQueries = new Hashtable();

    public ISRHClient() {
        System.out.println("ISRHClient::<>: Created default ISClient.");
    }

    public ISRHClient(ServerInfo serverInfo) {
        String methodName = "ISRHClient::<>: ";
        if(serverInfo == null) {
            throw new NullPointerException("serverInfo");
        }

        _serverInfo = serverInfo;
        _isHost = serverInfo.getHostName();
        _indexServerId = new ObjectId(serverInfo.getServerId());
        _port = serverInfo.getPortNumber();
        _webserverPort = serverInfo.getWebserverPortNumber();

        _ipAddr = serverInfo.getIPAddress();

        System.out.println(methodName + "Created ISClient with host " + _isHost + ", id: " + _indexServerId);
    }

    public ISRHClient(String host, ObjectId serverId) {
        String methodName = "ISRHClient::<>: ";
        _isHost = host;
        _indexServerId = serverId;
        System.out.println(methodName + "Created a specific ISClient with host " + host + ", id: " + serverId);
    }

    /**
     * Ask the index server if it contains a certain id
     *
     * @param serverId A unique id representing
     * the attached indexed server asking about.
     *
     * @return True if the index contains
     * documents from that server.
     **/
    public boolean indexContains (String serverId) throws GenericXcp {
        Hashtable params = new Hashtable(2);
        params.put("function.name", "indexContains");
        params.put("server.id", serverId);
        // The reply is cast to Boolean, so a reply of any other type throws ClassCastException.
        return ((Boolean)RequestHandler.sendServerRequest(_indexServerId, "IndexServerService", params)).booleanValue();
    }

    /**
     * Ask the index server to list all the servers it contains
     *
     * @return A vector of Ids of servers who's documents
     * the index contains. */
    public Vector indexContainsList () throws GenericXcp {
        Hashtable params = new Hashtable(1);
        params.put("function.name", "indexContainsList");
        return (Vector)RequestHandler.sendServerRequest(_indexServerId, "IndexServerService", params);
    }

    /**
     * Returns the server info this client was created with, or null
     * if none was passed in.
     */
    public ServerInfo getServerInfoRef() {
        return _serverInfo;
    }

    /*
     * This doesn't do anything
     */
    public void init () {}

    public boolean connected() {
        ServerList slist = null;
        ServerInfo si = null;
        slist = ServerList.getServerList ();

        // A client built from a ServerInfo is looked up by id. The other constructors leave
        // _serverInfo null, so the lookup falls back to _ipAddr and _port, which they leave at
        // their initial values.
        if(_serverInfo != null) {
            si = slist.getServerInfo(_indexServerId);
        }
        else {
            // no server info passed in, look for it in server list
            si = slist.getServerInfo(_ipAddr, String.valueOf(_port), "indexer");
        }

        // Only a status of exactly "up" counts as connected. A server missing from the list counts
        // as not connected.
        if (si != null)
            return si.getStatus().equals("up");
        else return false;
    }

    public boolean addDocument () {
        return true;
    }

    public boolean removeDocument () {
        return true;
    }

    public boolean deleteIndex () {
        return true;
    }

    public boolean test () {
        return true;
    }

    /**
     * Execute a query and return the results in a Vector.
     *
     * <p>This calls the query() method with a null listener and a
     * maximum number of results set to 200.
     *
     * @param query The query
     * @exception Exception  Could not connect or process query.
     */
    public Vector query (String query) throws Exception {
        // Uses start 0, no listener and no token, so this query cannot be cancelled.
        return query(query, null, 0, 200, null);
    }

    /**
     * Execute a query and return the results in the Vector
     *
     * <p>This calls the query() method and adds the results of the
     * query to the listerner. Also returns a vector with the results
     * for convenience.
     *
     * @param query Query for semantic search
     * @param listener Listener that gets called when query returns
     */
    public Vector query (String query, ResultListener listener, int start, int maxNumResults) 
        throws Exception {
        return query(query, listener, start, maxNumResults, null);
    }

    /**
     * Execute a query and return the results in the Vector
     *
     * <p>This calls the query() method and adds the results of the
     * query to the listerner. Also returns a vector with the results
     * for convenience.
     *
     * @param query Query for semantic search
     * @param listener Listener that gets called when query returns
     * @param token CMQueryToken to use
     */
    public Vector query(String query, ResultListener listener, int start, int maxNumResults,
                        CMQueryToken token) 
        throws Exception {
        String methodName = "ISRHClient::query: ";

        RemoteQueryThread rqt =
            new RemoteQueryThread(query, _indexServerId, "IndexServerService",
                                  listener, start, maxNumResults);

        System.out.println(methodName + "Starting query thread for: " + query);
        try {
            // The token is registered only while the query runs, so cancelSearch can reach it
            // during executeQuery. The finally block unregisters it even when the query throws. A
            // null token is never registered, so that query cannot be cancelled.
            addPending(token, rqt);
            // An open connection in ch is reused; otherwise the query thread makes its own.
            boolean reused = false;
            synchronized(this) {
                if(ch != null) {
                    rqt.executeQuery(ch);
                    reused = true;
                }
            }
            if(!reused) rqt.executeQuery();
        } finally {
            removePending(token);
        }
        System.out.println(methodName + "Done.");

        return rqt.getResults();
    }


    /**
     * Execute a query, passing the results to the listener, and
     * return the number of results.
     *
     * @param query The query
     * @param listener Listener that gets called when query returns
     */
    public int socketQuery (String query, ResultListener listener) 
        throws Exception {
        String methodName = "ISRHClient::socketQuery: ";

        RemoteQueryThread rqt =
            new RemoteQueryThread(query, _indexServerId, "IndexServerService", listener);

        System.out.println(methodName + "Starting query thread for: " + query);
        rqt.executeQuery();
        System.out.println(methodName + "Done.");

        return rqt.getNumResults();
    }


    /**
     * Ask the index server how many indexed servers
     * it contains information for
     */
    public int numServers () throws GenericXcp {
        Hashtable params = new Hashtable(1);
        params.put("function.name", "numServers");

        return ((Integer)RequestHandler.sendServerRequest(_indexServerId, "IndexServerService",
                                                          params)).intValue();
    }

    public Integer sendServerInfo (String name, String host, int portNum) throws GenericXcp {
        Hashtable params = new Hashtable(4);
        params.put("function.name", "sendServerInfo");
        params.put("send.server.name", name);
        params.put("send.server.ip", host);
        params.put("send.server.port", new Integer(portNum));
        return (Integer)(RequestHandler.sendServerRequest(_indexServerId, "IndexServerService",
                                                          params));
    }

    /**
     * Encode the index (if it changed) and send it to the Index Server
     * in a background thread.
     */
    public void sendIndex (String serverId, String jarPath, boolean indexChanged,
                           String sid) {
        EncodedIndex encodedIndex =
            new EncodedIndex (jarPath, sid, sid + ".jar");

        // Stored on the client; SendThread copies it when it is created.
        _indexChanged = indexChanged;
        sendIndex(serverId, encodedIndex);
    }

    /**
     * Send the pending index changes tracked by the given tracker to
     * the Index Server in a background thread.
     */
    public void sendIndex (String serverId, String jarPath, boolean indexChanged,
                           String sid, IndexChangeTracker ict) {
        _indexChanged = indexChanged;
        // The change file comes from the tracker. The true flag makes the thread send 'C' rather
        // than 'T'.
        SendThread st = new SendThread(serverId, ict.getSendFileAndSwitch(), sid, true);
        st.start();
    }

    /**
     * Encode the given index (if it changed) and send it to the Index
     * Server in a background thread.
     */
    public void sendIndex (String serverId, EncodedIndex encodedIndex) {
        String methodName = "ISRHClient::sendIndex: ";
        try {
            // An unchanged index is not re-encoded. The thread then sends only 'F' and no file.
            if(_indexChanged) {
                encodedIndex.encode();
            }
            System.out.println(methodName + "Starting SendThread with encoded index server ID: " + encodedIndex.getSid());
            SendThread st = new SendThread(serverId, encodedIndex.getJarName(), encodedIndex.getSid());
            st.start();
        } catch(IOException e) {
            System.out.println(methodName + "Could not create the encoded index to send to the index server " + e);
            e.printStackTrace();
        }
    }

    /**
     * ISRHClient.SendThread class.
     *
     * Sends the encoded index to the Index Server over a socket connection
     */
    public class SendThread extends Thread {
        boolean sendSuccess;
	String _serverName = null;
        String _filename = "";
	String _id = null;
        boolean _changes = false;
        boolean _sendChanged = false;


        public SendThread (String serverId, String filename, String sid) {
            this(serverId, filename, sid, false);
        }

        public SendThread (String serverId, String filename, String sid, boolean changes) {
            sendSuccess = false;
	    _serverName = serverId;
            _filename = filename;
            _id = sid;
            _changes = changes;
            _sendChanged = _indexChanged;
        }

        public boolean getSuccess() {
            return sendSuccess;
        }

        public void run () {
            String methodName = "ISRHClient.SendThread::run: ";

            // In change-set mode, an empty or missing change file ends the thread without
            // connecting and without running the recovery below.
            if(_sendChanged && _changes && isQueueEmpty()) {
                System.out.println(methodName + "ERROR: Index has changed, but queue does not contain any changes!");
                return;
            }

            // "switches" to tell the server what we're doing
            //
            // T: this is a full transfer
            // F: the index doesn't have any changes
            // C: this is a set of changes to the index
            String isChangesSwitch = "T";
            String noChangesSwitch = "F";
            String hasChangesSwitch = "C";

            int numBytes = 0;
            int totalBytes = 0;
            int bufSize = 1024*8;
            byte buf[] = new byte[bufSize];
            int size = 0;
            
            InputStream inData = null;
            OutputStream outServData = null;

            synchronized(ISRHClient.this) {
            try {
                System.out.println(methodName + "Creating socket connection to " + _isHost);

                // open socket if need to
                if(ch == null) {
                    // ch belongs to the outer client and is shared with query() and with other
                    // SendThreads of the same client.
                    ch = RequestHandler.talkToService(_indexServerId, "IndexServerService");
                }
                Socket c = ch.getSocket();
                // Two-minute read timeout (120000 ms) on the socket.
                c.setSoTimeout(120000);
                outServData = new BufferedOutputStream(c.getOutputStream());

                // Let the server know what the source of this connection is.
                //
                byte[] buffer = _serverName.getBytes();
                // The length goes out as a single byte, and write() keeps only the low 8 bits. A
                // 300-byte name would be announced as 44 (300 & 0xFF), so the prefix matches only
                // names shorter than 256 bytes.
                outServData.write((new Integer(buffer.length)).byteValue());
                outServData.write(buffer);

                // Let the server know what the id is that this
                // resource is identified by
                //
                String sid = _id;
                System.out.println(methodName + "ID: " + sid);
                buffer = sid.getBytes();
                outServData.write((new Integer(buffer.length)).byteValue());
                outServData.write(buffer);
                System.out.println(methodName + "Sent server ID: " + sid);

                // _indexChanged is copied from the outer client when the thread is created, so a
                // later sendIndex call made before this point does not change what gets sent.
                if(_sendChanged) {
                    // it changed, send the index
                    if(_changes) {
                        // tell the server we are sending a set of changes
                        outServData.write(hasChangesSwitch.getBytes());
                        System.out.println(methodName + "Sent 'C'.");
                    }
                    else {
                        // tell the server this is an full transfer
                        outServData.write(isChangesSwitch.getBytes());
                        System.out.println(methodName + "Sent 'T'.");
                    }

                    // tell the server to expect an encoded index
                    // from the network, and send it.
                    //
                    // file to send to the server
                    System.out.println(methodName + "Starting transfer of encoded index file: " + _filename);

                    // The integer division only estimates the count for logging. A 20000-byte file
                    // reports 2 loops but takes 3 reads.
                    int numLoops = (int)(new File(_filename).length()/bufSize);
                    System.out.println("Sending will require "+numLoops+" loops.");

                    int loops = 0;
                    inData = new BufferedInputStream(new FileInputStream(_filename));
                    // read() returns -1 at end of file, which ends the loop.
                    while((numBytes=inData.read(buf)) > 0) {
                        totalBytes += numBytes;
                        outServData.write(buf, 0, numBytes);
                        // Flushing each 8 KB chunk pushes data to the server at once rather than
                        // waiting for the buffer to fill.
                        outServData.flush();
                        loops++;
                        // Progress is printed every 1000 chunks, about 8 MB (1000 × 8192 bytes).
                        if(loops % 1000 == 0)
                            System.out.println(methodName + "Bytes transfered so far: " + totalBytes);
                    }

                    System.out.println(methodName + "Transfer finished. Total bytes transfered: " + totalBytes);
                } else {
                    // nothing changed, tell the server
                    outServData.write(noChangesSwitch.getBytes());
                    System.out.println(methodName + "Sent 'F'.");
                }

                System.out.println(methodName + "Done.");
                sendSuccess = true;

                // Reached only when every write succeeded. Any exception skips this clearing and
                // falls through to recoverFromSendError below.
                if (CMIndex.getICT() != null)  {
                    CMIndex.getICT().clearSentQueue(); // clear out the sent
                                                       // queue. If we have
                                                       // reached here, all the
                                                       // changes to the index
                                                       // proably made it to
                                                       // server Hopefully
                }

                // sent successfully, no recovery needed
                return;
            }
            catch(MalformedURLException m) {
                System.out.println(methodName + "Malformed URL in servlet call: " + m);
                m.printStackTrace();
            }
            catch (EOFException e) {
                System.out.println(methodName + "End of file exception reading servlet response: " + e);
                System.out.println(methodName + "This means server did not find any matches. Recovering.");
            }
            catch (Exception e) {
                System.out.println("Could not send encoded index: " + e);
                e.printStackTrace();
            } finally {
                // Streams are closed before the connection. An IOException from any close skips
                // the remaining closes, but ch is still cleared below.
                try {
                    if(inData != null) inData.close();
                    if(outServData != null) outServData.close();

                    if(ch != null) ch.closeConnection();
                } catch(IOException ie) {
                    System.out.println(methodName + "Could not close streams: " + ie);
                    ie.printStackTrace();
                }
                // ch is cleared even after a successful send. The next send therefore opens a new
                // connection, and query() no longer reuses one.
                ch = null;
            }
            }

            // Runs after any caught exception, EOFException included, and puts the sent changes
            // back so they can be sent again.
            if (CMIndex.getICT() != null)  {
                CMIndex.getICT().recoverFromSendError(); // put stuff in THE
                                                         // SENT queue back into
                                                         // the Queue of changes
                                                         // to be send the the
                                                         // index.
                System.out.println(methodName + "Recovery done.");
            }

            return;
        }

        /**
         * A missing path, a directory or a zero-length file all count as an empty queue.
         */
        private boolean isQueueEmpty() {
            File f = new File(_filename);
            if(f.exists() && f.isFile() && f.length() != 0)
                return false;
            return true;
        }
    }


    /**
     * Cancel search that is currently running.
     *
     * @param token The token that was given to the query
     */
    public void cancelSearch (CMQueryToken token) {
        if(token != null) {
            // Removing before cancelling means a second cancel with the same token does nothing.
            RemoteQueryThread rqt = (RemoteQueryThread)_pendingQueries.remove(token);

            if(rqt != null) {
                rqt.cancelQuery();
            }
        }
    }

    private void addPending(CMQueryToken token, RemoteQueryThread rqt) {
        if(token != null) {
            _pendingQueries.put(token, rqt);
        }
    }

    private void removePending(CMQueryToken token) {
        if(token != null) {
            _pendingQueries.remove(token);
        }
    }
}
