/*
 * Holds an ordered list of test steps; getStep reads by index and throws IndexOutOfBoundsException
 * past the end.
 */
package crim.analyzer.learning;

import java.util.ArrayList;

public class TestCase {

	ArrayList<TestCaseStep> testCaseStepList = new ArrayList<TestCaseStep>();

	public TestCaseStep getStep(int index) {
		return testCaseStepList.get(index);
	}

	public void addTestCaseStep(TestCaseStep step) {
		testCaseStepList.add(step);
	}

}
