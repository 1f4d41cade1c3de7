/*
 * Wraps one step's user input values by name and keeps the given map itself.
 */
package crim.analyzer.learning;

import java.util.Map;

public class TestCaseStep {

	private Map<String, Number> userInput;

	public TestCaseStep(Map<String, Number> userInput) {
		this.userInput = userInput;
	}

	public Map<String, Number> getUserInput() {
		return userInput;
	}

}
