/*
 * Stand-in for edu.cmu.command.ui.CommandDesktop, the desktop of a conversation analysis program that no registry serves; a plain stand-in that lets nlk.code.dme run: a frame for the data set
 * and one for each graph, none shown by the project.
 */
package edu.cmu.command.ui;

import java.util.Hashtable;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

import edu.cmu.command.algorithms.ConversationData;
import edu.cmu.command.experiment.ExperimentListener;
import edu.cmu.tetrad.graph.Graph;

public class CommandDesktop extends JDesktopPane {
	private Hashtable _dataFrames = new Hashtable();

	/** This desktop starts no experiments of its own, so it has nothing to tell the listener. */
	public void addExperimentListener(ExperimentListener listener) {
	}

	/** @return this desktop, which shows the data sets */
	public CommandDesktop getDataDisplay() {
		return this;
	}

	/** Shows the data set in its frame. */
	public void setData(ConversationData data) {
		getDataFrame(data);
	}

	/** @return the frame of the data set, made on first use */
	public JInternalFrame getDataFrame(ConversationData data) {
		JInternalFrame frame = (JInternalFrame)_dataFrames.get(data);
		if (frame == null) {
			frame = addFrame(data.getName(), data.getMessages(), ", ");
			_dataFrames.put(data, frame);
		}
		return frame;
	}

	/** Adds a frame listing the graph's edges. */
	public void addGraph(Graph graph, String title) {
		addFrame(title, graph.getEdges(), " -> ");
	}

	private JInternalFrame addFrame(String title, List rows, String separator) {
		String[] lines = new String[rows.size()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = String.join(separator, (String[])rows.get(i));
		}
		JInternalFrame frame = new JInternalFrame(title, true, true, true);
		frame.getContentPane().add(new JScrollPane(new JList(lines)));
		frame.pack();
		add(frame);
		return frame;
	}
}
