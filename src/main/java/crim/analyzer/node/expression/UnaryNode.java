package crim.analyzer.node.expression;

import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

/**
 * Unary minus or logical not: the operator is child 0, the operand child 1.
 */
public class UnaryNode extends UnaryExpressionNode {

	private static final long serialVersionUID = 1L;

	public UnaryNode(CParser.UnaryExprContext ctx) {
		super(ctx);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		// Minus and not share this node, so the visitor reads child 0 to tell them apart.
		visitor.visit(this);
	}
}
