/*
 * Walks a compilation unit and sorts each declaration outside function bodies into a scalar list
 * or an array list, using the nodes the instruction visitor builds. computeGlobalDeclarations
 * empties both lists before each walk, and the getters hand out those same lists, so a later walk
 * also changes lists returned earlier.
 */
package crim.analyzer.visitors;

import crim.analyzer.node.DeclarationArrayNode;
import crim.analyzer.node.DeclarationVariableNode;
import crim.analyzer.node.InterpretableNode;
import crim.analyzer.parser.CBaseVisitor;
import crim.analyzer.parser.CParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Collects the global scalar and array declarations of a compilation unit, skipping function
 * bodies.
 */
public class GlobalVariableVisitor extends CBaseVisitor<Void> {

	/**
	 * One instance shared by all callers, so its two lists are shared as well.
	 */
	private static final GlobalVariableVisitor instance = new GlobalVariableVisitor();

	private List<DeclarationVariableNode> variables = new ArrayList<DeclarationVariableNode>();
	private List<DeclarationArrayNode> arrays = new ArrayList<DeclarationArrayNode>();

	public static GlobalVariableVisitor getInstance() {
		return instance;
	}

	public void computeGlobalDeclarations(ParseTree compilationUnit) {
		variables.clear();
		arrays.clear();
		compilationUnit.accept(this);
	}

	public List<DeclarationVariableNode> getGlobalDeclarationVariables() {
		return variables;
	}

	public List<DeclarationArrayNode> getGlobalDeclarationArrays() {
		return arrays;
	}

	@Override
	public Void visitFunctionDefinition(CParser.FunctionDefinitionContext ctx) {
		// Returning without visiting the children keeps every declaration inside a function body
		// out of the global lists.
		return null;
	}

	@Override
	public Void visitDeclarationExpr(CParser.DeclarationExprContext ctx) {
		// The instruction visitor builds the same nodes for local declarations.
		for (InterpretableNode node : new InstructionVisitor().getParseTreeList(ctx)) {
			// Any node that is not a scalar declaration is cast to an array declaration, so the
			// instruction visitor may only yield these two kinds here.
			if (node instanceof DeclarationVariableNode)
				variables.add((DeclarationVariableNode) node);
			else
				arrays.add((DeclarationArrayNode) node);
		}
		return null;
	}
}
