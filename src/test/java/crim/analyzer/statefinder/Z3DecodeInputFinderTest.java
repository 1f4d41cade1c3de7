/*
 * Runs the chunk precomputation and then the input search on a configuration in a temporary
 * folder, and checks the files written there. One test replays the found inputs through a Java
 * model of the example controller and compares each cycle's reported globals with the model.
 * Another caps the cycles so the target cannot be reached. The third uses a small C program to
 * check which functions run at which cycle.
 */
package crim.analyzer.statefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import crim.analyzer.TestSupport;
import crim.analyzer.cycle.chunkPreComp.ChunkPreComp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Z3DecodeInputFinderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String read(String name) throws Exception {
		return Files.readString(new File(tmp.getRoot(), name).toPath());
	}

	/**
	 * The precomputation runs first with the same configuration; only the search's output is
	 * returned.
	 */
	private String search(String config) throws Exception {
		TestSupport.capture(() -> ChunkPreComp.main(new String[] { config }));
		return TestSupport.capture(() -> Z3DecodeInputFinder.main(new String[] { config }));
	}

	@Test
	public void inputsThatReachTheTargetOfTheExample() throws Exception {
		String out = search(TestSupport.exampleConfig(tmp.getRoot()));
		String inputs = read("generated_inputs.txt");
		String globals = read("generated_globals.txt");
		assertTrue(out.contains("Total search took"));
		assertTrue(new File(tmp.getRoot(), "controller.headers").exists());
		// Replays the found inputs on the C code of controller.c.
		int control = 0, steps = 0;
		float level = 1.0f;
		int[] history = new int[3];
		// The limit -1 keeps empty parts, and the first part is the text before "## Cycle 0", so
		// four cycles split into five parts.
		String[] cycles = inputs.split("## Cycle \\d+\n", -1);
		assertEquals(5, cycles.length);
		for (int c = 0; c < 4; c++) {
			String[] values = cycles[c + 1].split("\n");
			int input = Integer.parseInt(values[0].substring("input=".length()));
			int perception = Integer.parseInt(values[1].substring("perception=".length()));
			// With a positive input, a perception below 5 gives 2, above 6 gives -2, and anything
			// else gives 1; a non-positive input gives 0.
			control = input > 0 ? (perception < 5 ? 2 : perception > 6 ? -2 : 1) : 0;
			// Shifts the history so the newest control comes first and the oldest is dropped.
			history = new int[] { control, history[0], history[1] };
			level = level * 0.5f + perception;
			steps++;
			// The English locale keeps the dot in level's six decimals whatever the default locale
			// is.
			String expected = String.format(java.util.Locale.ENGLISH,
					"## Cycle %d\ncontrol=%d\nhistory={%d, %d, %d}\nlevel=%.6f\nsteps=%d\n", c, control, history[0],
					history[1], history[2], level, steps);
			assertTrue(expected + " in " + globals, globals.contains(expected));
		}
		// These are the target conditions after the last replayed cycle: history[2] is 2 and
		// control is -2.
		assertEquals(2, history[2]);
		assertEquals(-2, control);
		// The CSV separates fields with ;, ends each value with ; and ends each row with \r\n.
		assertTrue(read("globals_next.csv").contains("history;int;3;false;-2;" + history[1] + ";2;\r\n"));
		assertTrue(read("globals_next.csv").startsWith("name;type;arraySize;isConst;values\r\ncontrol;int;1;false;-2;\r\n"));
	}

	@Test
	public void unreachableTargetIsReported() throws Exception {
		// With only two cycles allowed, the search reports failure and writes no inputs file.
		String out = search(TestSupport.exampleConfig(tmp.getRoot(), "MaxCycle=2"));
		assertTrue(out.contains("The target is not reachable within 2 cycles."));
		assertFalse(out.contains("## Cycle"));
		assertFalse(new File(tmp.getRoot(), "generated_inputs.txt").exists());
	}

	@Test
	public void scheduleByFrequencyAndRenamingPerStep() throws Exception {
		File c = TestSupport.write(tmp.newFile("s.c"), "int a; int b; int c;\nvoid start() { a = 10; }\n"
				+ "void every() { a = a + 1; }\nvoid half() { b = b + a; }\nvoid never() { c = 99; }\n");
		// The second column is the frequency: start has 0 and runs once, every has 1, half has 2,
		// and never has -3.
		TestSupport.write(tmp.newFile("f.csv"), "h\nstart;0;true;false\nevery;1;true;false\nhalf;2;true;false\nnever;-3;true;false\n");
		TestSupport.write(tmp.newFile("g.csv"), "h\na;int;1;false;0\nb;int;1;false;0\nc;int;1;false;0\n");
		// An input of array size 0 holds no value and is left out.
		TestSupport.write(tmp.newFile("i.csv"), "h\nnone;every;0;int;0\n");
		// The target is b > 0. Trace: start sets a=10; cycle 0 gives a=11 and b=0+11=11; cycle 2
		// gives a=13 and b=11+13=24.
		TestSupport.write(tmp.newFile("t.csv"), "h\nb;>;0\n");
		search(TestSupport.exampleConfig(tmp.getRoot(), "Cfile=" + c.getPath(), "FunctionFile=" + tmp.getRoot() + "/f.csv",
				"GlobalVarFile=" + tmp.getRoot() + "/g.csv", "InputVarFile=" + tmp.getRoot() + "/i.csv",
				"ConditionClauseFile=" + tmp.getRoot() + "/t.csv"));
		// start once before cycle 0; half at cycles 0 and 2, after every; never not at all. The
		// cycles where only a changes keep b and c.
		assertEquals("## Cycle 0\na=11\nb=11\nc=0\n## Cycle 1\na=12\nb=11\nc=0\n## Cycle 2\na=13\nb=24\nc=0\n"
				+ "## Cycle 3\na=14\nb=24\nc=0\n", read("generated_globals.txt"));
		// The only input has size 0, so each cycle header stands alone.
		assertEquals("## Cycle 0\n## Cycle 1\n## Cycle 2\n## Cycle 3\n", read("generated_inputs.txt"));
	}
}
