/*
 * Checks that decoding a Z3 model turns the solver's step-numbered variables into per-cycle values
 * of globals and inputs. The test builds a program with initial values and a cycle table that maps
 * each cycle to the steps whose writes land in it. It then feeds a fixed model text to
 * DecodeZ3Output and compares each cycle's slots as strings.
 */
package crim.analyzer.smt;

import static org.junit.Assert.assertEquals;

import crim.analyzer.CProgram;
import crim.analyzer.SearchAlgo.SMTModified;
import crim.analyzer.cycle.GlobalVarCycle;
import crim.analyzer.cycle.InputCycle;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DecodeZ3OutputTest {

	/**
	 * Renders slots as space-separated numbers, each read as int or float by its own type, so a
	 * whole array compares as one string such as "1 2 8".
	 */
	private static String values(Z3OutputElement[] slots) {
		StringBuilder sb = new StringBuilder();
		for (Z3OutputElement e : slots)
			sb.append(e.isIntegerType() ? String.valueOf(e.getIntValue()) : String.valueOf(e.getFloatValue())).append(" ");
		return sb.toString().trim();
	}

	@Test
	public void modelOfZ3IntoCycles() {
		CProgram program = new CProgram(List.of(),
				List.of(new GlobalVarCycle("n", "int", false, List.of("4")),
						new GlobalVarCycle("x", "float", false, List.of("0.5")),
						new GlobalVarCycle("buf", "int", false, List.of("1", "2", "3")),
						new GlobalVarCycle("K", "int", true, List.of("9"))),
				List.of(new InputCycle("in", "f", 1, "int", "6")));
		// Steps 1 and 2 are in cycle 0, step 3 in cycle 2; cycle 1 changes nothing.
		program.setCycleTable(Map.of(0, List.of(new SMTModified("n", 1), new SMTModified("n", 2),
				new SMTModified("buf-index-2", 2), new SMTModified("x", 2)), 2, List.of(new SMTModified("x", 3))));
		// The definitions are out of step order and mixed with names the cycle table never
		// mentions, such as the Bool, summary_f&1 and the /0 function, so the decoder has to pick
		// values by name and step. Negatives arrive as (- 7) and rationals as (/ 1.0 4.0); the
		// test expects them as -7 and -0.25.
		List<String> lines = List.of("sat", "(", "  (define-fun n&2 () Int", "    (- 7))",
				"  (define-fun x&3 () Real", "    (- (/ 1.0 4.0)))", "  (define-fun z3name_aux () Bool", "    false)",
				"  (define-fun n&1 () Int", "    5)", "  (define-fun buf-index-2&2 () Int", "    8)",
				"  (define-fun x&2 () Real", "    2.5)", "  (define-fun n&0 () Int", "    4)",
				"  (define-fun in&1 () Int", "    3)", "  (define-fun in&2 () Int", "    (- 1))",
				"  (define-fun summary_f&1 () Int", "    0)",
				"  (define-fun /0 ((x!0 Real) (x!1 Real)) Real", "    0.0)", ")");
		Map<Integer, CycleOutput> cycles = new DecodeZ3Output(lines, program, true, false).start().getCycles();
		// The keys must come out in ascending order, and cycle 1 is present even though the cycle
		// table has no entry for it.
		assertEquals(List.of(0, 1, 2), List.copyOf(cycles.keySet()));
		CycleOutput c0 = cycles.get(0), c1 = cycles.get(1), c2 = cycles.get(2);
		// The last write of the cycle wins; unwritten slots come from the previous cycle, the
		// first cycle's from the initial values; const globals are left out.
		assertEquals("-7", values(c0.getGlobalVarList().get("n")));
		// Only index 2 is written, to 8 by buf-index-2&2, so elements 0 and 1 keep their initial
		// values 1 and 2.
		assertEquals("1 2 8", values(c0.getGlobalVarList().get("buf")));
		// Step 2 is x's last write in cycle 0, so x&2 = 2.5 wins.
		assertEquals("2.5", values(c0.getGlobalVarList().get("x")));
		// Cycle 0 takes the input's initial value 6; cycle k otherwise reads in&k, so cycle 1 gets
		// 3 and cycle 2 gets -1.
		assertEquals("6", values(c0.getInputList().get("in")));
		assertEquals("3", values(c1.getInputList().get("in")));
		assertEquals("-7 1 2 8 2.5", values(c1.getGlobalVarList().get("n")) + " " + values(c1.getGlobalVarList().get("buf"))
				+ " " + values(c1.getGlobalVarList().get("x")));
		// x&3 is (- (/ 1.0 4.0)), which gives -0.25.
		assertEquals("-0.25", values(c2.getGlobalVarList().get("x")));
		assertEquals("-1", values(c2.getInputList().get("in")));
		// K is const and so is absent, and the remaining names come out sorted.
		assertEquals(List.of("buf", "n", "x"), List.copyOf(c2.getGlobalVarList().keySet()));
		// Uncut, a float keeps every digit.
		assertEquals("x=0.0000125", new Z3OutputElement("(define-fun x&3 () Real (/ 1.0 80000.0))", false).formattedOutput());
	}
}
