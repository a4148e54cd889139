/*
 * Runs two member maps against a soup on a live local server by sending soup requests straight to
 * the service, as clients would. Ann's publish appears in Bob's history and in his client info.
 * Three requests are then checked to fail with their codes: an unpublish the soup forbids, a
 * publish from a map that never joined, and a status check on a soup id never written. The static
 * helpers start and register the server, write a soup resource and build propositions, and the
 * client test shares them.
 */
package nlk.soup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.cyverix.server.CMapServer;
import edu.cyverix.utils.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.ExtVector;
import nlk.base.LinkingPhrase;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.util.ServerList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two members' maps on a soup of a server, as their clients reach it: one publishes, the other's
 * poll of the history brings the claim; the soup refuses what it doesn't allow.
 */
public class SoupServiceTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/**
	 * Set at the start of the test; send reads both, so it works only after they are set.
	 */
	private ObjectId _serverId, _soupId;

	@Test
	public void membersPublishAndPoll() throws Exception
	{
		CMapServer server = startServer(_tmp);
		_serverId = server.getServerId();
		try
		{
			_soupId = writeSoup("Ideas");

			SoupUser ann = new SoupUser("ann"), bob = new SoupUser("bob");
			ObjectId annMap = new ObjectId(), bobMap = new ObjectId();
			SoupModification m = new SoupModification();
			m.setJoinCopiedCmapModification(new ExtVector());
			// Each member joins with an empty list of copied maps before publishing or polling.
			assertNull(send(ann, annMap, m)._exception);
			m = new SoupModification();
			m.setJoinCopiedCmapModification(new ExtVector());
			assertNull(send(bob, bobMap, m)._exception);
			SoupProposition sky = proposition("Sky", "is", "blue");
			m = new SoupModification();
			m.setPublishClaimModification(sky);
			assertNull(send(ann, annMap, m)._exception);

			m = new SoupModification();
			m.setGetSoupModificationHistoryModification(2);
			ExtVector history = send(bob, bobMap, m).getModificationHistory();
			// Ann's publish is the last entry of the history returned to Bob, carrying her user id
			// and her map id.
			SoupModification published = (SoupModification) history.lastElement();
			assertEquals("publish_claim", published.getServiceFunction());
			assertEquals("ann", published.getUser().getUserId());
			assertEquals(annMap, published.getCmapResId());
			m = new SoupModification();
			m.setGetSoupClientInfoModification();
			PublishedSoupClaim claim = send(bob, bobMap, m).getSoupClientInfo().getSoupInfo()
				.getPublishedSoupClaim(proposition("sky ", "IS", "Blue"));
			assertEquals("ann", claim.getPublishedSoupClaimPublisherInfo(annMap).getUserId());

			m = new SoupModification();
			m.setUnpublishClaimModification(sky);
			// writeSoup turned off the members' unpublish permission, so this is refused with 27.
			assertEquals(27, send(ann, annMap, m)._exception.getCode());
			m = new SoupModification();
			m.setPublishClaimModification(sky);
			// A fresh map id that never joined; its publish is refused with 8.
			assertEquals(8, send(ann, new ObjectId(), m)._exception.getCode());
			m = new SoupModification();
			m.setCheckSoupStatusModification();
			// Sent without send, which always names _soupId, because this soup id was never
			// written; the request is refused with 33.
			SoupServiceRepEvt rep = (SoupServiceRepEvt) RequestHandler.sendServerRequest(_serverId,
				SoupServiceEvt.SOUP_SERVICE_NAME, new SoupServiceEvt(null, null, _serverId, new ObjectId(), ann, annMap, m, null));
			assertEquals(33, rep.getDefaultModificationConfirmation()._exception.getCode());
		}
		finally
		{
			ServerList.getServerList().remove(_serverId);
			server.shutdown();
		}
	}

	/** A server of the ServerList on a root folder in the folder. */
	public static CMapServer startServer(final TemporaryFolder tmp) throws Exception
	{
		// Backs the AppSettings below; only "server.rootfolder" is put, so the server's root
		// folder lies in the temporary folder.
		final Hashtable values = new Hashtable();
		values.put("server.rootfolder", tmp.newFolder("root").getPath());
		System.setProperty("user.dir", tmp.getRoot().getPath()); // the index server's settings
		CMapServer server = new CMapServer(new AppSettings()
			{
				public Object get(Object key) { return values.get(key); }
				public void put(Object key, Serializable value) { values.put(key, value); }
				public String getWorkingDirectory() { return tmp.getRoot().getPath(); }
			}, true, 0);
		server.startProjectManager();
		// Registered under the server's id with the port it actually got, since requests address
		// the server only by that id.
		ServerList.getServerList().put(server.getServerId(), new ServerInfo("S", "S", "localhost", "127.0.0.1",
			server.getPort(), server.getServerId().toString(), null, "cmapV3"), false);
		return server;
	}

	/** A soup of "owner" in the root folder, whose members may not unpublish claims. */
	public static ObjectId writeSoup(String name) throws Exception
	{
		PrivServer ps = PrivServer.getPrivServer();
		ResourceInfo ri = new ResourceInfo(name, "", "owner", "owner", Soup.SOUP_MIMETYPE);
		Soup soup = new Soup(new SoupUser("owner"));
		// Members lose the right to unpublish before the soup is written, which the refusal checks
		// depend on.
		soup.changeUserUnpublishClaimsPermission(false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The soup is stored with Java serialization as the "soup" part of the resource.
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(soup);
		out.close();
		// Writing goes begin, part, done on one token; the id returned is the one the ResourceInfo
		// carries after the write.
		ObjectId token = ps.beginWritingResource(ps.getRootFolderId(), ri, null);
		ps.writePart(token, "soup", "x-soup", bytes.toByteArray());
		ps.doneWritingResource(token, null, new Hashtable());
		return ri.getResourceId();
	}

	private SoupModificationConfirmation send(SoupUser user, ObjectId cmap, SoupModification m) throws Exception
	{
		SoupServiceRepEvt rep = (SoupServiceRepEvt) RequestHandler.sendServerRequest(_serverId,
			SoupServiceEvt.SOUP_SERVICE_NAME, new SoupServiceEvt(null, null, _serverId, _soupId, user, cmap, m, null));
		return rep.getDefaultModificationConfirmation();
	}

	public static SoupProposition proposition(String from, String link, String to) throws Exception
	{
		Concept a = new Concept(from), b = new Concept(to);
		LinkingPhrase l = new LinkingPhrase(link);
		// Two connections sharing one linking phrase: from to link, and link to to.
		return new SoupProposition(new Connection(a, l), new Connection(l, b));
	}
}
