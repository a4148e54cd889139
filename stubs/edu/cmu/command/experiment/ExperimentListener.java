/*
 * Stand-in for edu.cmu.command.experiment.ExperimentListener of a conversation analysis program that no registry serves; a plain stand-in that lets nlk.code.dme run.
 */
package edu.cmu.command.experiment;

public interface ExperimentListener {
	public void experimentInitiated(ExperimentEvent event);

	public void experimentFinished(ExperimentEvent event);

	public void actorsSelected(ExperimentEvent event);

	public void errorHappened(ExperimentEvent event);
}
