/*
 * Tests the concrete interpreter by writing small C programs to a temporary file, running main
 * with the output captured, and comparing the final globals and global array elements as strings.
 * One more test runs the concrete executor on the example configuration and checks the assignments
 * it prints. Before each test the shared configuration is replaced by an empty one, so every
 * setting falls back to its default.
 */
package crim.analyzer.concrete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import crim.analyzer.TestSupport;
import crim.analyzer.execute.ConcreteExecutor;
import crim.analyzer.execute.SymboExecutor;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InterpreterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void config() {
		// ConfigProperties is a static field, so a value set by another test would otherwise still
		// be seen here.
		SymboExecutor.ConfigProperties = new Properties();
	}

	/** Runs main of the program and returns the interpreter, whose globals hold the results. */
	private Interpreter run(String program) throws Exception {
		File c = TestSupport.write(tmp.newFile("p.c"), program);
		Interpreter interpreter = new Interpreter();
		TestSupport.capture(() -> interpreter.interpreteFile(c.getPath()));
		return interpreter;
	}

	private String global(Interpreter interpreter, String name) {
		// Values are compared through toString, so an int prints as 3 and a float as 3.5.
		return interpreter.getGlobalVariables().get(name).toString();
	}

	private String element(Interpreter interpreter, String name, int index) {
		return interpreter.getGlobalArrays().get(name).getValues()[index].toString();
	}

	@Test
	public void concreteExecutorRunsTheExampleLikeGcc() throws Exception {
		String out = TestSupport.capture(() -> ConcreteExecutor.main(new String[] { "example/concrete.properties" }));
		// Each expected assignment must end a line, so a=113 cannot pass by matching the start of
		// a=1130.
		for (String expected : new String[] { "a=113", "neg=-3", "b=1002", "k=2", "g=15", "count=4", "ratio=32.0" })
			assertTrue(expected, out.contains(expected + "\n"));
		assertTrue(out.contains("Computation took"));
	}

	/**
	 * A loop that never breaks would hang the run; the timeout fails the test after 20 seconds
	 * instead.
	 */
	@Test(timeout = 20000)
	public void loopsBreakAndContinue() throws Exception {
		Interpreter i = run("int w; int f; int d; int e; int n;\n"
				+ "int main() { int i;\n"
				+ "  while (1) { w++; if (w == 3) break; }\n"
				+ "  for (i = 0; i < 6; i++) { if (i % 2 == 0) continue; f = f + i; }\n"
				+ "  do { d = d + 2; } while (d < 7);\n"
				+ "  do { e++; } while (0);\n"
				+ "  for (i = 0; i < 3; i++) { n = 0; while (n < 10) { n++; if (n > i) break; } f = f + n * 100; }\n"
				+ "}\n");
		assertEquals("3", global(i, "w"));
		// Odd i add 1 + 3 + 5 = 9; then the inner loop breaks at n = i + 1, adding 100, 200 and
		// 300, for 609.
		assertEquals("609", global(i, "f"));
		// The body runs again after each true test: 2, 4, 6, 8.
		assertEquals("8", global(i, "d"));
		// A do-while with a false test still runs its body once.
		assertEquals("1", global(i, "e"));
	}

	@Test
	public void switchFallsThroughToBreakAndDefault() throws Exception {
		Interpreter i = run("int r[4];\n"
				+ "int main() { int k;\n"
				+ "  for (k = 0; k < 4; k++) {\n"
				+ "    switch (k) { case 0: r[k] = 1; break; case 1: r[k] = 10; case 2: r[k] = r[k] + 20; break;"
				+ " default: r[k] = 7; }\n"
				+ "  }\n"
				+ "}\n");
		assertEquals("1", element(i, "r", 0));
		// k = 1 sets 10 and falls through into case 2, which adds 20 before its break.
		assertEquals("30", element(i, "r", 1));
		// Global arrays start at zero, so case 2 on its own gives 0 + 20.
		assertEquals("20", element(i, "r", 2));
		assertEquals("7", element(i, "r", 3));
	}

	@Test
	public void intAndFloatArithmetic() throws Exception {
		Interpreter i = run("int q; int m; int n; int b; int c; float f; float h; int x; float e; int t[0x3];\n"
				+ "int main() {\n"
				+ "  q = -7 / 2; m = -7 % 3; n = -(2 + 3) * 4 - 1;\n"
				+ "  b = !(q < 0) || 2 > 1 && 0; c = 1 + 2 == 3;\n"
				+ "  f = 7 / 2 + 0.5; h = 1.5f * 3 - 1 / 4.0;\n"
				+ "  x = 0x1F + 010 + 0XaUL; e = 1e2 + 2.5e-1f; t[2] = 0;\n"
				+ "}\n");
		// Integer division truncates toward zero, so -7 / 2 is -3, and the remainder takes the
		// sign of the dividend, so -7 % 3 is -1.
		assertEquals("-3", global(i, "q"));
		assertEquals("-1", global(i, "m"));
		assertEquals("-21", global(i, "n"));
		// && binds tighter than ||: !(q < 0) is 0 and 2 > 1 && 0 is 0, so the result is 0.
		assertEquals("0", global(i, "b"));
		assertEquals("1", global(i, "c"));
		// 7 / 2 is integer division giving 3, to which 0.5 is added.
		assertEquals("3.5", global(i, "f"));
		// 1.5f * 3 is 4.5 and 1 / 4.0 is 0.25.
		assertEquals("4.25", global(i, "h"));
		// Hexadecimal and octal integers, exponent floats.
		assertEquals("49", global(i, "x"));
		assertEquals("100.25", global(i, "e"));
	}

	@Test
	public void logicalOperatorsShortCircuit() throws Exception {
		Interpreter i = run("int t[2]; int calls; int a; int b;\n"
				+ "int hit() { calls++; return 1; }\n"
				+ "int main() { int k; k = 5;\n"
				+ "  a = 0 && hit(); b = 1 || hit();\n"
				+ "  if (k < 2 && t[k] > 0) a = 7;\n"
				+ "}\n");
		// 0 && hit() and 1 || hit() decide before the call, so hit never runs.
		assertEquals("0", global(i, "calls"));
		// k is 5, so k < 2 fails and t[5], outside the two-element array, is never read.
		assertEquals("0", global(i, "a"));
		assertEquals("1", global(i, "b"));
	}

	@Test
	public void callsWithArraysAndReturns() throws Exception {
		Interpreter i = run("int t[3]; int s; int z; int v;\n"
				+ "void setAll(int a[], int n, int value) { int j; for (j = 0; j < n; j++) a[j] = value + j; }\n"
				+ "int firstAbove(int a[], int limit) { int j; j = 0;"
				+ " while (1) { if (a[j] > limit) return j; j++; } }\n"
				+ "int twice(int x) { return x * 2; }\n"
				+ "void nothing() { z = 5; return; z = 6; }\n"
				+ "int main() { int local[2];\n"
				+ "  setAll(t, 3, 4); setAll(local, 2, 10);\n"
				+ "  s = firstAbove(t, 4) + twice(twice(local[1])) + 1;\n"
				+ "  nothing(); v = t[2];\n"
				+ "}\n");
		// setAll writes into the array it is passed, so t becomes 4, 5, 6 and local becomes 10,
		// 11.
		assertEquals("4", element(i, "t", 0));
		// firstAbove returns index 1, since 5 is the first element above 4; twice(twice(11)) is
		// 44; 1 + 44 + 1 = 46.
		assertEquals("46", global(i, "s"));
		// The bare return leaves nothing before z = 6 has run.
		assertEquals("5", global(i, "z"));
		assertEquals("6", global(i, "v"));
	}
}
