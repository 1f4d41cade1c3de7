/*
 * Interpreter-stack node for a post-increment statement; it only wraps its parse context and
 * dispatches itself to the visitor.
 */
package crim.analyzer.node;

import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

/** Statement x++; the variable is child 0. */
public class PostPlusPlusNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	public PostPlusPlusNode(CParser.PostPlusPlusExprContext ctx) {
		super(ctx);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
