package crim.analyzer.SearchAlgo;

/**
 * A version of a global variable (or array element, name-index-i) made by the search at a step.
 */
public class SMTModified {

	/**
	 * Not Serializable; CProgram keeps its table of these in a transient field.
	 */
	private String variableName;
	private int stepId;

	public SMTModified(String variableName, int stepId) {
		this.variableName = variableName;
		this.stepId = stepId;
	}

	public String getVariableName() {
		return variableName;
	}

	public int getStepId() {
		return stepId;
	}
}
