/*
 * Stand-in for edu.cmu.command.facade.ExperimentFacade of a conversation analysis program that no registry serves; a plain stand-in that lets nlk.code.dme run.
 */
package edu.cmu.command.facade;

import java.util.Vector;

import edu.cmu.command.experiment.Experiment;
import edu.cmu.command.experiment.ExperimentEvent;
import edu.cmu.command.experiment.ExperimentListener;
import edu.cmu.command.experiment.RsfExperiment;
import edu.cmu.command.experiment.WdlExperiment;
import edu.cmu.command.ui.CommandDesktop;
import edu.cmu.tetrad.graph.Graph;

/** Runs experiments and tells its listeners when each starts, ends or fails. */
public class ExperimentFacade {
	private CommandDesktop _ui = new CommandDesktop();
	private Vector _listeners = new Vector();

	public CommandDesktop getExperimentUi() {
		return _ui;
	}

	public void addExperimentListener(ExperimentListener listener) {
		_listeners.add(listener);
	}

	public Graph runWdlExperiment(WdlExperiment experiment) {
		return run(experiment);
	}

	public Graph runRsfExperiment(RsfExperiment experiment) {
		return run(experiment);
	}

	private Graph run(Experiment experiment) {
		for (int i = 0; i < _listeners.size(); i++) {
			((ExperimentListener)_listeners.get(i)).experimentInitiated(new ExperimentEvent(experiment, null));
		}
		Graph graph;
		try {
			graph = experiment.run();
		} catch (RuntimeException e) {
			for (int i = 0; i < _listeners.size(); i++) {
				((ExperimentListener)_listeners.get(i)).errorHappened(new ExperimentEvent(experiment, null));
			}
			throw e;
		}
		for (int i = 0; i < _listeners.size(); i++) {
			((ExperimentListener)_listeners.get(i)).experimentFinished(new ExperimentEvent(experiment, graph));
		}
		return graph;
	}
}
