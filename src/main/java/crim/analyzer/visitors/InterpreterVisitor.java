/*
 * Declares one visit overload for each interpretable node kind, covering statement nodes and
 * expression nodes alike. An implementation handles each kind in its own method, and the overload
 * is chosen by the argument's declared type at compile time.
 */
package crim.analyzer.visitors;

import crim.analyzer.node.AssignmentNode;
import crim.analyzer.node.BreakNode;
import crim.analyzer.node.ContinueNode;
import crim.analyzer.node.DeclarationArrayNode;
import crim.analyzer.node.DeclarationVariableNode;
import crim.analyzer.node.DoNode;
import crim.analyzer.node.ExitFunctionNode;
import crim.analyzer.node.ForNode;
import crim.analyzer.node.FunctionCallNode;
import crim.analyzer.node.IfNode;
import crim.analyzer.node.PostPlusPlusNode;
import crim.analyzer.node.ReturnNode;
import crim.analyzer.node.SwitchNode;
import crim.analyzer.node.WhileNode;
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

public interface InterpreterVisitor {
	
	/**
	 * Statement and declaration overloads are mixed with the expression ones; order carries no
	 * meaning.
	 */
	public void visit(AssignmentNode assignment);
	public void visit(DeclarationVariableNode declaration);
	public void visit(AdditionNode addition);
	public void visit(SubstractionNode soustraction);
	public void visit(MultiplicationNode multiplication);
	public void visit(DivisionNode division);
	public void visit(ModuloNode modulo);
	public void visit(UnaryNode unary);
	public void visit(BoolEqualNode equal);
	public void visit(BoolGreaterOrEqualNode greaterEqual);
	public void visit(BoolGreaterNode greater);
	public void visit(BoolLessNode less);
	public void visit(BoolLessOrEqualNode lessEqual);
	public void visit(BoolNotEqualNode notEqual);
	public void visit(IfNode ifStatement);
	public void visit(WhileNode whileStatement);
	public void visit(DoNode doStatement);
	public void visit(ForNode forStatement);
	public void visit(BreakNode breakNode);
	public void visit(SwitchNode switchNode);
	public void visit(ContinueNode continueNode);
	/**
	 * One overload serves FunctionCallNode whether it was built with the statement flag or the
	 * expression flag.
	 */
	public void visit(FunctionCallNode functionCall);
	/**
	 * ExitFunctionNode is the only node type here that neither ExpressionVisitor nor
	 * InstructionVisitor builds.
	 */
	public void visit(ExitFunctionNode exitFunctionNode);
	public void visit(ReturnNode returnNode);
	public void visit(BoolOrNode orNode);
	public void visit(BoolAndNode andNode);
	/**
	 * Array declaration and array access have separate overloads, matching the two array node
	 * types the parse visitors build.
	 */
	public void visit(DeclarationArrayNode arrayDeclaration);
	public void visit(ArrayCallNode arrayCallNode);
	public void visit(PostPlusPlusNode postPlusPlusNode);
}
