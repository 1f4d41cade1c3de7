/*
 * Models a controller and an environment as int fields updated in place, all starting at zero, and
 * holds a list seeded with one empty TestCase.
 */
package crim.analyzer.learning;

import java.util.ArrayList;

public class ExperimentalCaseStudy {

	int environmentOutput;
	int increase;
	int reduce;
	int k1;
	int k2;
	int decrease;
	int concreteControl;
	int userInput;
	// local variables of the environnement
	int var;
	int step;
	int var2;

	ArrayList<TestCase> testCaseList = new ArrayList<TestCase>();

	public ExperimentalCaseStudy() {
		TestCase tc1 = new TestCase();
		testCaseList.add(tc1);
	}

	public ArrayList<TestCase> getTestCaseList() {
		return testCaseList;
	}

	void controller() {
		// A positive output resets increase and grows reduce by k1, which lowers the control;
		// otherwise reduce resets and increase grows by k2.
		if (environmentOutput > 0) {
			increase = 0;
			reduce += k1;
			concreteControl = userInput - reduce;
		} else {
			reduce = 0;
			increase += k2;
			concreteControl = userInput + increase;
		}
	}

	void environnement(int concreteControl) {
		var = var + concreteControl - environmentOutput;
		step -= var;
		if (step < 0) {
			step = 0;
		}
		if (var > 10) {
			var2++;
		} else {
			var2 -= 2;
		}
		// Output climbs by one, capped at 10, only while var2 stays above 5; otherwise it drops
		// straight to 0.
		if (var2 > 5) {
			environmentOutput++;
			if (environmentOutput > 10) {
				environmentOutput = 10;
			}
		} else {
			environmentOutput = 0;
		}
	}

}
