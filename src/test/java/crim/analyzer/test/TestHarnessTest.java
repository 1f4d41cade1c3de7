/*
 * Tests the harness creator and the input replayer on the example after a search. They also run
 * the replayer on a small C program with hand-written generated files that diverge, and run
 * GlobalVariableAnalyzer's filtering and CSV output. The harness and the divergence runs write
 * files into example/ beside the C sources; the divergence test deletes its own files at the end.
 */
package crim.analyzer.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import crim.analyzer.TestSupport;
import crim.analyzer.cycle.GlobalVarCycle;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestHarnessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Precomputes and searches into the temporary folder, so the generated inputs and globals
	 * exist before a test uses them.
	 */
	private String exampleAfterSearch() throws Exception {
		String config = TestSupport.exampleConfig(tmp.getRoot());
		TestSupport.precomputeAndSearch(config);
		return config;
	}

	@Test
	public void harnessOfTheExample() throws Exception {
		String config = exampleAfterSearch();
		String path = TestSupport.capture(() -> TestHarnessCreator.main(new String[] { config }));
		// The harness is written into example/, beside controller.c.
		String harness = Files.readString(new File("example/controller_with_inputs.c").toPath());
		String inputs = Files.readString(new File(tmp.getRoot(), "generated_inputs.txt").toPath());
		assertTrue(path.contains("Saving to " + new File("example/controller_with_inputs.c").getCanonicalPath()));
		assertTrue(harness.contains("#include <" + new File("example/controller.c").getCanonicalPath() + ">"));
		// Each line must appear whole and end with a newline.
		for (String line : new String[] { "int control;", "float level;", "int history[3]={0,0,0};", "#define LIMIT 5",
				"int input;", "struct SeerC_Input_Data allInputs[4]={", "   init();", "      if ((i % 1)==0){",
				"         controller();", "      if ((history[2]==2)&&(control==-2)){", "   scheduler(4);" })
			assertTrue(line, harness.contains(line + "\n"));
		assertFalse(harness.contains("record();"));
		// init runs once, after the inputs of cycle 0 and before the loop.
		assertTrue(harness.indexOf("inputFeedFunction(0);") < harness.indexOf("init();"));
		assertTrue(harness.indexOf("init();") < harness.indexOf("for(int i=0;"));
		// Drops the 11-character "## Cycle 3\n" header and rewrites the rest as a designated
		// initializer. For example, "input=1\nperception=7\n" becomes "input = 1,.perception =
		// 7,.", and cutting the last two characters gives {.input = 1,.perception = 7}.
		String cycle3 = inputs.substring(inputs.indexOf("## Cycle 3") + 11).replace("\n", ",.").replace("=", " = ");
		assertTrue(harness.contains("{." + cycle3.substring(0, cycle3.length() - 2) + "}"));
	}

	@Test
	public void replayReachesTheTarget() throws Exception {
		String config = exampleAfterSearch();
		String out = TestSupport.capture(() -> InputReplayer.main(new String[] { config }));
		assertTrue(out.contains("Compiling succeded."));
		assertTrue(out.contains("Execution outputs : Target reached at cycle 3\n"));
		assertTrue(out.contains("Execution outputs : Success! Target was last reached at cycle 3\n"));
		assertFalse(out.contains("Execution outputs : Divergence"));
	}

	@Test
	public void divergenceOfIntFloatAndArrayGlobals() throws Exception {
		// Written into example/, the directory the harness and executable are saved to; the
		// finally block removes all three.
		File c = TestSupport.write(new File("example/divergence_test.c"),
				"int x; float f; float fa[2]; int ia[2];\nvoid step() { x = x + 1; f = f + 0.5; fa[1] = f; ia[0] = x; }\n");
		try {
			TestSupport.write(tmp.newFile("f.csv"), "h\nstep;1;true;false\n");
			TestSupport.write(tmp.newFile("g.csv"),
					"h\nx;int;1;false;0\nf;float;1;false;0.0\nfa;float;2;false;0.0;0.0\nia;int;2;false;0;0\n");
			// An array input is fed element by element.
			TestSupport.write(tmp.newFile("i.csv"), "h\nin;step;2;int;0\n");
			TestSupport.write(tmp.newFile("t.csv"), "h\nx;=;2\n");
			// Gives per-cycle values for the two-element array input.
			TestSupport.write(tmp.newFile("gi.txt"), "## Cycle 0\nin={0, 1}\n## Cycle 1\nin={0, 2}\n");
			// Cycle 0 is right; at cycle 1, x and ia[0] are wrong, so f and fa are checked too.
			TestSupport.write(tmp.newFile("gg.txt"), "## Cycle 0\nf=0.500000\nfa={0.000000, 0.500000}\nia={1, 0}\nx=1\n"
					+ "## Cycle 1\nf=9.000000\nfa={0.000000, 9.000000}\nia={5, 0}\nx=7\n");
			String config = TestSupport.exampleConfig(tmp.getRoot(), "Cfile=example/divergence_test.c", "MaxCycle=2",
					"FunctionFile=" + tmp.getRoot() + "/f.csv", "GlobalVarFile=" + tmp.getRoot() + "/g.csv",
					"InputVarFile=" + tmp.getRoot() + "/i.csv", "ConditionClauseFile=" + tmp.getRoot() + "/t.csv",
					"GeneratedInputFile=" + tmp.getRoot() + "/gi.txt", "GeneratedGlobalVarFile=" + tmp.getRoot() + "/gg.txt");
			String out = TestSupport.capture(() -> InputReplayer.main(new String[] { config }));
			assertTrue(out.contains("Compiling succeded."));
			// Four divergences split the output into five parts.
			assertEquals(5, out.split("Execution outputs : Divergence detected").length);
			// After two runs of step, x is 0+1+1 = 2, and ia[0] copies it.
			assertTrue(out.contains("Execution outputs : Divergence detected for x at cycle 1 Expected:7 Observed:2\n"));
			assertTrue(out.contains("Execution outputs : Divergence detected for ia[0] at cycle 1 Expected:5 Observed:2\n"));
			// Float values print with 15 decimals; f is 0.5+0.5 = 1.0, and fa[1] copies it.
			assertTrue(out.contains("Execution outputs : Divergence detected for f at cycle 1 Expected:9.000000000000000 Observed:1.000000000000000\n"));
			assertTrue(out.contains("Execution outputs : Divergence detected for fa[1] at cycle 1 Expected:9.000000000000000 Observed:1.000000000000000\n"));
			// The target x = 2 holds at cycle 1, so the replay still succeeds despite the
			// divergences.
			assertTrue(out.contains("Success! Target was last reached at cycle 1"));
		} finally {
			for (String suffix : new String[] { ".c", "_with_inputs.c", "_with_inputs.exe" })
				new File("example/divergence_test" + suffix).delete();
		}
	}

	@Test
	public void analyzerDropsUnchangingGlobalsAndWritesCsv() throws Exception {
		List<List<GlobalVarCycle>> cycles = List.of(
				List.of(new GlobalVarCycle("a", "int", false, List.of("1")), new GlobalVarCycle("f", "float", false, List.of("0.5")),
						new GlobalVarCycle("k", "int", false, List.of("3"))),
				List.of(new GlobalVarCycle("a", "int", false, List.of("1")), new GlobalVarCycle("f", "float", false, List.of("1.5")),
						new GlobalVarCycle("k", "int", false, List.of("4"))));
		GlobalVariableAnalyzer analyzer = new GlobalVariableAnalyzer(cycles);
		// a is 1 in both cycles and is dropped, while f and k change.
		List<List<GlobalVarCycle>> changing = analyzer.filterOutUnchangingVariables();
		File csv = tmp.newFile("out.csv");
		analyzer.outputGlobalVarValuationIntoCSVFile(changing, csv.getPath());
		// Names form a header joined by ;, one row follows per cycle, and the floats appear with a
		// decimal comma.
		assertEquals("f;k\n0,5;3\n1,5;4\n", Files.readString(csv.toPath()));
	}
}
