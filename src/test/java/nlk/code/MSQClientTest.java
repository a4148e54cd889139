/*
 * Starts the MostSimilarQuery service on a free port over the food.owl test resource, points
 * MSQClient at it through its service-URL property, and checks the terms returned for food#Topping
 * in order: Pizza, then Food, each with the full namespace.
 */
package nlk.code;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import msq.MostSimilarQuery;

import org.junit.Test;

/** MSQClient asks the service its setting points it at: the stand-in on this machine. */
public class MSQClientTest {
    @Test
    public void clientQueriesTheServiceOfItsSetting() throws Exception {
        String port = CQClientTest.freePort();
        MostSimilarQuery.main(new String[] {new File(getClass().getResource("food.owl").toURI()).getPath(), port});
        System.setProperty(MSQClient.PROPNAME_SERVICE_URL, "http://127.0.0.1:" + port + "/axis/MostSimilarQuery.jws");
        String ns = "http://www.w3.org/TR/2003/PR-owl-guide-20031209/food#";
        assertEquals("[" + ns + "Pizza, " + ns + "Food]", Arrays.asList(MSQClient.call("food#Topping")).toString());
    }
}
