/*
 * Holds, beside the parse context, the declared type as text and the variable name, both fixed at
 * construction. accept passes the node to the visitor's DeclarationVariableNode overload.
 */
package crim.analyzer.node;


import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

/** Declaration of an int or float scalar. */
public class DeclarationVariableNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	private String type;
	private String varName;

	public DeclarationVariableNode(CParser.DeclarationExprContext ctx, String type, String varName) {
		super(ctx);
		this.type = type;
		this.varName = varName;
	}

	public String getType() {
		return type;
	}

	public String getVarName() {
		return varName;
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
