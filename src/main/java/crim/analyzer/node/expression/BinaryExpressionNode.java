package crim.analyzer.node.expression;

import crim.analyzer.ExpressionValue;
import crim.analyzer.node.InterpretableNode;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Operator with two operands: children 0 and 2, values in data[0] and data[1].
 */
public abstract class BinaryExpressionNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	public BinaryExpressionNode(ParseTree context) {
		super(context);
	}

	public ExpressionValue getExpression1() {
		return getData(0);
	}

	/**
	 * Values must be added left operand first, since getExpression1 reads data[0] and
	 * getExpression2 data[1].
	 */
	public ExpressionValue getExpression2() {
		return getData(1);
	}
}
