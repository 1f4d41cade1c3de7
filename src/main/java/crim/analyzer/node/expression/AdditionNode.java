/*
 * Binary node for a plus expression; accept routes it to the visitor's AdditionNode overload, with
 * operands from the base class.
 */
package crim.analyzer.node.expression;

import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

public class AdditionNode extends BinaryExpressionNode {

	private static final long serialVersionUID = 1L;

	public AdditionNode(CParser.PlusExpressionContext ctx) {
		super(ctx);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
