package crim.analyzer.visitors;

import crim.analyzer.parser.CParser;

/**
 * Reads the type, the name and the size of an array declaration.
 */
public class ArrayDeclarationVisitor extends VariableDeclarationVisitor {

	private int size;

	public String getArrayName() {
		return getVarName();
	}

	public int getSize() {
		return size;
	}

	@Override
	public Void visitDeclarationExpr(CParser.DeclarationExprContext ctx) {
		super.visitDeclarationExpr(ctx);
		// Integer.decode reads decimal, 0x hexadecimal and leading-zero octal sizes, as in t[0x3].
		// A size that is not a constant throws NumberFormatException.
		size = Integer.decode(ctx.arraySize().constantExpression().getText());
		return null;
	}
}
