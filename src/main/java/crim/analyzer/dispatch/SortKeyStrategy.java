package crim.analyzer.dispatch;

import crim.analyzer.symbolic.SymbolicInterpreter;

/**
 * Orders the interpreters waiting in a dispatcher: the smallest key runs first.
 */
public interface SortKeyStrategy {

	/** The default strategy: the path that executed the fewest nodes runs first. */
	public static final SortKeyStrategy BY_STEP = SymbolicInterpreter::getCurrentStep;

	/**
	 * A smaller key runs first; with BY_STEP, a path at step 3 runs before one at step 10.
	 */
	public int computeSortKey(SymbolicInterpreter interpreter);
}
