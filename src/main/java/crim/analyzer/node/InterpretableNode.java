package crim.analyzer.node;

import crim.analyzer.ExpressionValue;
import crim.analyzer.visitors.InterpreterVisitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * A node of the interpreter stack: it wraps its parse-tree context and collects, in order, the
 * values computed for it (operands, conditions, arguments).
 */
public abstract class InterpretableNode implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: a deserialized node has no context, so getChild and getChildCount throw
	 * NullPointerException.
	 */
	protected transient ParseTree context;
	protected List<ExpressionValue> data = new ArrayList<ExpressionValue>();

	public InterpretableNode(ParseTree context) {
		this.context = context;
	}

	public abstract void accept(InterpreterVisitor visitor);

	public void addData(ExpressionValue value) {
		data.add(value);
	}

	public int getDataCount() {
		return data.size();
	}

	protected ExpressionValue getData(int index) {
		return data.get(index);
	}

	protected void clearData() {
		data.clear();
	}

	public ParseTree getChild(int i) {
		return context.getChild(i);
	}

	public int getChildCount() {
		return context.getChildCount();
	}

	/**
	 * Copies the node with its own data list and flags; the parse tree and what was read from it
	 * stay shared.
	 */
	public InterpretableNode copy() {
		try {
			InterpretableNode copy = (InterpretableNode) super.clone();
			// A fresh list, so data added to the copy does not reach the original; the values
			// themselves are shared.
			copy.data = new ArrayList<ExpressionValue>(data);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
