/*
 * Starts one server in this JVM for the whole class and drives its collaboration service over
 * sockets, next to the resource service that hands out map locks. Each connection first trades a
 * protocol hello string. After that, messages go both ways wrapped as serialized byte arrays
 * through send and receive, while lock requests and polling go through resourceRequest as
 * hashtables of parameters. The session test relies on the server answering in a fixed order, so
 * each receive must match the order of what the other side sent. The mixer test builds an audio
 * mixer directly and reads its output queue, with no server involved.
 */
package nlk.synCollab.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.HostConnectionInfo;
import edu.cyverix.server.CMapServer;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.Buffer;

import nlk.base.ObjectId;
import nlk.event.synCollab.CollaborationRequestFromServiceEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.synCollab.common.ExtSerByteArray;
import nlk.synCollab.common.Packet;
import nlk.synCollab.messages.ActionMessage;
import nlk.synCollab.messages.ChatMessage;
import nlk.synCollab.messages.ClientJoinedSessionMessage;
import nlk.synCollab.messages.ClientLeftSessionMessage;
import nlk.synCollab.messages.CollaborationRequestFromClientMessage;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.messages.CollaborationResponseFromClientMessage;
import nlk.synCollab.messages.CollaborationResponseFromServiceMessage;
import nlk.synCollab.messages.GetMapFromClientMessage;
import nlk.synCollab.messages.MapClosedMessage;
import nlk.synCollab.messages.Message;
import nlk.synCollab.messages.SessionMasterChangedMessage;
import nlk.util.storableEvents.Action;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The collaboration service of a server started by its main, spoken to in its own protocol by
 * a lock holder and by clients that ask to join it.
 */
public class CollaborationServiceTest
{
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();

	private static HostConnectionInfo _hci;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Binding to port 0 lets the system pick a free port, and closing the socket at once frees
		// that port for the server, which learns it from the config written below.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		File dir = _tmp.getRoot();
		FileWriter config = new FileWriter(new File(dir, "serverconfig.txt"));
		// The root folder path is written with forward slashes on every platform, so the
		// server.rootfolder value holds no backslashes.
		config.write("server.port=" + port + "\nserver.rootfolder="
			+ new File(dir, "root").getPath().replace('\\', '/') + "\n");
		config.close();
		// Both user.dir and user.home point at the temporary folder, where serverconfig.txt was
		// just written, before main starts the server.
		System.setProperty("user.dir", dir.getPath());
		System.setProperty("user.home", dir.getPath());
		CMapServer.main(new String[0]);
		_hci = new HostConnectionInfo("127.0.0.1", port, 8080);
	}

	/** A request accepted by the lock holder, edits numbered for all, chat, leaving, a new master. */
	@Test
	public void negotiatesAndRunsASession() throws Exception
	{
		ObjectId map = new ObjectId(), holder = new ObjectId(), bob = new ObjectId(), carl = new ObjectId();
		// The holder takes the map's lock first, which is why Bob's request names holder as the
		// lock holder and reaches that client.
		LockToken lock = (LockToken) resourceRequest(holder, "getResourceLock", "resource.id", map);

		CommHelper b = connect("CollaborationProtocolVersion 4.0");
		send(b, new CollaborationRequestFromClientMessage(map, "Trip", holder, bob, "Bob", "bob@here"));
		CollaborationRequestFromServiceEvt evt = null;
		// The request reaches the holder through the resource service's message queue rather than
		// a socket, so it is polled up to 50 times, 100 ms apart; if nothing arrives, evt stays
		// null and the next line throws.
		for (int i = 0; i < 50 && evt == null; i++, Thread.sleep(100))
		{
			Vector polled = (Vector) resourceRequest(holder, "getMessages", null, null);
			if (!polled.isEmpty())
				evt = (CollaborationRequestFromServiceEvt) polled.elementAt(0);
		}
		CollaborationRequestFromServiceMessage request = evt.getRequestMsg();
		assertEquals(bob, request.getRequestingClientId());
		// The lock passes to the collaboration service's own id before the holder connects, so the
		// service holds it while the session runs; Carl's lock request further down depends on
		// this.
		resourceRequest(holder, "transferResourceLock", "lock.token", lock, "to.client.id",
			evt.getCollaborationServiceId());
		// Putting the request id after LockHolder in the hello ties this connection to Bob's
		// pending request.
		CommHelper a = connect("CollaborationProtocolVersion 4.0 LockHolder " + request.getRequestId());
		CollaborationResponseFromClientMessage accept = new CollaborationResponseFromClientMessage(
			request.getRequestId(), map, holder, "collaboration_accepted");
		accept.setLockHolderClientName("Ann");
		accept.setLockToken(lock);
		send(a, accept);
		// Bob gets the answer first, with the holder among the session's clients; the holder then
		// gets, in this order, the notice that Bob joined and a request for the map on Bob's
		// behalf.
		CollaborationResponseFromServiceMessage answer = (CollaborationResponseFromServiceMessage) receive(b);
		assertEquals("collaboration_accepted", answer.getCollaborationResponse());
		assertTrue(answer.getSessionClients().containsKey(holder));
		assertEquals(bob, ((ClientJoinedSessionMessage) receive(a)).getSessionClientInfo().getClientId());
		assertEquals(bob, ((GetMapFromClientMessage) receive(a)).getClientId());

		// Bob's edit carries client sequence number 7, and the service stamps it with service
		// sequence number 1. Both clients get it back, Bob included, so each sees the same
		// numbering.
		send(b, new ActionMessage(map, bob, new Packet(new Action("101"), 7)));
		assertEquals(1, ((ActionMessage) receive(a)).getPacket().getServiceSequenceNumber());
		assertEquals(7, ((ActionMessage) receive(b)).getPacket().getClientSequenceNumber());
		send(a, new ChatMessage(map, holder, "hi"));
		assertEquals("hi", ((ChatMessage) receive(b)).getMessageBody());

		// a third client asks the service, which now holds the lock; the master answers
		CommHelper c = connect("CollaborationProtocolVersion 4.0");
		// Carl's lock request fails with a ResioXcp whose information is the id of the current
		// lock holder, which after the transfer is the service; Carl's request names that id.
		ObjectId lockHolder = new ObjectId(((ResioXcp) resourceRequest(carl, "getResourceLock",
			"resource.id", map)).getInformation());
		send(c, new CollaborationRequestFromClientMessage(map, "Trip", lockHolder, carl, "Carl", "c@here"));
		// The service passes Carl's request to the session master, the holder's connection, and
		// relays the master's denial to Carl.
		CollaborationRequestFromServiceMessage again = (CollaborationRequestFromServiceMessage) receive(a);
		send(a, new CollaborationResponseFromClientMessage(again.getRequestId(), map, holder, "collaboration_denied"));
		assertEquals("collaboration_denied",
			((CollaborationResponseFromServiceMessage) receive(c)).getCollaborationResponse());

		// When the master closes the map, Bob hears that Ann left and then that he is the new
		// master; once he closes it too, nobody remains in the session.
		send(a, new MapClosedMessage(map, holder));
		assertEquals("Ann", ((ClientLeftSessionMessage) receive(b)).getClientName());
		assertEquals(bob, ((SessionMasterChangedMessage) receive(b)).getClientId());
		send(b, new MapClosedMessage(map, bob));
		// The lock comes free some time after the last client leaves, so Carl retries until
		// getResourceLock stops returning an exception, for about five seconds at most.
		for (int i = 0; i < 50 && resourceRequest(carl, "getResourceLock", "resource.id", map) instanceof Exception; i++)
			Thread.sleep(100);
		assertTrue(resourceRequest(carl, "getResourceLock", "resource.id", map) instanceof LockToken);
	}

	/** The voices are mixed once every stream has sent a buffer, and not before. */
	@Test
	public void theMixerWaitsForEveryVoice() throws Exception
	{
		ByteQueueDataSource source = new ByteQueueDataSource();
		new File("testAudio.au").delete(); // the stream's own recording
		Vector voices = new Vector();
		voices.add("ann");
		voices.add("bob");
		// The mixer for carl waits on the two voices ann and bob, and writes what it mixes into
		// the source's byte queue.
		AudioMixer mixer = new AudioMixer("carl", source, voices);
		Buffer buffer = new Buffer();
		// Both voices send this same two-byte buffer, so the first mixed byte is expected to be 1
		// + 1 = 2.
		buffer.setData(new byte[] { 1, 0 });
		ByteQueue queue = source.getByteQueueStream().getByteQueue();
		mixer.addReadyBuffer("ann", buffer);
		// The waiting can only be seen as missing output, so the pause gives the mixer time to
		// write if it were going to mix ann's buffer alone.
		Thread.sleep(300);
		assertEquals(0, queue.readAll().length);
		mixer.addReadyBuffer("bob", buffer);
		byte[] mixed = new byte[0];
		// The mix is written on the mixer's own schedule, so the queue is read every 100 ms, up to
		// 50 times, until bytes appear.
		for (int i = 0; i < 50 && mixed.length == 0; i++, Thread.sleep(100))
			mixed = queue.readAll();
		assertEquals(2, mixed[0]);
	}

	/**
	 * Opens a connection to the collaboration service and checks its version reply; every client
	 * in the session test, lock holder or not, comes through here.
	 */
	private static CommHelper connect(String hello) throws Exception
	{
		CommHelper ch = RequestSender.talkToService(_hci, "CollaborationService", 10000);
		ch.sendObject(hello);
		// without collaboration.audio=enabled the service offers no voice
		assertEquals("CollaborationProtocolVersionCompatible 4.0", ch.receiveObject());
		return ch;
	}

	private static void send(CommHelper ch, Message message) throws Exception
	{
		// Messages travel wrapped in ExtSerByteArray, and receive unwraps the same form, so both
		// directions must use these helpers.
		ch.sendObject(new ExtSerByteArray(message));
	}

	private static Message receive(CommHelper ch) throws Exception
	{
		return (Message) ((ExtSerByteArray) ch.receiveObject()).getDeserializedObject();
	}

	/**
	 * keysAndValues alternate key and value, and a null key skips its pair, so getMessages can be
	 * called with no parameter at all.
	 */
	private static Object resourceRequest(ObjectId client, String function, Object... keysAndValues)
		throws Exception
	{
		Hashtable param = new Hashtable(), request = new Hashtable();
		param.put("function.name", function);
		for (int i = 0; i < keysAndValues.length; i += 2)
			if (keysAndValues[i] != null)
				param.put(keysAndValues[i], keysAndValues[i + 1]);
		request.put("client.id", client);
		request.put("service.param", param);
		// The reply comes back as the service sent it: a LockToken, a Vector of events, or a
		// ResioXcp when the lock is taken, which callers tell apart with casts and instanceof.
		return RequestSender.sendRequest(_hci, "ResourceService", request, 10000);
	}
}
