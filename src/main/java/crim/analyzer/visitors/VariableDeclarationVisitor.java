/*
 * Records the text of a declaration's type and of its name from its first two children.
 */
package crim.analyzer.visitors;

import crim.analyzer.parser.CBaseVisitor;
import crim.analyzer.parser.CParser;

/**
 * Reads the type and the name of a scalar declaration.
 */
public class VariableDeclarationVisitor extends CBaseVisitor<Void> {

	private String type;
	private String varName;

	public String getType() {
		return type;
	}

	public String getVarName() {
		return varName;
	}

	@Override
	public Void visitDeclarationExpr(CParser.DeclarationExprContext ctx) {
		// Child 0 is read as the type and child 1 as the name; each visit overwrites the values of
		// the previous one.
		type = ctx.getChild(0).getText();
		varName = ctx.getChild(1).getText();
		return null;
	}
}
