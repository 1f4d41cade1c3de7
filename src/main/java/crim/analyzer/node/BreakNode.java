/*
 * Node for a C break statement with no data of its own; accept passes it to the visitor's
 * BreakNode overload.
 */
package crim.analyzer.node;

import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

public class BreakNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	public BreakNode(CParser.BreakContext ctx) {
		super(ctx);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
