/*
 * Interpreter-stack node for a function call. It holds the call's parse context and, in data, the
 * value of each argument in the order the values were added. It also keeps state that the visitor
 * can set across visits: a one-way preliminary-visit flag, the resolved Function and the argument
 * parse trees. accept sends it to the visitor's FunctionCallNode overload.
 */
package crim.analyzer.node;

import crim.analyzer.ExpressionValue;
import crim.analyzer.Function;
import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/** Call: function name at child 0, arguments at child 2; data[i] is the value of argument i. */
public class FunctionCallNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	private boolean somethingToPush;
	/**
	 * Goes only from false to true; no method resets it.
	 */
	private boolean preliminaryVisitDone = false;
	/**
	 * Transient, so a node restored from serialization has a null function and argument list until
	 * the setters run again.
	 */
	private transient Function function;
	private transient List<ParseTree> argumentNodes;

	public FunctionCallNode(CParser.FunctionCallExprContext ctx, boolean somethingToPush) {
		super(ctx);
		this.somethingToPush = somethingToPush;
	}

	public boolean isSomethingToPush() {
		return somethingToPush;
	}

	public boolean isPreliminaryVisitDone() {
		return preliminaryVisitDone;
	}

	public void setPreliminaryVisitDone() {
		preliminaryVisitDone = true;
	}

	public Function getFunction() {
		return function;
	}

	public void setFunction(Function function) {
		this.function = function;
	}

	public List<ParseTree> getArgumentNodes() {
		return argumentNodes;
	}

	public void setArgumentNodes(List<ParseTree> argumentNodes) {
		this.argumentNodes = argumentNodes;
	}

	/**
	 * Throws NullPointerException if setArgumentNodes has not been called.
	 */
	public int GetArgumentCount() {
		return argumentNodes.size();
	}

	/**
	 * Index i reads data in insertion order and throws if fewer than i+1 values were added.
	 */
	public ExpressionValue getExpressionValue(int i) {
		return getData(i);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
