/*
 * Starts a QapisrvServer on a free port from a temporary clusterings file, points CQClient at it
 * through a system property, and checks both its call method and its main. The file holds two
 * lines with the cluster ids c7 and c9 and different terms, so the id that comes back shows which
 * term was queried.
 */
package nlk.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pragati.qapisrv.impl.QapisrvServer;
import com.pragati.qapisrv.impl.axisstubs.ClusterStabilityInfo;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** CQClient asks the service its setting points it at: the stand-in on this machine. */
public class CQClientTest {
    /**
     * TemporaryFolder deletes the clusterings file after each test.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Binds to port 0 so the system picks an unused port, closes the socket, and returns the port
     * number as text for use in command-line arguments.
     */
    static String freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return "" + s.getLocalPort();
    }

    @Test
    public void clientAndItsMainQueryTheServiceOfItsSetting() throws Exception {
        File clusterings = _tmp.newFile("clusterings.txt");
        FileWriter w = new FileWriter(clusterings);
        w.write("run1 c7; http://www.w3.org/TR/2003/PR-owl-guide-20031209/food#Strong food#Mild; food#Sweet; food#Dry\n"
            + "run2 c9; http://example.org/plants#Rose; plants#Tulip; plants#Fern\n");
        w.close();
        String port = freePort();
        QapisrvServer.main(new String[] {clusterings.getPath(), port});
        // The client finds the local server through this system property.
        System.setProperty("com.pragati.qapisamp.properties.serviceURL", "http://127.0.0.1:" + port + "/qapisrv");
        // Sweet appears only on the c7 line, so the first cluster returned must be c7.
        ClusterStabilityInfo[] clusters = new CQClient().call("Sweet");
        assertEquals("c7", clusters[0].getClusterID());

        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        // main prints to System.out, so its output is captured here, and the original stream is
        // put back in finally even if main throws.
        System.setOut(new java.io.PrintStream(printed));
        try {
            CQClient.main(new String[] {"http://example.org/plants#Rose"});
        } finally {
            System.setOut(out);
        }
        // main queries the term it is given
        assertTrue(printed.toString(), printed.toString().contains("cluster id     = c9"));
        // c7 must be absent, which shows that main queried its argument and not the term used
        // earlier.
        assertTrue(printed.toString(), !printed.toString().contains("cluster id     = c7"));
    }
}
