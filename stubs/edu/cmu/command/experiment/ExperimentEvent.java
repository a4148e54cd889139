/*
 * Stand-in for edu.cmu.command.experiment.ExperimentEvent of a conversation analysis program that no registry serves; a plain stand-in that lets nlk.code.dme run.
 */
package edu.cmu.command.experiment;

import edu.cmu.tetrad.graph.Graph;

public class ExperimentEvent {
	private Experiment _experiment;
	private Graph _resultGraph;

	/** @param resultGraph the result, null before the experiment has finished */
	public ExperimentEvent(Experiment experiment, Graph resultGraph) {
		_experiment = experiment;
		_resultGraph = resultGraph;
	}

	public Experiment getExperiment() {
		return _experiment;
	}

	public Graph getResultGraph() {
		return _resultGraph;
	}
}
