package nlk.indexer;

import edu.cyverix.io.CommHelper;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.exception.InvalidParameterXcp;
import nlk.resio.RequestHandler;
import nlk.util.ServerList;

import us.quadenia.util.Base64FormatException;
import us.quadenia.util.Base64Transcoders;

/**
 * Connects to a server, sends a query, and retrieves the
 * query results from the server. The server connection 
 * is then closed and results are passed along through the 
 * provided ResultListener.
 */
public class RemoteQueryThread
    extends Thread
{
    // Query to send to server
    String _query;
    // List of accounts that share the current context
    Vector _accountsList;
    // List of the machines that share the current context
    Vector _serverList;
    // Vector of ResourceSearchResult objects
    Vector _results;
    // Listener that gets the results streamed to it
    ResultListener _rl = null;

    // The number of results received
    int _numResults;

    // Unique ID of service to query against
    ObjectId _serviceId;
    
    // Type of query being executed
    String _serviceType;

    // first hit number to return
    int _lastHitNum = 0;

    // maximum number of hits to return
    int _maxHits = 200;
    
    // boolean telling if query was able to be sent to server 
    // or not
    boolean sendSuccess = false;


    final public static int REMOTE_QUERY_TIMEOUT = 120000; //2 min timeout
    private CommHelper _commHelper;
    private boolean _canceled;
    
    public RemoteQueryThread(String query, ObjectId serviceId, String serviceType,
    	ResultListener rl)
	{
	    this(query, serviceId, serviceType, rl, 0, 200);
	}

    public RemoteQueryThread(String query, ObjectId serviceId, String serviceType,
			     ResultListener rl, int lastHitNum, int maxHits)
	{
	    _rl = rl;
	    _query = query;
	    _accountsList = new Vector();
	    _results = new Vector();
	    _serverList = new Vector();
        Enumeration e = ServerList.getServerList().keys();
        while(e.hasMoreElements()) {
	        ObjectId id = (ObjectId) e.nextElement();
		    _serverList.add(id.toString());
            Enumeration e3 = RequestHandler.getAccountsList(id).elements();
            while(e3.hasMoreElements())
            {
            	Vector tmp = (Vector) e3.nextElement();
            	if(!_accountsList.contains(tmp))
         		    _accountsList.add(tmp);
            }
        }
	    
	    _serviceId = serviceId;
	    _serviceType = serviceType;
	    _lastHitNum = lastHitNum;
	    _maxHits = maxHits;
	}
    
    public Vector getResults(){
    	return _results;
    }
    
    public int getNumResults(){
    	return _numResults;
    }
    
    public boolean getSuccess(){
    	return sendSuccess;
    }
   
    public void dumpXML(String xml){
	    String d = xml.replaceAll("<","\n<");
	    System.out.println(d);
    }
    
    /**return true if this is the last result**/
    public boolean handleXMLResults(Vector results, CMDocScore cmds){
	    ResourceSearchResult tmpRR = null;
	    for(int j =0;j<results.size();j++){
		    String xml = (String)results.elementAt(j);
		    if (xml != null){
			    String sid = XMLResult.getXML(xml, "sid");
			    String pid = XMLResult.getXML(xml, "pid");
			    String rid = XMLResult.getXML(xml, "rid");
			    Float tmpScore = null;
			    String tmpFileLoc = "---";
			    String tmpMsg = XMLResult.getXML(xml,"description");
			    String tmpName =  XMLResult.getXML(xml,"title");
			    String tmpMime = XMLResult.getXML(xml,"mimetype");
			    String tmpRealMime = XMLResult.getXML(xml,"realMimeType");
			    if (tmpMime == null)
				    tmpMime="x-unknown/x-unknown";
			    MIMEType tmpMt = null;
			    MIMEType tmpRealMt = null;
			    try{
				    tmpMt = new MIMEType(tmpMime);
				    if (tmpRealMime != null)
					    tmpRealMt = new MIMEType(tmpRealMime);
			    }catch(InvalidParameterXcp ipxc){ ipxc.printStackTrace();}
			    // Decode the base64 thumbnail into an icon
			    String tumb = XMLResult.getXML(xml,"thumbnail");
			    ImageIcon tmpIcon = null;
			    if (tumb != null){
				    try{
				    	tmpIcon = new ImageIcon(Base64Transcoders.convertB64StringToByteArray(tumb));
				    }catch(IOException ioe){ 
				    	System.out.println("Error converting the thumbnail");
				    	ioe.printStackTrace();
				    	tmpIcon = null;
				    }catch(Base64FormatException b64e){
				    	System.out.println("Error converting the thumbnail");
				    	b64e.printStackTrace();
				    	tmpIcon = null;
				    }
			    }
			    String tmpScoreS = XMLResult.getXML(xml,"score");
			    tmpScore = new Float(Float.parseFloat(tmpScoreS));
			    tmpRR = new ResourceSearchResult(tmpName,
					    tmpMsg, tmpMt, tmpRealMt,
					    sid, pid, rid, tmpScore, tmpIcon,
					    XMLResult.getDefaultRSRInfo(xml));
		    }else{
			    tmpRR = null;
		    }
		    if (tmpRR != null){
			    if (tmpRR.getName() != null){
				    if (tmpRR.getName().equals("finalResult")){
					    return true;
				    }else{  
				    		_numResults++;
				    		if (_rl != null) _rl.addResult(tmpRR);
					    else _results.add(tmpRR);
				    }
			    }
		    }
	    }
	    return false;
    }
    
    public void run()
	{
	    try{
    		executeQuery();
	    }catch(Exception e){
		    System.out.println("Error sending stream query: "+e);
		    System.out.println("Trying service request method.");
		    Vector v = new Vector();
		    CMQuery.searchServer(_serviceId.toString(),_query,v);
		    if (_rl != null) _rl.addResult(v);
		    else _results.addAll(v);
	    }
    }

    public void executeQuery() throws Exception {
        CommHelper commHelper = RequestHandler.talkToService(_serviceId, _serviceType);
        executeQuery(commHelper);
    }

    public void executeQuery(CommHelper commHelper) throws Exception{
        String prefix = "RemoteQueryThread::executeQuery: ";
        _commHelper = commHelper;	    
	    ObjectOutputStream oos = null;
	    ObjectInputStream ois = null;
	    Socket sock = null;

	    System.out.println(prefix + "Setting up connection to: " + _serviceId);

	    boolean rcvdFinalResult = false;
	    _numResults = 0;
	    
	    try {
            Socket s = commHelper.getSocket();
	        //Try to send a short timeout message to the server
            //to make sure we really are connected to the server
            s.setSoTimeout(2000);
            OutputStream os = s.getOutputStream();
			String st = new String("queryThread2");
			byte[] b = st.getBytes();
    		os.write(new Integer(b.length).byteValue());
	        os.write(b);
	        os.flush();
            // Write query object to outputstream for target server
            oos = new ObjectOutputStream(os);
            oos.flush();
            oos.writeObject(_query);
            oos.writeObject(_accountsList);
            oos.writeObject(_serverList);
            oos.writeObject(new Integer(_lastHitNum));
            oos.writeObject(new Integer(_maxHits));
            oos.flush();
            System.out.println(prefix + "Done sending query.");
            sendSuccess = true;
            //Set up Input stream connection to listen as results get sent back
            ois = new ObjectInputStream(s.getInputStream());
            s.setSoTimeout(REMOTE_QUERY_TIMEOUT);
            CMDocScore cmds = new CMDocScore();
            ResourceSearchResult rsr = null;
            /*********** This is what receives the query results *****************/
            while (rcvdFinalResult == false) {
                Object currObj = ois.readObject();
                rsr = null;
                if (currObj instanceof Vector){
                	rcvdFinalResult = handleXMLResults((Vector)currObj,cmds);
                } else {
                	rsr = (ResourceSearchResult)currObj;
                }
                if (rsr != null){
                    System.out.println(prefix + "Received object " + rsr.getName());
                    if (rsr.getName() != null){
                    if (rsr.getName().equals("finalResult")){
                    	rcvdFinalResult = true;
                    	continue;
                    }
                    
                    _numResults++;
                    if (_rl != null) _rl.addResult(rsr);
                    else    _results.add(rsr);
                    }
                }
                
            }
        } catch (EOFException eofEx) {
            if (!_canceled && _numResults == 0) {
                System.out.println(prefix + "Server did not find any matches (EOF).");
            }
        } catch (MalformedURLException mue) {
            throw mue;
        } catch (IOException ioe) {
            if (!_canceled) {
                throw ioe;
            }
        } finally {
            if (commHelper != null) {
                commHelper.closeConnection();
            }
        }
    }
    
    public void cancelQuery() {
        // Cancel query
        if (!_canceled && _commHelper != null) {
            System.out.println("Canceling query for: "+ _commHelper.getSocket().getRemoteSocketAddress());
            _canceled = true;
            
            // Close connection to server
            _commHelper.closeConnection();
        }
    }
}
