package crim.analyzer.node;

import crim.analyzer.node.expression.UnaryExpressionNode;
import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

/** return, with its value at child 1 when there is one. */
public class ReturnNode extends UnaryExpressionNode {

	private static final long serialVersionUID = 1L;

	/**
	 * The returned value, when there is one, is read as data[0] through getExpressionValue.
	 */
	public ReturnNode(CParser.ReturnContext ctx) {
		super(ctx);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
