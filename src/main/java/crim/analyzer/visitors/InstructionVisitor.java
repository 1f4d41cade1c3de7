/*
 * Collects the statements of a parse subtree as a flat list of interpretable nodes, in the order
 * the traversal meets them. Each recognised statement visit appends one node built from its
 * context and does not descend further, so a loop or if body is kept only inside its node. Other
 * contexts fall through to the base visitor, which visits their children. getParseTreeList clears
 * the shared list before each traversal and hands back a copy.
 */
package crim.analyzer.visitors;

import crim.analyzer.node.AssignmentNode;
import crim.analyzer.node.BreakNode;
import crim.analyzer.node.ContinueNode;
import crim.analyzer.node.DeclarationArrayNode;
import crim.analyzer.node.DeclarationVariableNode;
import crim.analyzer.node.DoNode;
import crim.analyzer.node.ForNode;
import crim.analyzer.node.FunctionCallNode;
import crim.analyzer.node.IfNode;
import crim.analyzer.node.InterpretableNode;
import crim.analyzer.node.PostPlusPlusNode;
import crim.analyzer.node.ReturnNode;
import crim.analyzer.node.SwitchNode;
import crim.analyzer.node.WhileNode;
import crim.analyzer.parser.CBaseVisitor;
import crim.analyzer.parser.CParser;

import java.util.LinkedList;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Visitor used to parse all the instructions in the targeted functions
 */
public class InstructionVisitor extends CBaseVisitor<Void> {
	
	/** The instance. */
	private static InstructionVisitor instance = null;

	/** The high level entries. */
	private LinkedList<InterpretableNode> highLevelEntries = new LinkedList<InterpretableNode>();
	
	/**
	 * Gets the parses the tree list.
	 *
	 * @param node the node
	 * @return the parses the tree list
	 */
	public LinkedList<InterpretableNode> getParseTreeList(ParseTree node) {
		// Clearing first keeps entries from a previous traversal out of this result. The list is a
		// field because the visit methods append to it.
		highLevelEntries.clear();
		node.accept(this);
		// A copy is returned, so the next call's clear does not empty a list already handed out.
		return new LinkedList<>(highLevelEntries);
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitFor(crim.analyzer.parser.CParser.ForContext)
	 */
	@Override
	public Void visitFor(CParser.ForContext ctx) { 
		// The loop header and body are not visited here; they stay reachable only through ctx.
		highLevelEntries.add(new ForNode(ctx));
		return null;
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitBreak(crim.analyzer.parser.CParser.BreakContext)
	 */
	@Override public Void visitBreak(CParser.BreakContext ctx) {
		highLevelEntries.add(new BreakNode(ctx));
		return null;
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitSwitch(crim.analyzer.parser.CParser.SwitchContext)
	 */
	@Override public Void visitSwitch(CParser.SwitchContext ctx) { 
		highLevelEntries.add(new SwitchNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitDo(crim.analyzer.parser.CParser.DoContext)
	 */
	@Override public Void visitDo(CParser.DoContext ctx) { 
		highLevelEntries.add(new DoNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitAssignmentExpr(crim.analyzer.parser.CParser.AssignmentExprContext)
	 */
	@Override public Void visitAssignmentExpr(CParser.AssignmentExprContext ctx) {
		highLevelEntries.add(new AssignmentNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitWhile(crim.analyzer.parser.CParser.WhileContext)
	 */
	@Override public Void visitWhile(CParser.WhileContext ctx) {
		highLevelEntries.add(new WhileNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitIf(crim.analyzer.parser.CParser.IfContext)
	 */
	@Override public Void visitIf(CParser.IfContext ctx) { 
		highLevelEntries.add(new IfNode(ctx));
		return null;
	}

	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitContinue(crim.analyzer.parser.CParser.ContinueContext)
	 */
	@Override public Void visitContinue(CParser.ContinueContext ctx) { 
		highLevelEntries.add(new ContinueNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitReturn(crim.analyzer.parser.CParser.ReturnContext)
	 */
	@Override public Void visitReturn(CParser.ReturnContext ctx) { 
		highLevelEntries.add(new ReturnNode(ctx));
		return null; 
	}

	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitCompoundStatement(crim.analyzer.parser.CParser.CompoundStatementContext)
	 */
	@Override public Void visitCompoundStatement(CParser.CompoundStatementContext ctx) {
		// Only child 1 of the block is visited, so its other children are skipped; that visit's
		// result is returned.
		return ctx.getChild(1).accept(this);
	}

	@Override public Void visitFunctionCallExpr(CParser.FunctionCallExprContext ctx) {
		// The flag is false here, while ExpressionVisitor passes true for calls met inside an
		// expression.
		highLevelEntries.add(new FunctionCallNode(ctx, false));
		return null; 
	}
	
	
	
	@Override
	public Void visitDeclarationExpr(CParser.DeclarationExprContext ctx) {

		// A declaration with exactly two children is read as a single variable and one with three
		// as an array; any other child count adds no node.
		if (ctx.getChildCount() == 2) {//a variable
			VariableDeclarationVisitor varVisitor = new VariableDeclarationVisitor();
			// The helper visitor walks the whole declaration first, so its type and name getters
			// are filled before the node is built.
			ctx.accept(varVisitor);
			
			DeclarationVariableNode dvn = new DeclarationVariableNode(ctx, varVisitor.getType(), varVisitor.getVarName());
			
			highLevelEntries.add(dvn);
		}
		
		else if (ctx.getChildCount() == 3) { //that's an array
			ArrayDeclarationVisitor arrayVisitor = new ArrayDeclarationVisitor();
			ctx.accept(arrayVisitor);
			
			// The array size comes from the same helper walk as the type and name.
			DeclarationArrayNode dan = new DeclarationArrayNode(ctx, arrayVisitor.getType(), arrayVisitor.getArrayName(), arrayVisitor.getSize());
			
			highLevelEntries.add(dan);
		}

		return null; 
	}
	
	@Override public Void visitPostPlusPlusExpr(CParser.PostPlusPlusExprContext ctx) { 
		// A postfix increment met as a statement becomes its own node.
		highLevelEntries.add(new PostPlusPlusNode(ctx));
		return null; 
	}
}
