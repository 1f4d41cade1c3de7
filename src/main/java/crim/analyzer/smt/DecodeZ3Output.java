/*
 * First joins z3's multi-line define-fun entries into one line each. It keeps only the constant
 * definitions and sends each parsed element, by name, to the inputs, the non-const globals or the
 * summary selectors of a DecoderOutput. Globals are placed with the program's cycle table, and
 * empty slots are filled once every entry has been read.
 */
package crim.analyzer.smt;

import crim.analyzer.CProgram;
import crim.analyzer.cycle.GlobalVarCycle;
import crim.analyzer.cycle.InputCycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the model that z3 printed for the search into the inputs and globals of each cycle.
 */
public class DecodeZ3Output {

	private List<String> lines;
	private CProgram cProgram;
	/**
	 * Handed unchanged to every Z3OutputElement that is built.
	 */
	private boolean cutAtSix;
	private boolean verbose;

	public DecodeZ3Output(List<String> lines, CProgram cProgram, boolean cutAtSix, boolean verbose) {
		this.lines = lines;
		this.cProgram = cProgram;
		this.cutAtSix = cutAtSix;
		this.verbose = verbose;
	}

	public DecoderOutput start() {
		Map<String, InputCycle> inputs = new HashMap<String, InputCycle>();
		for (InputCycle ic : cProgram.getInputVarList())
			inputs.put(ic.getName(), ic);
		Map<String, GlobalVarCycle> globals = new HashMap<String, GlobalVarCycle>();
		for (GlobalVarCycle gvc : cProgram.getGlobalVarList())
			if (!gvc.isConst())
				globals.put(gvc.getName(), gvc);
		DecoderOutput deou = new DecoderOutput(inputs, globals);
		for (String entry : joinEntries()) {
			// Entries with arguments are functions that z3 made up, such as division by zero.
			if (!entry.matches("\\(define-fun \\S+ \\(\\) .*") || entry.split(" ")[1].contains("z3name"))
				continue;
			Z3OutputElement e = new Z3OutputElement(entry, cutAtSix);
			if (verbose)
				System.out.println(e.formattedOutput());
			String name = e.getVariableOrArrayName();
			// An input name is checked before a global of the same name, and a name that matches
			// neither and lacks the summary_ prefix is dropped.
			if (inputs.containsKey(name))
				deou.addInput(e);
			else if (globals.containsKey(name))
				deou.addGlobalVar(e, cProgram.getCycleTable());
			else if (name.startsWith("summary_"))
				deou.addSummary(e);
		}
		// Must follow the loop, so that only the slots that no entry filled are completed.
		deou.addMissingElements();
		return deou;
	}

	/** Each define-fun entry on one line, however many lines z3 spread it over. */
	private List<String> joinEntries() {
		List<String> entries = new ArrayList<String>();
		StringBuilder entry = null;
		// Parenthesis balance of the entry being built. For example, "(define-fun x () Int" leaves
		// depth 1, so the next line "5)" is appended after a space and brings depth to 0, closing
		// "(define-fun x () Int 5)".
		int depth = 0;
		for (String line : lines) {
			String text = line.trim();
			if (entry == null) {
				// Lines outside an entry, such as "sat" or the model's opening and closing lines,
				// are skipped.
				if (!text.startsWith("(define-fun"))
					continue;
				entry = new StringBuilder();
			} else {
				entry.append(" ");
			}
			entry.append(text);
			for (char c : text.toCharArray())
				depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (depth <= 0) {
				entries.add(entry.toString());
				entry = null;
				// A line that closes more than it opens would leave depth negative, so the reset
				// lets the next entry start counting from zero. An entry still open when the lines
				// run out is never added.
				depth = 0;
			}
		}
		return entries;
	}
}
