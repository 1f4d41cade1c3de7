/*
 * Turns an expression parse subtree into interpreter nodes. Each operator, function call or array
 * access visit pushes one node, built from its context, onto the interpreter. Identifier and
 * constant visits instead attach their value as data to whatever node is on top of that stack.
 * Operator visits return without visiting their children, so on each branch the descent stops at
 * the first recognised construct. Contexts not overridden here fall through to the base visitor,
 * which visits their children.
 */
package crim.analyzer.visitors;

import crim.analyzer.ExpressionValue;
import crim.analyzer.concrete.Interpreter;
import crim.analyzer.node.FunctionCallNode;
import crim.analyzer.node.expression.AdditionNode;
import crim.analyzer.node.expression.ArrayCallNode;
import crim.analyzer.node.expression.BoolAndNode;
import crim.analyzer.node.expression.BoolEqualNode;
import crim.analyzer.node.expression.BoolGreaterNode;
import crim.analyzer.node.expression.BoolGreaterOrEqualNode;
import crim.analyzer.node.expression.BoolLessNode;
import crim.analyzer.node.expression.BoolLessOrEqualNode;
import crim.analyzer.node.expression.BoolNotEqualNode;
import crim.analyzer.node.expression.BoolOrNode;
import crim.analyzer.node.expression.DivisionNode;
import crim.analyzer.node.expression.ModuloNode;
import crim.analyzer.node.expression.MultiplicationNode;
import crim.analyzer.node.expression.SubstractionNode;
import crim.analyzer.node.expression.UnaryNode;
import crim.analyzer.parser.CBaseVisitor;
import crim.analyzer.parser.CParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Retrieves the nodes in an expression
 */
public class ExpressionVisitor extends CBaseVisitor<Void> {
	
	/** The interpreter used to push the nodes. */
	private Interpreter inter = null;
	
	/**
	 * Compute expression and push the nodes in the expression in the interpreter.
	 *
	 * @param node the node
	 * @param inter the interpreter
	 */
	public void computeExpression(ParseTree node, Interpreter inter) {
		// The interpreter is stored before accept because every visit dispatched from it reads
		// this field; a later call replaces it.
		this.inter = inter;
		node.accept(this);
	}
	// Boolean matching
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitEqualExpression(crim.analyzer.parser.CParser.EqualExpressionContext)
	 */
	@Override public Void visitEqualExpression(CParser.EqualExpressionContext ctx) {
		// Only the node is pushed: the comparison's operands are not visited here and remain
		// reachable only through ctx.
		inter.pushNode(new BoolEqualNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitGreaterOrEqualExpression(crim.analyzer.parser.CParser.GreaterOrEqualExpressionContext)
	 */
	@Override public Void visitGreaterOrEqualExpression(CParser.GreaterOrEqualExpressionContext ctx) {
		inter.pushNode(new BoolGreaterOrEqualNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitLessExpression(crim.analyzer.parser.CParser.LessExpressionContext)
	 */
	@Override public Void visitLessExpression(CParser.LessExpressionContext ctx) { 
		inter.pushNode(new BoolLessNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitGreaterExpression(crim.analyzer.parser.CParser.GreaterExpressionContext)
	 */
	@Override public Void visitGreaterExpression(CParser.GreaterExpressionContext ctx) {
		inter.pushNode(new BoolGreaterNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitLessOrEqualExpression(crim.analyzer.parser.CParser.LessOrEqualExpressionContext)
	 */
	@Override public Void visitLessOrEqualExpression(CParser.LessOrEqualExpressionContext ctx) {
		inter.pushNode(new BoolLessOrEqualNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitNotEqualExpression(crim.analyzer.parser.CParser.NotEqualExpressionContext)
	 */
	@Override public Void visitNotEqualExpression(CParser.NotEqualExpressionContext ctx) {
		inter.pushNode(new BoolNotEqualNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitOrExpr(crim.analyzer.parser.CParser.OrExprContext)
	 */
	@Override public Void visitOrExpr(CParser.OrExprContext ctx) {
		// As with the comparisons, neither side of the or is visited by this visitor.
		inter.pushNode(new BoolOrNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitAndExpr(crim.analyzer.parser.CParser.AndExprContext)
	 */
	@Override public Void visitAndExpr(CParser.AndExprContext ctx) {
		inter.pushNode(new BoolAndNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitUnaryExpr(crim.analyzer.parser.CParser.UnaryExprContext)
	 */
	@Override public Void visitUnaryExpr(CParser.UnaryExprContext ctx) {
		inter.pushNode(new UnaryNode(ctx));
		return null; 
	}
	
	//Arithmetic
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitModuloExpression(crim.analyzer.parser.CParser.ModuloExpressionContext)
	 */
	@Override public Void visitModuloExpression(CParser.ModuloExpressionContext ctx) {
		// The arithmetic cases follow the same pattern, pushing one node per operator and leaving
		// the operand subtrees unvisited.
		inter.pushNode(new ModuloNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitMultiplyExpression(crim.analyzer.parser.CParser.MultiplyExpressionContext)
	 */
	@Override public Void visitMultiplyExpression(CParser.MultiplyExpressionContext ctx) {
		inter.pushNode(new MultiplicationNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitPlusExpression(crim.analyzer.parser.CParser.PlusExpressionContext)
	 */
	@Override public Void visitPlusExpression(CParser.PlusExpressionContext ctx) {
		inter.pushNode(new AdditionNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitMinusExpression(crim.analyzer.parser.CParser.MinusExpressionContext)
	 */
	@Override public Void visitMinusExpression(CParser.MinusExpressionContext ctx) { 
		inter.pushNode(new SubstractionNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitDivisionExpression(crim.analyzer.parser.CParser.DivisionExpressionContext)
	 */
	@Override
	public Void visitDivisionExpression(CParser.DivisionExpressionContext ctx) { 
		inter.pushNode(new DivisionNode(ctx));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitIdentifier(crim.analyzer.parser.CParser.IdentifierContext)
	 */
	@Override public Void visitIdentifier(CParser.IdentifierContext ctx) {
		//is it a known variable
		//or a known array?
    	if(inter.isVariableDefined(ctx.getText())) {
    		// Variables are checked before arrays, so a name defined as both adds its variable
    		// value. The data goes to the node currently on top of the interpreter's stack, so a
    		// node must already have been pushed.
    		inter.peekNode().addData(inter.getVariableValue(ctx.getText()));
    	}
    	else if (inter.isArrayDefined(ctx.getText())){
    		// The whole array is wrapped as one ExpressionValue, not a single element of it.
    		inter.peekNode().addData(new ExpressionValue(inter.getArray(ctx.getText())));
    	}
    	
		// A name that is neither a defined variable nor a defined array adds nothing and raises no
		// error here.
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitConstant(crim.analyzer.parser.CParser.ConstantContext)
	 */
	@Override public Void visitConstant(CParser.ConstantContext ctx) {
		// The constant is read as ConstanteVisitor reads it: an Integer or a Float.
		inter.peekNode().addData(new ExpressionValue(new ConstanteVisitor().getExpressionValue(ctx, inter)));
		return null; 
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitExpr(crim.analyzer.parser.CParser.ExprContext)
	 */
	@Override public Void visitExpr(CParser.ExprContext ctx) {
		// Only the second child is visited, through super.visit, which dispatches back into this
		// visitor. The first child and any later ones are skipped, and that child's visit result
		// is passed on.
		return super.visit(ctx.getChild(1));
	}
	
	@Override public Void visitFunctionCallExpr(CParser.FunctionCallExprContext ctx) {
		// The flag is true here, while InstructionVisitor passes false for a call met as a
		// statement; the call's arguments are not visited.
		inter.pushNode(new FunctionCallNode(ctx, true));
		return null; 
	}
	
	@Override public Void visitArrayCallExpr(CParser.ArrayCallExprContext ctx) {
		// The array access becomes one node, and its index expression is not visited here.
		inter.pushNode(new ArrayCallNode(ctx));
		return null; 
	}
	
}
