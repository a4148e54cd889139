/*
 * Stand-in for edu.cmu.command.experiment.WdlExperiment of a conversation analysis program that no registry serves; a plain stand-in that lets nlk.code.dme run.
 * The window and threshold settings are taken and not applied (see Experiment).
 */
package edu.cmu.command.experiment;

import java.util.List;

import edu.cmu.command.algorithms.ConversationData;

public class WdlExperiment extends Experiment {
	public WdlExperiment(ConversationData data, List actors, List topics, double windowWidth, int overlap, double wdlThreshold,
			boolean topicAnalysisEnabled, double wordThreshold, double topicThreshold) {
		super(data, actors);
	}

	public String getAlgorithmName() {
		return "WDL";
	}
}
