/*
 * Tests the learner on the example: the summaries and the input search run first, then the
 * learner's printed trace is checked. Further tests check that a summary builds a new formula at
 * each getFormula call, that tree nodes substitute values by variable name and collect
 * variable-to-number equalities, and that a path condition built as a disjunction solves as
 * expected. Helpers build integer global variables and binary operator nodes.
 */
package crim.analyzer.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import crim.analyzer.CProgram;
import crim.analyzer.ExpressionValue;
import crim.analyzer.SymbolicVariable;
import crim.analyzer.SymbolicVariableType;
import crim.analyzer.TestSupport;
import crim.analyzer.TreeNode;
import crim.analyzer.Type;
import crim.analyzer.cycle.Summary;
import crim.analyzer.symbolic.PathCondition;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExperimentalLearnerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * With cycle -1 the variable prints as its bare name and with cycle 0 as name_0_0, as the
	 * expected tree string below shows.
	 */
	private static TreeNode variable(String name, int cycle) {
		return new TreeNode(new SymbolicVariable(name, cycle, cycle, Type.INT, SymbolicVariableType.GLOBALVARIABLE, null, null));
	}

	private static TreeNode node(String operator, TreeNode a, TreeNode b) {
		TreeNode node = new TreeNode(operator);
		node.addChild(a);
		node.addChild(b);
		return node;
	}

	@Test
	public void learnerKeepsTheControlThatSucceeds() throws Exception {
		// The learner reads controller.ser, which the precomputation and the input search write
		// into tmp.
		TestSupport.precomputeAndSearch(TestSupport.exampleConfig(tmp.getRoot()));
		String ser = new File(tmp.getRoot(), "controller.ser").getPath();
		String out = TestSupport.capture(() -> ExperimentalLearner.main(new String[] { ser }));
		assertTrue(out.contains("Functions loaded are:\ninit\nrecord\ncontroller\n"));
		// Perception 5 with input 1 gives control 1, and 5 - 1 + 1 keeps the state at 5 until
		// the time passes 3. The other summaries do not hold for perception 5.
		assertEquals(4, out.split("Control: 1 new perception: 5 success: false failure:false").length);
		assertTrue(out.contains("Control: 1 new perception: 5 success: true failure:false"));
		// No other control value may appear anywhere in the trace.
		assertFalse(out.contains("Control: 2") || out.contains("Control: -2") || out.contains("Control: 0"));
		assertTrue(out.contains("Building disjunction of PC of 1 successfull executions:"));
		assertTrue(out.contains("It has a solution :\n{"));
		assertTrue(out.contains("control_0_0=1"));
	}

	@Test
	public void formulaIsFreshAtEachCall() throws Exception {
		TestSupport.precomputeAndSearch(TestSupport.exampleConfig(tmp.getRoot()));
		CProgram program;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(tmp.getRoot(), "controller.ser")))) {
			program = (CProgram) in.readObject();
		}
		Summary summary = program.getSummaries().get("controller").get(0);
		PathCondition first = summary.getFormula(program, null);
		String text = first.toString();
		// Substitution changes the returned tree in place, which the next assertion confirms by
		// checking that perception is gone.
		first.getTreeNode().replaceVariableByNameWithValue(Map.of("input", 1, "perception", 3));
		assertFalse(first.toString().contains("perception"));
		// A second getFormula call must print the text taken before the substitution, so each call
		// gives a tree of its own.
		assertEquals(text, summary.getFormula(program, null).toString());
	}

	@Test
	public void replaceAndFindConcreteValues() {
		TreeNode tree = new TreeNode("and");
		tree.addChild(node("=", variable("control", 0), new TreeNode(2)));
		tree.addChild(node("=", new TreeNode(7), variable("k", -1)));
		tree.addChild(node("<", variable("perception", -1), variable("k", -1)));
		tree.addChild(node("=", variable("x", -1), variable("k", -1)));
		TreeNode alone = variable("perception", -1);
		// A bare variable node is itself replaced by the constant.
		alone.replaceVariableByNameWithValue(Map.of("perception", 4));
		assertEquals("4", alone.toString());
		// The key control_0_0 does not touch the variable control, while perception, matched by
		// its bare name, becomes 4.5.
		tree.replaceVariableByNameWithValue(Map.of("perception", 4.5f, "control_0_0", 9));
		assertEquals("(and (= control_0_0 2) (= 7 k) (< 4.5 k) (= x k))", tree.toString());
		Map<SymbolicVariable, Number> values = new HashMap<SymbolicVariable, Number>();
		// Only equalities between a variable and a number are collected, on either side; (= x k)
		// and the < comparison add nothing.
		tree.findConcreteValues(values);
		assertEquals(2, values.size());
		// The keys are new SymbolicVariable objects, so the lookup relies on SymbolicVariable
		// equality by content.
		assertEquals(2, values.get(variable("control", 0).getSymbolicVariable()));
		assertEquals(7, values.get(variable("k", -1).getSymbolicVariable()));
	}

	@Test
	public void disjunctionOfConditions() {
		List<PathCondition> conditions = new ArrayList<PathCondition>();
		PathCondition none = new PathCondition();
		// An OR over an empty list has no solution.
		none.appendOr(conditions);
		assertFalse(none.hasASolution());
		for (int value : new int[] { 3, 8 }) {
			PathCondition pc = new PathCondition();
			pc.appendEquality(new ExpressionValue(variable("x", -1)), new ExpressionValue(value));
			conditions.add(pc);
		}
		PathCondition either = new PathCondition();
		either.appendOr(conditions);
		// Adding x > 5 leaves x = 8 as the only choice.
		either.append(node(">", variable("x", -1), new TreeNode(5)));
		assertEquals(8, either.solve().getSolution().get("x"));
		// x = 8 and x < 0 cannot both hold, yet either still has a solution, so appendOr keeps the
		// conditions as they were when it was called.
		conditions.get(1).append(node("<", variable("x", -1), new TreeNode(0)));
		assertTrue(either.hasASolution());
	}
}
