package crim.analyzer.visitors;

import crim.analyzer.parser.CBaseVisitor;
import crim.analyzer.parser.CParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Finds the index expression of an array assignment target such as t[i+1].
 */
public class BracketIndexVisitor extends CBaseVisitor<Void> {

	private ParseTree node;

	public ParseTree getNode() {
		return node;
	}

	@Override
	public Void visitArrayCallExpr(CParser.ArrayCallExprContext ctx) {
		// For t[i+1] the children are t, [, i+1 and ], so the index is child 2. Children are not
		// visited further.
		node = ctx.getChild(2);
		return null;
	}
}
