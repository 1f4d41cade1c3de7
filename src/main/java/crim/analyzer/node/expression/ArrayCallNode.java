package crim.analyzer.node.expression;

import crim.analyzer.ExpressionValue;
import crim.analyzer.node.InterpretableNode;
import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

/**
 * Array read t[e]: the array name is child 0, the index child 2, its value data[0].
 */
public class ArrayCallNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	public ArrayCallNode(CParser.ArrayCallExprContext ctx) {
		super(ctx);
	}

	/**
	 * Returns the index value, not the element; throws IndexOutOfBoundsException until it has been
	 * added.
	 */
	public ExpressionValue getExpressionValue() {
		return getData(0);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		// Double dispatch: selects the visitor overload for ArrayCallNode.
		visitor.visit(this);
	}
}
