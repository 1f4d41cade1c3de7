package crim.analyzer.visitors;

import crim.analyzer.parser.CBaseVisitor;
import crim.analyzer.parser.CParser;

/**
 * Reads the type, the name and the size of an array declaration.
 */
public class ArrayDeclarationVisitor extends CBaseVisitor<Void> {

	private String type;
	private String arrayName;
	private int size;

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
	public Void visitDeclarationExpr(CParser.DeclarationExprContext ctx) {
		type = ctx.getChild(0).getText();
		arrayName = ctx.getChild(1).getText();
		size = Integer.parseInt(ctx.arraySize().constantExpression().getText());
		return null;
	}
}
