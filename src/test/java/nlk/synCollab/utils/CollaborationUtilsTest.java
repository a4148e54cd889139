/*
 * Checks two helpers of the collaboration protocol. The first is the version handshake, where the
 * client's hello is compared with the service's version and a compatible answer gets the
 * capabilities appended. The second is the rule by which ActionHelper holds back another client's
 * edit of an entity that the local client has just edited.
 */
package nlk.synCollab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import nlk.base.ObjectId;
import nlk.synCollab.client.ActionHelper;
import nlk.util.storableEvents.EntityModifiedAction;

import org.junit.Test;

public class CollaborationUtilsTest
{
	/** Only the same major version is compatible; the service answers with the lower version. */
	@Test
	public void negotiatesTheVersion()
	{
		java.util.Hashtable audio = CollaborationUtils.getCollaborativeCapabilities();
		String answer = CollaborationUtils.getVersionResponseMessage("CollaborationProtocolVersion 4.7", audio);
		// A client at 4.7 is answered with the lower 4.0, and the audio capability from
		// getCollaborativeCapabilities is named at the end of the answer.
		assertEquals("CollaborationProtocolVersionCompatible 4.0 audio", answer);
		assertEquals(4.0, CollaborationUtils.getVersionNumberFromResponse(answer), 0);
		assertEquals("ClientVersionNewer", CollaborationUtils.getVersionResponseMessage("CollaborationProtocolVersion 5.0", audio));
		assertEquals("ClientVersionOlder", CollaborationUtils.getVersionResponseMessage("CollaborationProtocolVersion 3.9", audio));
		// A hello without the protocol keyword gets an answer that isCompatible rejects.
		assertFalse(CollaborationUtils.isCompatible(CollaborationUtils.getVersionResponseMessage("Hello 4.0", audio)));
	}

	/** An edit of another client waits behind this client's own edit of the same entity. */
	@Test
	public void appliesEditsOfOthersOnlyWhereTheyDontUndoOwnEdits()
	{
		ObjectId me = new ObjectId(), other = new ObjectId(), node = new ObjectId();
		ActionHelper helper = new ActionHelper();
		helper.setClientId(me);
		helper.reportLocalAction(new EntityModifiedAction("104", node));
		// While me's edit 104 of node is pending, other's 104 of the same node is held back, but a
		// different action, 103, is allowed.
		assertFalse(helper.canApplyAction(other, new EntityModifiedAction("104", node)));
		assertTrue(helper.canApplyAction(other, new EntityModifiedAction("103", node)));
		// Seeing the local client's own 104 come back returns false and releases the hold, so
		// other's same edit is accepted on the next line; putting these checks in another order
		// changes their results.
		assertFalse(helper.canApplyAction(me, new EntityModifiedAction("104", node)));
		assertTrue(helper.canApplyAction(other, new EntityModifiedAction("104", node)));
	}
}
