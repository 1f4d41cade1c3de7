package crim.analyzer.smt;

import java.util.List;

/**
 * What z3 answered: satisfiable or not, and its standard output lines.
 */
public class Z3OutputData {

	private boolean sat;
	private List<String> lines;

	public Z3OutputData(boolean isSat, List<String> lines, List<String> errors) {
		this.sat = isSat;
		this.lines = lines;
	}

	public boolean isSat() {
		return sat;
	}

	public List<String> getLines() {
		return lines;
	}
}
