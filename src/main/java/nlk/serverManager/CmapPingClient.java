package nlk.serverManager;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.HostConnectionInfo;

import java.util.Random;

/**
 * Sends ping requests to CMAP servers.
 */

public class CmapPingClient
{
   public static final String PING_SERVICE_NAME = "PingService";

   public static final String PING_REQUEST = "PING_REQUEST";

   public static final String PING_ACK = "PING_OK";

   /**
    * Sends a ping request to a host.
    * 
    * @param serviceType
    *           The type of service whose host should be pinged.
    * @param hci
    *           Connection information identifying the host.
    * @param timeout
    *           How long to wait for a response.
    * @return the object received in response, or null if none was received
    */
   public static Object sendPing(String serviceType, HostConnectionInfo hci, int timeout)
   {
      if (serviceType == null) {
         throw new NullPointerException("serviceType");
      }
      if (hci == null) {
         throw new NullPointerException("hci");
      }

      String request = PING_REQUEST + ":" + serviceType + "://";

      Object response = null;
      CommHelper ch = null;
      try {
         ch = RequestSender.talkToService(hci, PING_SERVICE_NAME, timeout);
         if (ch != null) {
            // Bounds the read in receiveObject to timeout ms; a timeout of 0 would wait
            // indefinitely.
            ch.getSocket().setSoTimeout(timeout);
            ch.sendLine(request);
            response = ch.receiveObject();
         }

      } catch (Exception e) {
         // Failures without a message print nothing; either way null is returned.
         if (e.getMessage() != null) {
            System.out.println("Ping request to " + hci.getHostName() + " failed: " + e.getMessage());
         }
      } finally {
         // Closes even when sending or receiving throws.
         if (ch != null) {
            ch.closeConnection();
         }
      }
      return response;
   }

   /**
    * For testing. Sends ping requests every 200-1000ms.
    */
   public static void main(String[] args) throws Exception
   {
      while (true) {

         Random rand = new Random();
         sendPing("cmapV3", new HostConnectionInfo("127.0.0.1", 4447, 8080), 1000);

         // nextInt(801) yields 0 to 800, so the pause is 200 to 1000 ms inclusive.
         Thread.sleep(rand.nextInt(801) + 200);
      }
   }
}
