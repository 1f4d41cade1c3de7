/*
 * Simulates a plant held in one integer that drifts away from the middle on each step, shifted by
 * a control input. It reports the value as perception, plus failure and success flags. Time is
 * fixed at construction, so callers create a new instance for each step.
 */
package crim.analyzer.learning;

import java.util.HashMap;
import java.util.Map;

public class BlackBoxEnvironment {

	private int controledObject = 5;
	private int time = 0;

	public BlackBoxEnvironment(int controledObject, int time) {
		this.controledObject = controledObject;
		this.time = time;
	}

	public int getTime() {
		return time;
	}

	public int getControledObject() {
		return controledObject;
	}

	public Map<String, Number> getCurrentOutput() {
		Map<String, Number> output = new HashMap<String, Number>();
		output.put("perception", controledObject);
		return output;
	}

	public Map<String, Number> getOutput(Map<String, Number> inputs) {
		Integer increase = (Integer) inputs.get("control");
		Map<String, Number> output = new HashMap<String, Number>();
		int change = 0;
		// Later tests override earlier ones, so the drift is +2 from 7 up, +1 at 6, -1 at 4 or 5
		// and -2 at 3 or below; starting at 5 with control 2 gives 5 - 1 + 2 = 6.
		if (controledObject >= 6) {
			change = 1;
		}
		if (controledObject <= 5) {
			change = -1;
		}
		if (controledObject <= 3) {
			change = -2;
		}
		if (controledObject >= 7) {
			change = 2;
		}

		controledObject = controledObject + change + increase;
		if (controledObject <= 0) {
			output.put("failure", 1);
		}
		if (controledObject >= 10) {
			output.put("failure", 1);
		}
		// Success needs time above 3 and a value within 1..9, so it never appears together with
		// failure.
		if ((time > 3) && controledObject > 0 && controledObject < 10) {

			output.put("success", 1);
		}
		output.put("perception", controledObject);
		return output;
	}

	public Map<String, Number> getOutput_OLD(Map<String, Number> inputs) {
		Integer increase = (Integer) inputs.get("control");
		Map<String, Number> output = new HashMap<String, Number>();
		controledObject += increase;
		if (controledObject < 0) {
			output.put("failure", 1);
		}
		if (controledObject > 0) {
			controledObject--;
		}
		output.put("perception", controledObject);
		return output;
	}

}
