package crim.analyzer.cycle.chunkPreComp;

import crim.analyzer.ExpressionValue;
import crim.analyzer.SymbolicVariable;
import crim.analyzer.SymbolicVariableType;
import crim.analyzer.TreeNode;
import crim.analyzer.symbolic.CycleSymbolicInterpreterAggressive;
import crim.analyzer.symbolic.SymbolicInterpreter;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Aggressive interpreter used to precompute summaries: a path that ends turns its path condition
 * and the globals it wrote into path parts, and adds itself to the execution list.
 */
public class CycleSymbolicInterpreterPrecompAggressive extends CycleSymbolicInterpreterAggressive {

	protected Deque<CycleSymbolicInterpreterPrecompAggressive> executionList;
	/**
	 * Each path owns its own list; see pathPartsOf.
	 */
	protected ArrayList<ExpressionValue> pathParts;

	public CycleSymbolicInterpreterPrecompAggressive(Deque<CycleSymbolicInterpreterPrecompAggressive> executionList) {
		super();
		this.executionList = executionList;
		this.pathParts = new ArrayList<ExpressionValue>();
	}

	public CycleSymbolicInterpreterPrecompAggressive(SymbolicInterpreter inter,
			Deque<CycleSymbolicInterpreterPrecompAggressive> executionList, ArrayList<ExpressionValue> pathParts) {
		super(inter);
		this.executionList = executionList;
		this.pathParts = pathParts;
	}

	/** The path parts of the branch: the same list for this path, a copy for a new one. */
	protected ArrayList<ExpressionValue> pathPartsOf(SymbolicInterpreter branch) {
		// The continuing path keeps its own list, and each new branch gets a copy, so parts added
		// by one path never appear in another. The copy is shallow: ExpressionValues are shared.
		return branch == this ? pathParts : new ArrayList<ExpressionValue>(pathParts);
	}

	@Override
	protected List<SymbolicInterpreter> computeInterpreterList() {
		List<SymbolicInterpreter> list = new ArrayList<SymbolicInterpreter>();
		for (SymbolicInterpreter si : branches)
			list.add(new CycleSymbolicInterpreterPrecompAggressive(si, executionList, pathPartsOf(si)));
		return list;
	}

	/**
	 * The parts are the path condition, then (= v' value) for each global written, where v' is v
	 * at cycle 0.
	 */
	@Override
	protected void endExecution() {
		// The path condition comes first, then the equalities in assignedVariables' iteration
		// order; Summary relies on this order.
		pathParts.add(new ExpressionValue(pathCondition.getTreeNode()));
		for (Map.Entry<String, ExpressionValue> assigned : assignedVariables.entrySet()) {
			TreeNode equality = new TreeNode("=");
			// Cycle 0 and counter 0 make the name print as v_0_0; for example, global g assigned 5
			// gives (= g_0_0 5). The sort comes from the value's type.
			equality.addChild(new TreeNode(new SymbolicVariable(assigned.getKey(), 0, 0,
					assigned.getValue().getType(), SymbolicVariableType.GLOBALVARIABLE, null, null)));
			equality.addChild(new TreeNode(assigned.getValue()));
			pathParts.add(new ExpressionValue(equality));
		}
		// A path is added only once it has ended. The list is shared by every branch of one
		// precomputation.
		executionList.add(this);
	}

	public ArrayList<ExpressionValue> getPathParts() {
		return pathParts;
	}
}
