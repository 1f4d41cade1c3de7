/*
 * Holds, beside the parse context, the declared element type as text, the array name and the
 * element count given at construction. None of the three can change afterwards, and accept passes
 * the node to the visitor's DeclarationArrayNode overload.
 */
package crim.analyzer.node;


import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

/** Declaration of an int or float array. */
public class DeclarationArrayNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	private String type;
	private String arrayName;
	private int size;

	public DeclarationArrayNode(CParser.DeclarationExprContext ctx, String type, String arrayName, int size) {
		super(ctx);
		this.type = type;
		this.arrayName = arrayName;
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public String getArrayName() {
		return arrayName;
	}

	public int getSize() {
		return size;
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
