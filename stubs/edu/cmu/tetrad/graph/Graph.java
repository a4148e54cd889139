/*
 * Stand-in for edu.cmu.tetrad.graph.Graph, the result graph of a conversation analysis program that no registry serves; a plain stand-in that lets nlk.code.dme run.
 */
package edu.cmu.tetrad.graph;

import java.util.List;
import java.util.Vector;

/** Named nodes joined by directed edges. */
public class Graph {
	private Vector _nodes = new Vector();
	private Vector _edges = new Vector();

	/** Adds the node unless the graph has it. */
	public void addNode(String name) {
		if (!_nodes.contains(name)) {
			_nodes.add(name);
		}
	}

	/** Adds the edge and its nodes unless the graph has it. */
	public void addDirectedEdge(String from, String to) {
		addNode(from);
		addNode(to);
		for (int i = 0; i < _edges.size(); i++) {
			String[] edge = (String[])_edges.get(i);
			if (edge[0].equals(from) && edge[1].equals(to)) {
				return;
			}
		}
		_edges.add(new String[] { from, to });
	}

	/** @return the node names */
	public List getNodes() {
		return _nodes;
	}

	/** @return the edges, each a String[] { from, to } */
	public List getEdges() {
		return _edges;
	}

	public int getNumNodes() {
		return _nodes.size();
	}

	public int getNumEdges() {
		return _edges.size();
	}
}
