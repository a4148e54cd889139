/*
 * Reports each stage of an experiment run on standard output. When a run finishes, it logs the
 * size of the result graph and adds that graph to the desktop given at construction. Selection and
 * error events are only logged.
 */
package nlk.code.dme;

import edu.cmu.command.experiment.Experiment;
import edu.cmu.command.experiment.ExperimentEvent;
import edu.cmu.command.experiment.ExperimentListener;
import edu.cmu.command.ui.CommandDesktop;
import edu.cmu.tetrad.graph.Graph;

/**
 * Listens for events relating to the running of a particular DME experiment.
 * 
 */
public class DMEExperimentListener implements ExperimentListener {

	/**
	 * Desktop that receives each finished experiment's result graph; the constructor sets it.
	 */
	CommandDesktop _desktop; 
	
	public DMEExperimentListener( CommandDesktop desktop ){
		_desktop = desktop; 
	}
	
	public void experimentInitiated(ExperimentEvent event) {
		System.out.println("The experiment has started.");
		Experiment exp = event.getExperiment();
		// A null experiment is logged as such, so its algorithm name is never read.
		if (exp != null){
			System.out.println("Experiment algorithm name is " + exp.getAlgorithmName() );
		}
		
		else {
			System.out.println("Experiment is null");
		}
	}

	public void experimentFinished(ExperimentEvent event) {
		System.out.println("The experiment has finished.");
		Graph g = event.getResultGraph();
		System.out.println("Result graph has " + 
				g.getNumNodes() + " nodes and " + g.getNumEdges() + " edges.");
		_desktop.addGraph( g, "Result graph" );
		
	}

	public void actorsSelected(ExperimentEvent event) {
		System.out.println("New actors have been selected.");
	}

	public void errorHappened( ExperimentEvent event ){
		System.out.println("Some error happend during the experiment");
	}

}
