package crim.analyzer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Symbolic expression tree in Yices 1 prefix syntax. A node is an operator with ordered children,
 * or a leaf: a symbolic variable, a number or a boolean.
 */
public class TreeNode implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * String.matches tests the whole operator against this pattern, so "=" and "/=" count as
	 * boolean but "==" does not.
	 */
	private static final String BOOLEAN_OPERATORS = ">|<|<=|>=|=|and|or|not|/=";

	private String operator;
	private SymbolicVariable variable;
	private Number number;
	private Boolean bool;
	/**
	 * Never null; leaves have an empty list.
	 */
	private List<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode(String operator) {
		this.operator = operator;
	}

	public TreeNode(SymbolicVariable variable) {
		this.variable = variable;
	}

	public TreeNode(Number number) {
		this.number = number;
	}

	public TreeNode(Boolean bool) {
		this.bool = bool;
	}

	/**
	 * A symbolic value gives a node with the content of its tree; a concrete one a constant leaf.
	 */
	public TreeNode(ExpressionValue value) {
		// The leaf fields are copied and the children shared, not cloned, so changing a shared
		// child later changes both trees.
		TreeNode node = value.getSymbolicValue();
		if (node != null) {
			operator = node.operator;
			variable = node.variable;
			number = node.number;
			bool = node.bool;
			children.addAll(node.children);
		} else if (value.isBool()) {
			bool = value.getBoolValue();
		} else {
			number = value.getNumberValue();
		}
	}

	public void addChild(TreeNode child) {
		children.add(child);
	}

	public SymbolicVariable getSymbolicVariable() {
		return variable;
	}

	public String getOperator() {
		return operator;
	}

	public Type getType() {
		if (variable != null)
			return variable.getType();
		if (number != null)
			return number instanceof Float ? Type.FLOAT : Type.INT;
		if (bool != null || operator.matches(BOOLEAN_OPERATORS))
			return Type.BOOL;
		// (ite cond then else) takes its type from the then branch, child 1.
		if (operator.equals("ite"))
			return children.get(1).getType();
		// Division always counts as FLOAT, even between two ints.
		if (operator.equals("/"))
			return Type.FLOAT;
		// Otherwise FLOAT if any child is FLOAT, else INT; for example, (+ x 2.5) is FLOAT.
		for (TreeNode child : children)
			if (child.getType() == Type.FLOAT)
				return Type.FLOAT;
		return Type.INT;
	}

	/**
	 * Integers are printed as they are, floats as a decimal without exponent.
	 */
	public static String checkFloat(Number n) {
		// Float.toString can use an exponent; for example, 1.0E-5 prints as 0.000010.
		if (n instanceof Float)
			return new BigDecimal(n.toString()).toPlainString();
		return n.toString();
	}

	public String toStringForYices() {
		if (variable != null)
			return variable.toString();
		if (number != null)
			return checkFloat(number);
		if (bool != null)
			return bool.toString();
		// Prefix form: operator "+" with children x and 1 prints "(+ x 1)"; an operator with no
		// children prints "(op)".
		StringBuilder sb = new StringBuilder("(").append(operator);
		for (TreeNode child : children)
			sb.append(" ").append(child.toStringForYices());
		return sb.append(")").toString();
	}

	@Override
	public String toString() {
		return toStringForYices();
	}

	@Override
	public TreeNode clone() {
		try {
			// super.clone shares the leaf fields; only the child list is replaced, so children
			// become deep copies.
			TreeNode copy = (TreeNode) super.clone();
			copy.children = new ArrayList<TreeNode>();
			for (TreeNode child : children)
				copy.children.add(child.clone());
			return copy;
		} catch (CloneNotSupportedException e) {
			// TreeNode implements Cloneable, so this exception is not reached.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Turns, in place, every variable leaf whose plain name is a key into a constant leaf.
	 */
	public void replaceVariableByNameWithValue(Map<String, Number> values) {
		// The match uses the plain name only, so x_1_0 and x_2_3 are both replaced by the value of
		// "x".
		if (variable != null && values.containsKey(variable.getName())) {
			number = values.get(variable.getName());
			// With variable cleared, getType and toStringForYices use the number.
			variable = null;
		}
		for (TreeNode child : children)
			child.replaceVariableByNameWithValue(values);
	}

	/**
	 * Records v -> n for every "=" node between a variable leaf and a number leaf.
	 */
	public void findConcreteValues(Map<SymbolicVariable, Number> values) {
		// Only direct leaf children count: (= x (+ 1 2)) records nothing. Visiting in pre-order, a
		// later equality for the same variable overwrites an earlier one.
		if ("=".equals(operator) && children.size() == 2) {
			TreeNode a = children.get(0);
			TreeNode b = children.get(1);
			if (a.variable != null && b.number != null)
				values.put(a.variable, b.number);
			else if (b.variable != null && a.number != null)
				values.put(b.variable, a.number);
		}
		for (TreeNode child : children)
			child.findConcreteValues(values);
	}

	/**
	 * Adds every symbolic variable of the tree to the set.
	 */
	public void collectVariables(Set<SymbolicVariable> variables) {
		// The set uses SymbolicVariable.equals, so variables with the same solver name are kept
		// once.
		if (variable != null)
			variables.add(variable);
		for (TreeNode child : children)
			child.collectVariables(variables);
	}

	public List<TreeNode> getChildren() {
		return children;
	}
}
