/*
 * Node for a C continue statement with no data of its own; accept passes it to the visitor's
 * ContinueNode overload.
 */
package crim.analyzer.node;

import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

public class ContinueNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	public ContinueNode(CParser.ContinueContext ctx) {
		super(ctx);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
