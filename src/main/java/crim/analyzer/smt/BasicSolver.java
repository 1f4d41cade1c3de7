package crim.analyzer.smt;

/**
 * Base of the solvers: the directory meant for their temporary files.
 */
public abstract class BasicSolver {

	/**
	 * Neither checked nor created here.
	 */
	protected String outputDir;

	protected BasicSolver(String outputDir) {
		this.outputDir = outputDir;
	}
}
