/*
 * Stand-in for edu.cmu.command.experiment.Experiment of a conversation analysis program that no registry serves; a plain stand-in that lets nlk.code.dme run. It
 * doesn't rebuild the program's algorithms: every experiment gives the graph of who wrote to whom
 * among the chosen actors.
 */
package edu.cmu.command.experiment;

import java.util.List;

import edu.cmu.command.algorithms.ConversationData;
import edu.cmu.tetrad.graph.Graph;

public abstract class Experiment {
	private ConversationData _data;
	private List _actors;

	protected Experiment(ConversationData data, List actors) {
		_data = data;
		_actors = actors;
	}

	public abstract String getAlgorithmName();

	/** @return the chosen actors, each a node, with an edge from each writer to each reader */
	public Graph run() {
		Graph graph = new Graph();
		for (int i = 0; i < _actors.size(); i++) {
			graph.addNode((String)_actors.get(i));
		}
		List messages = _data.getMessages();
		for (int i = 0; i < messages.size(); i++) {
			String[] m = (String[])messages.get(i);
			if (_actors.contains(m[0]) && _actors.contains(m[1])) {
				graph.addDirectedEdge(m[0], m[1]);
			}
		}
		return graph;
	}
}
