package crim.analyzer.symbolic;

import crim.analyzer.ExpressionValue;
import crim.analyzer.SymbolicVariable;
import crim.analyzer.TreeNode;
import crim.analyzer.smt.SMT_Solver;
import crim.analyzer.smt.SolverSolution;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Conjunction of constraints in Yices 1 syntax, kept under one live "and" root that starts with
 * "true".
 */
public class PathCondition {

	private TreeNode root;

	public PathCondition() {
		// The true child keeps an empty condition satisfiable and prints as a valid term.
		root = new TreeNode("and");
		root.addChild(new TreeNode(Boolean.TRUE));
	}

	private PathCondition(TreeNode root) {
		this.root = root;
	}

	public void append(TreeNode node) {
		root.addChild(node);
	}

	public void appendNegated(TreeNode node) {
		TreeNode not = new TreeNode("not");
		not.addChild(node);
		append(not);
	}

	public void append(ExpressionValue value) {
		append(new TreeNode(value));
	}

	public void appendNegated(ExpressionValue value) {
		appendNegated(new TreeNode(value));
	}

	public void appendEquality(ExpressionValue a, ExpressionValue b) {
		append(relation("=", a, b));
	}

	public void appendInEquality(ExpressionValue a, ExpressionValue b) {
		append(relation("/=", a, b));
	}

	private TreeNode relation(String operator, ExpressionValue a, ExpressionValue b) {
		TreeNode node = new TreeNode(operator);
		node.addChild(new TreeNode(a));
		node.addChild(new TreeNode(b));
		return node;
	}

	/** Conjoins a copy of the other condition as it is now. */
	public void append(PathCondition other) {
		// A copy, so later changes to other do not reach this condition.
		append(other.root.clone());
	}

	/** Conjoins the disjunction of copies of the conditions; an empty list gives false. */
	public void appendOr(List<PathCondition> conditions) {
		TreeNode or = new TreeNode("or");
		// Each condition keeps its own true leaf, e.g. [] gives (or false) and [p] gives (or false
		// (and true p)).
		or.addChild(new TreeNode(Boolean.FALSE));
		for (PathCondition pc : conditions)
			or.addChild(pc.root.clone());
		append(or);
	}

	@Override
	public PathCondition clone() {
		return new PathCondition(root.clone());
	}

	public TreeNode getTreeNode() {
		// Returns the live root, so changes made through it change this condition.
		return root;
	}

	public SolverSolution solve() {
		Set<SymbolicVariable> variables = new HashSet<SymbolicVariable>();
		root.collectVariables(variables);
		return new SMT_Solver().solveConstraint(variables, root.toStringForYices());
	}

	public boolean hasASolution() {
		// Runs the solver again on every call; no answer is cached.
		return solve().isSat();
	}

	/** Prints the condition, one operator or leaf per line, indented by the given width a level. */
	public void prettyDisplay(int indent) {
		StringBuilder sb = new StringBuilder();
		prettyDisplay(root, 0, indent, sb);
		System.out.print(sb);
	}

	private void prettyDisplay(TreeNode node, int level, int indent, StringBuilder sb) {
		// e.g. with indent 2, the root is at column 0, its children at 2 and theirs at 4.
		sb.append(" ".repeat(level * indent));
		// A node without children prints as a leaf, even an operator node that was left empty.
		if (node.getChildren().isEmpty()) {
			sb.append(node.toStringForYices()).append("\n");
			return;
		}
		sb.append(node.getOperator()).append("\n");
		for (TreeNode child : node.getChildren())
			prettyDisplay(child, level + 1, indent, sb);
	}

	@Override
	public String toString() {
		return root.toStringForYices();
	}
}
