package crim.analyzer.node;

import crim.analyzer.ExpressionValue;
import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

/** Assignment: target at child 0, right-hand side at child 2. */
public class AssignmentNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	public AssignmentNode(CParser.AssignmentExprContext ctx) {
		super(ctx);
	}

	/** The right-hand side value, data[0]. */
	public ExpressionValue getData() {
		return getData(0);
	}

	/** The evaluated index of an array target, data[1]. */
	public int getIndex() {
		// Valid only for an array target, where data[1] holds the index; intValue truncates, so
		// 2.7 gives 2.
		return getData(1).getNumberValue().intValue();
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
