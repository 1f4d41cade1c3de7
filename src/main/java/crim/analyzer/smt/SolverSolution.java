package crim.analyzer.smt;

import java.util.HashMap;

/**
 * A solver's answer: satisfiable or not, and the value of each variable by solver name.
 */
public class SolverSolution {

	private boolean sat;
	private HashMap<String, Number> solution;

	public SolverSolution(boolean isSat, HashMap<String, Number> solution) {
		this.sat = isSat;
		this.solution = solution;
	}

	public boolean isSat() {
		return sat;
	}

	public HashMap<String, Number> getSolution() {
		return solution;
	}
}
