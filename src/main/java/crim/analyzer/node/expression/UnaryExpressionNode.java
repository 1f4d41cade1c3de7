package crim.analyzer.node.expression;

import crim.analyzer.ExpressionValue;
import crim.analyzer.node.InterpretableNode;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Node with one operand at child 1, whose value is data[0].
 */
public abstract class UnaryExpressionNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	public UnaryExpressionNode(ParseTree context) {
		super(context);
	}

	/**
	 * Throws IndexOutOfBoundsException while no operand value has been added.
	 */
	public ExpressionValue getExpressionValue() {
		return getData(0);
	}
}
