package crim.analyzer.cycle;

/**
 * A clause of the target: variable, operator in SMT syntax (=, <, <=, >, >=) and value.
 */
public class ConditionClauseCycle {

	private String variableName;
	private String operator;
	/**
	 * The value is kept as text, and the operator is not checked.
	 */
	private String value;

	public ConditionClauseCycle(String variableName, String operator, String value) {
		this.variableName = variableName;
		this.operator = operator;
		this.value = value;
	}

	public String getVariableName() {
		return variableName;
	}

	public String getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}
}
