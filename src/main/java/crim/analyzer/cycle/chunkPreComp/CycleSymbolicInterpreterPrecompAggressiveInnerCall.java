/*
 * Extends the precomputing interpreter with a set of function names allowed as callees and a
 * running count of inner calls. Each branch it spawns is rebuilt as this same class with the same
 * set and the current count, so the check and the counting continue on every path.
 */
package crim.analyzer.cycle.chunkPreComp;

import crim.analyzer.ExpressionValue;
import crim.analyzer.node.FunctionCallNode;
import crim.analyzer.symbolic.SymbolicInterpreter;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;

/**
 * Precomputation of a function that calls others: a call to a callable (leaf) function is
 * interpreted inline and counted; a call to any other function is refused.
 */
public class CycleSymbolicInterpreterPrecompAggressiveInnerCall extends CycleSymbolicInterpreterPrecompAggressive {

	private Set<String> callableFunctions;
	private int innerCalls;

	public CycleSymbolicInterpreterPrecompAggressiveInnerCall(SymbolicInterpreter inter,
			Deque<CycleSymbolicInterpreterPrecompAggressive> executionList, ArrayList<ExpressionValue> pathParts,
			Set<String> callableFunctions, int innerCalls) {
		super(inter, executionList, pathParts);
		this.callableFunctions = callableFunctions;
		this.innerCalls = innerCalls;
	}

	@Override
	protected List<SymbolicInterpreter> computeInterpreterList() {
		List<SymbolicInterpreter> list = new ArrayList<SymbolicInterpreter>();
		// The callable set is shared by reference among branches, while the int count is copied,
		// so each branch counts on its own from here.
		for (SymbolicInterpreter si : branches)
			list.add(new CycleSymbolicInterpreterPrecompAggressiveInnerCall(si, executionList, pathPartsOf(si),
					callableFunctions, innerCalls));
		return list;
	}

	@Override
	public void visit(FunctionCallNode ctx) {
		// The check and the count happen only before the call's preliminary visit, so a call node
		// visited again is not counted twice.
		if (!ctx.isPreliminaryVisitDone()) {
			if (!callableFunctions.contains(ctx.getChild(0).getText())) {
				System.err.println("Undeclared function");
				// An unknown callee ends the whole JVM with status -1 rather than throwing.
				System.exit(-1);
			}
			innerCalls++;
		}
		super.visit(ctx);
	}
}
