package crim.analyzer.node;

import crim.analyzer.ExpressionValue;
import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

/** if: condition at child 2, then at child 4, else at child 6 when present. */
public class IfNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	public IfNode(CParser.IfContext ctx) {
		super(ctx);
	}

	/**
	 * Throws IndexOutOfBoundsException until the condition value has been added.
	 */
	public ExpressionValue getCondition() {
		return getData(0);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
