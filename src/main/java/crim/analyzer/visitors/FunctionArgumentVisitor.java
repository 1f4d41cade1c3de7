/*
 * Gathers the argument expressions of one call from its parse tree into a list that getArguments
 * returns.
 */
package crim.analyzer.visitors;

import crim.analyzer.parser.CBaseVisitor;
import crim.analyzer.parser.CParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Collects the argument expressions of a call, in order.
 */
public class FunctionArgumentVisitor extends CBaseVisitor<Void> {

	private List<ParseTree> arguments = new ArrayList<ParseTree>();

	public List<ParseTree> getArguments() {
		return arguments;
	}

	@Override
	public Void visitArgumentExpressionList(CParser.ArgumentExpressionListContext ctx) {
		// Children are not visited, so arguments of a call nested in an argument are not
		// collected; another visit appends to the same list.
		arguments.addAll(ctx.assignmentExpression());
		return null;
	}
}
