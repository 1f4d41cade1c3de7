/*
 * Records one node of the learner's search: the step number, that step's environment output, the
 * path condition built so far, the environment state reached and whether the step ended in success
 * or failure. The constructor sets every field, and the shown code afterwards only reads them.
 */
package crim.analyzer.learning;

import crim.analyzer.symbolic.PathCondition;

import java.util.Map;

public class Execution {

	private int timeStep;
	private Map<String, Number> previousEnvironementOutput;
	PathCondition pathCondition;
	BlackBoxEnvironment environment;
	boolean success = false;
	boolean failure = false;

	public Execution(int timeStep, Map<String, Number> previousEnvironementOutput, PathCondition pathCondition, BlackBoxEnvironment environment,
			boolean success, boolean failure) {
		this.timeStep = timeStep;
		this.previousEnvironementOutput = previousEnvironementOutput;
		this.pathCondition = pathCondition;
		this.environment = environment;
		this.success = success;
		this.failure = failure;
	}

	public int getTimeStep() {
		return timeStep;
	}

	public Map<String, Number> getPreviousEnvironementOutput() {
		return previousEnvironementOutput;
	}

	public PathCondition getPathCondition() {
		return pathCondition;
	}

	public BlackBoxEnvironment getEnvironment() {
		return environment;
	}

	public boolean success() {
		return success;
	}

	public boolean failure() {
		return failure;
	}

}
