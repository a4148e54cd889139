/*
 * Serves one client connection on its own thread. It reads a length-prefixed name from the socket,
 * and for the two accepted names it receives a query string and two vectors, plus a start index
 * and hit limit for the second name. It runs the query through CMQuery between init and close,
 * sends matching results back one object at a time, and appends an error result when the hit limit
 * is exceeded or the query fails. The finally block closes the helper, if one was created, and
 * then the socket.
 */
package nlk.indexer;

import edu.cyverix.io.CommHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;

public class ThreadedQuery extends Thread{
  
	/**
	 * The integer argument is not stored.
	 */
	public ThreadedQuery(Socket s,int i) {
		_socket = s;
	}
	    
	public void run(){
		CommHelper commHelper = null;
		byte[] bytes = new byte[8192];
		int found = 0;
		
		try {
			InputStream stream = _socket.getInputStream();
			
			//read the first byte, it will tell us how many bytes are in send server name
			DataInputStream din = new DataInputStream(stream);
			din.readFully(bytes,0,1);
			Byte temp = new Byte(bytes[0]);
			// The mask turns the signed byte into 0..255, so a byte of -1 gives a length of 255,
			// which always fits the 8192-byte buffer.
			int bytelen = temp.intValue() & 0xff;
			System.out.println("ByteLen is " + bytelen);
			din.readFully(bytes,0,bytelen);
			String servername = new String(bytes,0,bytelen);
			System.out.println("Servername is " + servername);
						
			// Any other name skips all query work, and the socket is simply closed.
			if(servername.equals("queryThread") || servername.equals("queryThread2")){
				commHelper = new CommHelper();
				commHelper.init(_socket);
				// Objects are read in a fixed order: query, key values, comps, then start index
				// and max hits, so the sender must write them in that order.
				String query =
					(String)commHelper.receiveObject();
				Vector keyvalues =
					(Vector)commHelper.receiveObject();
				Vector comps =
					(Vector)commHelper.receiveObject();
				int startIndex = 0, maxHits = MAXHITS;
				if(servername.equals("queryThread2")){
					startIndex = ((Integer)commHelper.receiveObject()).intValue();
					maxHits = ((Integer)commHelper.receiveObject()).intValue();
				}
				try {
					CMQuery.init(); // instantiate any necessary objects
					Vector results =
						CMQuery.submitLocal(query, null, maxHits, keyvalues, null, false);
					System.out.println(results.size() + " total matching documents");
					// Only indexes from startIndex up to min(size, maxHits) are sent, so
					// startIndex 50 with maxHits 20 sends nothing.
					int hitLen = Math.min(results.size(), maxHits);
					for (int index = startIndex; index < hitLen; index++) {
						commHelper.sendObject((ResourceSearchResult) results.elementAt(index));
						found++;
					}
					// With 250 results and maxHits 200, up to 200 hits are sent, followed by an
					// error result reporting 50 more matches.
					if (results.size() > maxHits) {
						System.out.println("Returning with max results");
						commHelper.sendObject(ResourceSearchResult
								.createErrorResult("Maximum number of Results reached, with " +
										(results.size() - maxHits) + " total documents matching.",
										"please add more terms to refine your search"));
					}
				} catch (Exception ex) { // any exception
					// print a stack trace
					System.out.println("caught a " + ex.getClass()
							+ "\n with message: " + ex.getMessage());
					ex.printStackTrace();
					try {
						commHelper.sendObject(ResourceSearchResult
								.createErrorResult("Query failed: " + ex.getMessage(),
										"please try your search again"));
					} catch (Exception sendEx) { }
				} finally {
					// Close runs even after a failure, and a runtime exception from it is ignored.
					try { CMQuery.close(); } catch (RuntimeException rtEx) { }
				}
				System.out.println("Done.");
			}
		} catch(IOException ex5) {
		    System.out.println("Exception reading index data from client" + ex5);
        } catch(Exception ex3) {
		    System.out.println(" ThreadedQuery caught an exception: " + ex3);
		} finally {
			try {
				if (commHelper != null) {
					commHelper.closeConnection();
				}
				_socket.close();
			} catch (IOException ex4) {
			    // don't do anything else
		    }
		}
	}

	public static final int MAXHITS = 200;
	
    private Socket _socket;

}
