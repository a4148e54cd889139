/*
 * Drives a map window through a soup on a live local server in one test. Edits to the map make the
 * client's own claims; the handler publishes them, and an unpublish is refused. Other maps'
 * publishes reach the client both by a refresh and by running the history task once. Renaming and
 * deleting concepts then show that a published claim follows the node that now carries it. A
 * discussion thread is attached, and the map is disconnected and removed, with the Core, the
 * ServerList entry and the server undone in the finally block.
 */
package nlk.soup.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.base.Core;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.server.CMapServer;

import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ConceptMapTest;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.soup.SoupServiceEvt;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupUser;
import nlk.soup.common.UserSoupClaim;
import nlk.soup.service.SoupServiceTest;
import nlk.soup.utils.GetSoupModificationHistoryTask;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map of the client's map window on a soup of a server: its claims follow its edits, are
 * published, refused, switched, discussed, and the other members' claims come by refresh and
 * by the history poll.
 */
public class SoupClientTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void aMapOnASoup() throws Exception
	{
		CMapServer server = SoupServiceTest.startServer(_tmp);
		ObjectId serverId = server.getServerId();
		// A Core with null settings, terminated in the finally block even when a soup step fails.
		Core core = new Core(null);
		try
		{
			PrivServer ps = PrivServer.getPrivServer();
			SoupLocationInfo location = new SoupLocationInfo(serverId, SoupServiceTest.writeSoup("Food"),
				ps.getRootFolderId());

			// Points user.home at a fresh temporary folder before the "bob" login is stored and
			// the modules load; the soup user checked below carries that login's id.
			System.setProperty("user.home", _tmp.newFolder("home").getPath());
			new UserInfo("Bob", "", "", "bob", "pw").store(CMapSettings.getCMapSettings());
			core.loadModules(new String[] { CMapViewerMod.class.getName(), SoupClientMod.class.getName() });
			SoupClientMod soups = (SoupClientMod) core.getModule(SoupClientMod.class.getName());
			ConceptMap sample = ConceptMapTest.sampleMap();
			sample.setResourceInfoRef(new ResourceInfo(sample, "Lunch", "", "", "", CMapViewerMod.CMAP_MIME_TYPE));
			CMapWnd wnd = ((CMapViewerMod) core.getModule(CMapViewerMod.class.getName())).showMap(sample, false);
			CMapComponent cmc = wnd.getCMapComponentInFocus();
			ConceptMap map = cmc.getGraphicalConceptMapRef().getConceptMapRef();
			// Connecting registers a handler that getHandler finds by the ConceptMap held in the
			// focused component.
			soups.connectToSoup(wnd, location);
			SoupClientHandler handler = soups.getHandler(map);
			SoupClient client = handler.getSoupClient();
			assertTrue(client.isConnectedToSoup());
			assertEquals("bob", client.getSoupUser().getUserId());

			GraphicalConcept fish = new GraphicalConcept(new Concept("fish"));
			post(cmc, new CMapAddConceptEvt(), fish);
			// Links the sample's existing "eating" phrase to fish, so the Bob–eating–steak
			// proposition gains a sibling and the client holds two claims, keyed "bob eating
			// steak" and "bob eating fish".
			post(cmc, new CMapAddConnectionEvt(), CMapComponent.connect(node(cmc, "eating"), fish));
			assertEquals(2, client.getUserSoupClaims().size());
			UserSoupClaim steak = claim(client, "bob eating steak"), fishClaim = claim(client, "bob eating fish");
			handler.publishClaim(steak);
			handler.publishClaim(fishClaim);
			try
			{
				// The soup from writeSoup forbids members to unpublish, so this must throw, with
				// the same code 27 the service test expects.
				handler.unpublishClaim(fishClaim);
				fail();
			}
			catch (GenericXcp refused)
			{
				assertEquals(27, refused.getCode());
			}

			// another member's claims: by refresh, then by the history poll
			publishAs("ann", serverId, location, "Ann", "likes", "tea");
			// Ann's "Ann likes tea" joins the two claims this handler published, hence three after
			// the refresh.
			handler.refreshSoupClaims();
			assertEquals(3, client.getSoupInfo().getPublishedSoupClaims().size());
			// Same user id as this client but a fresh map id; the claim is brought in by running
			// the history task once, on this thread, with no refresh.
			publishAs("bob", serverId, location, "Bob", "drinks", "milk");
			new GetSoupModificationHistoryTask(handler, soups, client.getSoupInfo(), client.getSoupUser(),
				client.getCmapResId(), location).run();
			assertNotNull(client.getSoupInfo().getPublishedSoupClaims().get("bob drinks milk"));

			// "fish" becomes "steak", then the first "steak" goes: the claim is published with the other
			GraphicalNode first = node(cmc, "steak");
			CMapModifyConceptTextEvt text = new CMapModifyConceptTextEvt();
			text._text = "steak";
			post(cmc, text, fish);
			// Deletes each connection that ends at the original steak node, leaving the renamed
			// fish as the only steak under "eating".
			for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements(); )
			{
				Object ge = e.nextElement();
				if (ge instanceof GraphicalConnection && ((GraphicalConnection) ge).getSecondGraphicalNodeRef() == first)
					post(cmc, new CMapDeleteEntityEvt(), (GraphicalEntity) ge);
			}
			steak = claim(client, "bob eating steak");
			assertTrue(steak.isClaimPublished());
			// The claim held under the key is still published and now contains the renamed node.
			assertTrue(steak.getProposition().containsNode(fish.getNodeRef().getId()));

			PublishedSoupClaim published = client.getSoupInfo().getPublishedSoupClaim(steak.getProposition());
			handler.addDiscussionThread(published, wnd);
			handler.refreshSoupClaims();
			// The thread's resource is named from the proposition in its labels' own case, unlike
			// the lower-case claim key.
			assertEquals("Bob eating steak", client.getSoupInfo().getPublishedSoupClaim(steak.getProposition())
				.getSoupDTInfo().getResourceInfo().getResourceName());

			handler.disconnectFromSoup(true);
			soups.removeSoupClient(wnd, map, handler);
			assertFalse(client.isConnectedToSoup());
			assertNull(soups.getHandler(map));
		}
		finally
		{
			core.terminate();
			ServerList.getServerList().remove(serverId);
			server.shutdown();
		}
	}

	private static void post(CMapComponent cmc, CMapEvt evt, GraphicalEntity ge)
	{
		// Sets the event's target before posting; the component must accept it.
		evt._ge = ge;
		assertTrue(cmc.post(evt));
	}

	private static GraphicalNode node(CMapComponent cmc, String label)
	{
		// The first node whose label equals label exactly, or null.
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements(); )
		{
			Object ge = e.nextElement();
			if (ge instanceof GraphicalNode && ((GraphicalNode) ge).getNodeLabel().equals(label))
				return (GraphicalNode) ge;
		}
		return null;
	}

	private static UserSoupClaim claim(SoupClient client, String key)
	{
		// Keys are the proposition's words in lower case, separated by single spaces.
		return (UserSoupClaim) client.getUserSoupClaims().get(key);
	}

	/** A member of another map publishes a claim, as that member's client would. */
	private static void publishAs(String user, ObjectId serverId, SoupLocationInfo location,
		String from, String link, String to) throws Exception
	{
		// A new map id on each call, so each call acts as a separate member map even for the same
		// user.
		ObjectId map = new ObjectId();
		SoupModification join = new SoupModification();
		join.setJoinCopiedCmapModification(new ExtVector());
		SoupModification publish = new SoupModification();
		publish.setPublishClaimModification(SoupServiceTest.proposition(from, link, to));
		ExtVector more = new ExtVector();
		more.add(publish);
		// The join is the request's main modification and the publish rides in the list after it,
		// so one request both joins and publishes.
		RequestHandler.sendServerRequest(serverId, SoupServiceEvt.SOUP_SERVICE_NAME, new SoupServiceEvt(null,
			null, serverId, location.getSoupResId(), new SoupUser(user), map, join, more));
	}
}
