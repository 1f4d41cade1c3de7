/*
 * Tests the symbolic interpreters on small C programs parsed with the ANTLR C grammar. The tests
 * cover the cycle interpreter's feasible paths through classify.c, loop splitting under a step
 * limit, a deep clone running apart from its source, and path-condition solving. Each interpreter
 * is prepared by loading the parsed functions, making the chosen globals symbolic and pushing the
 * entry function. Dispatch output is then captured and cut into one block per terminated
 * execution.
 */
package crim.analyzer.symbolic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import crim.analyzer.ExpressionValue;
import crim.analyzer.SymbolicVariable;
import crim.analyzer.SymbolicVariableType;
import crim.analyzer.TestSupport;
import crim.analyzer.TreeNode;
import crim.analyzer.Type;
import crim.analyzer.dispatch.MultiThreadDispatcher;
import crim.analyzer.execute.SymboExecutor;
import crim.analyzer.parser.CLexer;
import crim.analyzer.parser.CParser;
import crim.analyzer.smt.SolverSolution;
import crim.analyzer.visitors.FunctionVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.CharStreams;
import org.junit.Before;
import org.junit.Test;

public class SymbolicInterpreterTest {

	@Before
	public void config() {
		// A fresh Properties object per test keeps a maxStep set by one test from reaching the
		// others.
		SymboExecutor.ConfigProperties = new Properties();
	}

	/**
	 * Wraps a symbolic int global, with -1 in both numeric fields, as an expression value.
	 */
	private static ExpressionValue symbol(String name) {
		return new ExpressionValue(new TreeNode(
				new SymbolicVariable(name, -1, -1, Type.INT, SymbolicVariableType.GLOBALVARIABLE, null, null)));
	}

	/** Prepares the interpreter on the program's function, with the given globals symbolic. */
	private static <T extends SymbolicInterpreter> T prepare(T interpreter, String program, String function,
			String... symbolic) {
		CParser parser = new CParser(new org.antlr.v4.runtime.CommonTokenStream(
				new CLexer(CharStreams.fromString(program))));
		// The steps run in this order: parsed functions first, then the symbolic globals, then the
		// entry function on the stack.
		interpreter.setFunctionMap(new FunctionVisitor(null).getFunctions(parser.compilationUnit()));
		for (String name : symbolic)
			interpreter.defineGlobalVariable(name, symbol(name));
		interpreter.addFunctinToStack(function);
		return interpreter;
	}

	private static String classify() throws Exception {
		return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("example/classify.c")));
	}

	/** Each reported path: the globals line, then the solution. */
	private static List<String> paths(String out) {
		List<String> paths = new ArrayList<String>();
		// Blocks without "Path condition", such as the text before the first termination, are
		// dropped.
		for (String block : out.split("Execution \\d+ terminates"))
			if (block.contains("Path condition"))
				paths.add(block);
		return paths;
	}

	@Test
	public void feasiblePathsOfCycleSymbolicInterpreter2() throws Exception {
		CycleSymbolicInterpreter_2 si = prepare(new CycleSymbolicInterpreter_2(true), classify(), "classify", "x", "y");
		si.defineGlobalVariable("mode", new ExpressionValue(0));
		List<String> paths = paths(TestSupport.capture(() -> si.startDispatch(new MultiThreadDispatcher(2, false))));
		// The dispatch must report exactly five feasible paths.
		assertEquals(5, paths.size());
		// The mode comes from the path's globals line, and x and y come from the solution; DOTALL
		// lets .* cross line breaks.
		Pattern solution = Pattern.compile("mode=(\\d+).*x = (-?\\d+)\\s+y = (-?\\d+)", Pattern.DOTALL);
		List<String> modes = new ArrayList<String>();
		for (String path : paths) {
			Matcher m = solution.matcher(path);
			assertTrue(path, m.find());
			int x = Integer.parseInt(m.group(2)), y = Integer.parseInt(m.group(3));
			modes.add(m.group(1));
			// The solution drives classify() down the same path.
			int mode = x > 5 ? (y < 0 ? 1 : 2) : (y == 0 ? 3 : y == 1 ? 14 : 10);
			assertEquals(path, String.valueOf(mode), m.group(1));
		}
		assertFalse(modes.contains("9"));
	}

	@Test(timeout = 60000)
	public void aggressiveFamilySplitsLoopsUntilMaxStep() throws Exception {
		// No path is followed beyond 60 steps.
		SymboExecutor.ConfigProperties.setProperty("maxStep", "60");
		CycleSymbolicInterpreterAggressive si = prepare(new CycleSymbolicInterpreterAggressive(),
				"int n; int i;\nvoid loop() { i = 0; while (i < n) { i = i + 1; } }\n", "loop", "n");
		si.defineGlobalVariable("i", new ExpressionValue(0));
		List<String> paths = paths(TestSupport.capture(() -> si.startDispatch(new MultiThreadDispatcher(2, false))));
		// n <= 0 leaves at once; each loop turn splits again, until a path reaches 60 nodes.
		assertTrue(paths.size() > 3 && paths.size() < 20);
		for (String path : paths) {
			Matcher m = Pattern.compile("i=(\\d+).*n = (-?\\d+)", Pattern.DOTALL).matcher(path);
			assertTrue(path, m.find());
			int turns = Integer.parseInt(m.group(1)), n = Integer.parseInt(m.group(2));
			// The loop turns must equal n clamped at zero: n = -3 leaves i = 0, and n = 4 gives i
			// = 4.
			assertEquals(path, turns, Math.max(n, 0));
		}
	}

	@Test
	public void deepCloneKeepsBothBranchesApart() throws Exception {
		SymbolicInterpreter si = prepare(new SymbolicInterpreter(),
				"int a; int t[2];\nvoid f() { int k; for (k = 0; k < 2; k++) { t[k] = a + k; } a = 5; }\n", "f");
		si.defineGlobalVariable("a", new ExpressionValue(1));
		si.defineGlobalArray("t", new crim.analyzer.CycleArray("t", 2));
		// Twelve steps run before the interpreter is cloned mid-run.
		for (int step = 0; step < 12; step++)
			si.executeNext(true);
		SymbolicInterpreter clone = si.deepClone();
		// Only the clone's a becomes 100; the original keeps 1.
		clone.defineGlobalVariable("a", new ExpressionValue(100));
		List<SymbolicInterpreter> running = List.of(clone);
		// executeNext returns the interpreters still running, and the loop follows the first until
		// none are left.
		while (!running.isEmpty())
			running = running.get(0).executeNext(true);
		running = List.of(si);
		while (!running.isEmpty())
			running = running.get(0).executeNext(true);
		assertEquals("5", si.getGlobalVariables().get("a").toString());
		// The original computes t[0] = 1+0 and t[1] = 1+1. The clone keeps t[0] = 1, written
		// before the split, but computes t[1] = 100+1, so the two do not share arrays.
		assertEquals("1", si.getGlobalArrays().get("t").getValues()[0].toString());
		assertEquals("2", si.getGlobalArrays().get("t").getValues()[1].toString());
		assertEquals("1", clone.getGlobalArrays().get("t").getValues()[0].toString());
		assertEquals("101", clone.getGlobalArrays().get("t").getValues()[1].toString());
	}

	@Test
	public void pathConditionSolving() {
		PathCondition pc = new PathCondition();
		// An empty path condition is satisfiable.
		assertTrue(pc.hasASolution());
		TreeNode greater = new TreeNode(">");
		greater.addChild(new TreeNode(symbol("x")));
		greater.addChild(new TreeNode(5));
		pc.append(greater);
		// Together, x > 5 and x ≠ 6 force a solution of at least 7.
		pc.appendInEquality(symbol("x"), new ExpressionValue(6));
		SolverSolution sol = pc.solve();
		assertTrue(sol.isSat());
		assertTrue(sol.getSolution().get("x").intValue() > 6);
		TreeNode less = new TreeNode("<");
		less.addChild(new TreeNode(symbol("x")));
		less.addChild(new TreeNode(3));
		// The clone takes x < 3, which contradicts x > 5, and the check below shows the original
		// stays satisfiable.
		PathCondition infeasible = pc.clone();
		infeasible.append(less);
		assertFalse(infeasible.hasASolution());
		assertTrue(pc.hasASolution());
	}
}
