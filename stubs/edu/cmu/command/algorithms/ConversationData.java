/*
 * Stand-in for edu.cmu.command.algorithms.ConversationData, the input of a conversation analysis program that no registry serves; a plain stand-in that lets nlk.code.dme run.
 */
package edu.cmu.command.algorithms;

import java.util.List;
import java.util.Vector;

/** The messages of a conversation: who wrote to whom, on what topic, when. */
public class ConversationData {
	private String _name;
	Vector _actors = new Vector();
	Vector _topics = new Vector();
	/** String[] { from, to, topic, date } each. */
	Vector _messages = new Vector();

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	/** @return the actors' names in the order they first appear */
	public List getActors() {
		return _actors;
	}

	/** @return the topics in the order they first appear, the empty topic left out */
	public List getTopics() {
		return _topics;
	}

	/** @return the messages, each a String[] { from, to, topic, date } */
	public List getMessages() {
		return _messages;
	}
}
