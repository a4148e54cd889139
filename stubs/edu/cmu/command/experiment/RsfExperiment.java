/*
 * Stand-in for edu.cmu.command.experiment.RsfExperiment of a conversation analysis program that no registry serves; a plain stand-in that lets nlk.code.dme run.
 * The threshold and interval settings are taken and not applied (see Experiment).
 */
package edu.cmu.command.experiment;

import java.util.List;

import edu.cmu.command.algorithms.ConversationData;

public class RsfExperiment extends Experiment {
	public RsfExperiment(ConversationData data, List actors, List topics, int seedThreshold, int extendThreshold, double minInterval,
			double maxInterval, boolean topicAnalysisEnabled, double wordThreshold, double topicThreshold) {
		super(data, actors);
	}

	public String getAlgorithmName() {
		return "RSF";
	}
}
