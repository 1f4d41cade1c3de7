package crim.analyzer.dispatch;

import crim.analyzer.symbolic.SymbolicInterpreter;

/**
 * Runs a symbolic execution until every path has ended.
 */
public interface Dispatch {

	/** Counts one ended path whose condition is satisfiable. */
	public void addEffectiveBranchNumber();

	/** Explores every path from the given interpreter and returns when all have ended. */
	public void dispatch(SymbolicInterpreter root);
}
