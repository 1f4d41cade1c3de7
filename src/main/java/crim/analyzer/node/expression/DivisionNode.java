/*
 * Binary node for a division expression; it adds no state and sends itself to the visitor's
 * DivisionNode overload.
 */
package crim.analyzer.node.expression;

import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

public class DivisionNode extends BinaryExpressionNode {

	private static final long serialVersionUID = 1L;

	public DivisionNode(CParser.DivisionExpressionContext ctx) {
		super(ctx);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
