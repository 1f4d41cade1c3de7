/*
 * Runs the summary precomputation on the example configuration and on small custom programs, then
 * reads the CProgram back from controller.ser in the temporary folder and checks the summaries of
 * each function. Summary parts are compared as their Yices strings. Runs that must end the process
 * are started as separate Java processes on the same class path, and their exit code and error
 * stream are checked.
 */
package crim.analyzer.cycle.chunkPreComp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import crim.analyzer.CProgram;
import crim.analyzer.ExpressionValue;
import crim.analyzer.TestSupport;
import crim.analyzer.cycle.Summary;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChunkPreCompTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Checks the summary counts printed for each function, then deserializes the program; the file
	 * is read from tmp because exampleConfig moves the output paths there.
	 */
	private CProgram precompute(String config) throws Exception {
		String out = TestSupport.capture(() -> ChunkPreComp.main(new String[] { config }));
		assertTrue(out.contains("init has 1 summaries"));
		assertTrue(out.contains("record has 1 summaries"));
		// input > 0 with perception < LIMIT, > 6 or neither, and input <= 0.
		assertTrue(out.contains("controller has 4 summaries"));
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(tmp.getRoot(), "controller.ser")))) {
			return (CProgram) in.readObject();
		}
	}

	private static List<String> parts(Summary summary) {
		List<String> parts = new ArrayList<String>();
		// toStringYices gives each part in prefix form, as in (= steps_0_0 (+ steps 1)).
		for (ExpressionValue part : summary.getPathParts())
			parts.add(part.toStringYices());
		return parts;
	}

	@Test
	public void summariesOfTheExample() throws Exception {
		CProgram program = precompute(TestSupport.exampleConfig(tmp.getRoot()));
		// Comparing as a list also fixes the key order: init, record, then controller.
		assertEquals(List.of("init", "record", "controller"), new ArrayList<String>(program.getSummaries().keySet()));
		// Parts are compared as a set, so their order inside the init summary does not matter.
		assertEquals(Set.of("(and true)", "(= steps_0_0 0)", "(= level_0_0 1.0)"),
				new HashSet<String>(parts(program.getSummaries().get("init").get(0))));
		boolean found = false;
		for (Summary summary : program.getSummaries().get("controller")) {
			List<String> parts = parts(summary);
			// The path condition, then one equality per written global; record() ran inline.
			assertEquals(parts.toString(), 7, parts.size());
			// Every controller summary holds these writes: history slot 2 takes the old slot 1,
			// steps grows by 1, and level becomes level * 0.5 + perception.
			assertTrue(parts.contains("(= history-index-2_0_0 history-index-1)"));
			assertTrue(parts.contains("(= steps_0_0 (+ steps 1))"));
			assertTrue(parts.contains("(= level_0_0 (+ (* level 0.5) perception))"));
			// Only the path where input is not above 0 is checked further; it writes control 0 and
			// sets history slot 0 to 0.
			if (parts.get(0).equals("(and true (not (> input 0)))")) {
				found = true;
				assertTrue(parts.contains("(= control_0_0 0)"));
				assertTrue(parts.contains("(= history-index-0_0_0 0)"));
			}
		}
		// Fails if none of the four controller summaries has that path condition.
		assertTrue(found);
	}

	@Test
	public void missingCFileEndsWithTheMessage() throws Exception {
		// The run exits, so it is checked in a JVM of its own.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				ChunkPreComp.class.getName(), TestSupport.exampleConfig(tmp.getRoot(), "Cfile=NoFile")).start();
		String err = new String(p.getErrorStream().readAllBytes());
		// A missing C file still ends with status 0; the message is expected on the error stream.
		assertEquals(0, p.waitFor());
		assertTrue(err, err.contains("No C file file given as input"));
		// No serialized program may be written when the C file is missing.
		assertFalse(new File(tmp.getRoot(), "controller.ser").exists());
	}

	@Test
	public void innerCallRunsLeafFunctionsInline() throws Exception {
		File c = TestSupport.write(tmp.newFile("calls.c"),
				"int a; int b;\nvoid leaf() { if (a > 0) { b = 1; } else { b = 2; } }\n"
						+ "void caller() { leaf(); leaf(); a = b; }\n");
		// After the header line each row gives name, frequency and leaf flag, then a fourth
		// column; leaf is marked as a leaf so caller can run it inline.
		TestSupport.write(tmp.newFile("functions.csv"), "h\nleaf;-1;true;false\ncaller;1;false;false\n");
		// Each global row gives name, type, array size 1, a const flag of false and a last column
		// of 0.
		TestSupport.write(tmp.newFile("globals.csv"), "h\na;int;1;false;0\nb;int;1;false;0\n");
		// Only a header, so these functions read no inputs.
		TestSupport.write(tmp.newFile("inputs.csv"), "h\n");
		String config = TestSupport.exampleConfig(tmp.getRoot(), "Cfile=" + c.getPath(),
				"FunctionFile=" + new File(tmp.getRoot(), "functions.csv"),
				"GlobalVarFile=" + new File(tmp.getRoot(), "globals.csv"),
				"InputVarFile=" + new File(tmp.getRoot(), "inputs.csv"));
		TestSupport.capture(() -> ChunkPreComp.main(new String[] { config }));
		CProgram program;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(tmp.getRoot(), "controller.ser")))) {
			program = (CProgram) in.readObject();
		}
		// leaf splits once on a > 0: b = 1 or b = 2.
		assertEquals(2, program.getSummaries().get("leaf").size());
		// Each inline call splits on a > 0 again; the aggressive interpreter keeps the two
		// infeasible mixes too.
		assertEquals(4, program.getSummaries().get("caller").size());
		boolean bothElse = false;
		for (Summary summary : program.getSummaries().get("caller"))
			bothElse |= new HashSet<String>(parts(summary))
					.equals(Set.of("(and true (not (> a 0)) (not (> a 0)))", "(= b_0_0 2)", "(= a_0_0 2)"));
		assertTrue(bothElse);

		// A call to a function that is not a leaf is refused; the run exits.
		TestSupport.write(new File(tmp.getRoot(), "functions.csv"),
				"h\nleaf;-1;true;false\ncaller;1;false;false\nouter;1;false;false\n");
		// outer calls caller, which is not a leaf, so the precomputation must refuse it.
		TestSupport.write(c, "int a; int b;\nvoid leaf() { b = 1; }\nvoid caller() { leaf(); }\nvoid outer() { caller(); }\n");
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				ChunkPreComp.class.getName(), config).start();
		String err = new String(p.getErrorStream().readAllBytes());
		// This refusal must exit with status 255, unlike the 0 of a missing C file.
		assertEquals(255, p.waitFor());
		assertTrue(err, err.contains("Undeclared function"));
	}
}
