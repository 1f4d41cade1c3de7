/*
 * Binary node for an inequality test; it adds no state and dispatches itself to the visitor's
 * BoolNotEqualNode overload.
 */
package crim.analyzer.node.expression;

import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

public class BoolNotEqualNode extends BinaryExpressionNode {

	private static final long serialVersionUID = 1L;

	public BoolNotEqualNode(CParser.NotEqualExpressionContext ctx) {
		super(ctx);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
