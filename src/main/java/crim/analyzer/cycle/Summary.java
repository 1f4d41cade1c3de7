package crim.analyzer.cycle;

import crim.analyzer.CProgram;
import crim.analyzer.ExpressionValue;
import crim.analyzer.FunctionRepresentant;
import crim.analyzer.SearchAlgo.SMTHeader;
import crim.analyzer.node.InterpretableNode;
import crim.analyzer.symbolic.PathCondition;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One path through a function: its parts are the path condition, then one equality per global
 * written, (= v' value), where v' is the variable at cycle 0.
 */
public class Summary implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ExpressionValue> pathParts;
	/**
	 * history is transient, so it is null after deserialization; the path parts, step and function
	 * survive.
	 */
	private transient List<InterpretableNode> history;
	private int step;
	private FunctionRepresentant functionRepresentant;

	public Summary(List<ExpressionValue> pathParts, List<InterpretableNode> history, int step,
			FunctionRepresentant functionRepresentant) {
		this.pathParts = pathParts;
		this.history = history;
		this.step = step;
		this.functionRepresentant = functionRepresentant;
	}

	public List<ExpressionValue> getPathParts() {
		return pathParts;
	}

	/**
	 * A fresh condition holding copies of the parts, so that the caller may change it.
	 */
	public PathCondition getFormula(CProgram cProgram, Map<String, SMTHeader> headers) {
		PathCondition formula = new PathCondition();
		// Each part's tree is cloned, so changing the formula leaves this summary intact. Every
		// part must hold a symbolic value. cProgram and headers are not read here.
		for (ExpressionValue part : pathParts)
			formula.append(part.getSymbolicValue().clone());
		return formula;
	}
}
