package crim.analyzer.node;

import crim.analyzer.ExpressionValue;
import crim.analyzer.visitors.InterpreterVisitor;

/**
 * Marker pushed below a called function's body: it receives the returned value, if any, and pops
 * the function's frame. It has no parse tree.
 */
public class ExitFunctionNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	private String functionName;
	private boolean somethingToPush;

	public ExitFunctionNode(String functionName, boolean somethingToPush) {
		// There is no parse tree, so anything reading this node's context gets null.
		super(null);
		this.functionName = functionName;
		// Whether the call site expects a value, held apart from whether one was returned.
		this.somethingToPush = somethingToPush;
	}

	public boolean isSomethingToPush() {
		return somethingToPush;
	}

	/** The returned value, or null when the function returned none. */
	public ExpressionValue getExpressionValue() {
		// No data means nothing was returned; this gives null rather than an exception.
		return getDataCount() == 0 ? null : getData(0);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String toString() {
		// Names the function, so traces show which frame is popped.
		return "ExitFunctionNode " + functionName;
	}
}
