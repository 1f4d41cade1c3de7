package crim.analyzer.node;

import crim.analyzer.ExpressionValue;
import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

/** while: condition at child 2, body at child 4. */
public class WhileNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	public WhileNode(CParser.WhileContext ctx) {
		super(ctx);
	}

	public ExpressionValue getCondition() {
		return getData(0);
	}

	/** Forgets the evaluated condition so that the next visit evaluates it again. */
	public void clearCondition() {
		// Drops every collected value, so the node must hold nothing but the condition across
		// iterations.
		clearData();
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
