package crim.analyzer.statefinder;

import crim.analyzer.CProgram;
import crim.analyzer.ExpressionValue;
import crim.analyzer.SymbolicVariable;
import crim.analyzer.TreeNode;
import crim.analyzer.SearchAlgo.SMTHeader;
import crim.analyzer.SearchAlgo.SMTModified;
import crim.analyzer.cycle.ConditionClauseCycle;
import crim.analyzer.cycle.CycleFunction;
import crim.analyzer.cycle.GlobalVarCycle;
import crim.analyzer.cycle.InputCycle;
import crim.analyzer.cycle.Summary;
import crim.analyzer.execute.SymboExecutor;
import crim.analyzer.smt.SMT_Solver;
import crim.analyzer.smt.Z3OutputData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Searches, with z3, inputs that drive the cyclic program to the target within MaxCycle cycles.
 * The schedule is unrolled into one SMT-LIB 2 script: each call of a function is a step s that
 * chooses one of its summaries (summary_f&s); input i at cycle c is i&c, global g after step s is
 * g&s (g&0 its initial value), array elements are i-index-k&c and g-index-k&s.
 */
public class Z3InputFinder extends SymboExecutor {

	protected Z3OutputData z3od;
	protected CProgram cProgram;
	protected int firstCycle;
	protected int maxCycle;
	protected long startedAt;
	protected long stepTime;

	/** SMT sort of each input, global and global array element. */
	private Map<String, String> sorts = new HashMap<String, String>();
	private Set<String> inputNames = new HashSet<String>();
	/** Step of the latest version of each global. */
	private Map<String, Integer> versions = new HashMap<String, Integer>();
	/**
	 * Per cycle, the global versions its calls wrote, in step order; handed to cProgram for
	 * decoding.
	 */
	private Map<Integer, List<SMTModified>> cycleTable = new TreeMap<Integer, List<SMTModified>>();
	private StringBuilder script = new StringBuilder();

	public Z3InputFinder(String configFile) {
		super(configFile);
	}

	@Override
	public void execute() {
		super.execute();
		startedAt = System.currentTimeMillis();
		String serializationFile;
		if (Boolean.parseBoolean(ConfigProperties.getProperty("dnfTransformation", "false")))
			serializationFile = ConfigProperties.getProperty("SerializationFileDNF", "noFile");
		else
			serializationFile = ConfigProperties.getProperty("SerializationFileNoDNF", "noFile");
		cProgram = loadProgram(serializationFile);
		// MaxCycle 0 unrolls no cycle, so only frequency-0 functions are called.
		maxCycle = Integer.parseInt(ConfigProperties.getProperty("MaxCycle", "0"));
		firstCycle = Integer.parseInt(ConfigProperties.getProperty("FirstCycle", "0"));

		declareVariables();
		Map<String, SMTHeader> headers = buildHeaders();
		String programFile = cProgram.getSerializationFileName();
		// Swaps the last three characters for "headers", e.g. prog.ser becomes prog.headers; a
		// name under three characters throws.
		writeHeaders(headers, programFile.substring(0, programFile.length() - 3) + "headers");
		// Calls are numbered from step 1 across all cycles; step 0 is the initial value of the
		// globals.
		int step = 0;
		// Frequency-0 functions run once, before the first cycle, reading the inputs of cycle 0.
		for (CycleFunction cf : cProgram.getFunctionList())
			if (cf.getFrequency() == 0)
				call(cf.getName(), headers.get(cf.getName()), 0, ++step);
		// Frequency f runs at cycles 0, f, 2f...; e.g. f = 2 and MaxCycle 5 give cycles 0, 2 and
		// 4. Within a cycle, list order.
		for (int cycle = 0; cycle < maxCycle; cycle++)
			for (CycleFunction cf : cProgram.getFunctionList())
				if (cf.getFrequency() > 0 && cycle % cf.getFrequency() == 0)
					call(cf.getName(), headers.get(cf.getName()), cycle, ++step);
		// Globals are checked at their latest version after the whole schedule, inputs at the last
		// cycle; t[2] becomes t-index-2.
		for (ConditionClauseCycle clause : parseCondition(ConfigProperties.getProperty("ConditionClauseFile", "NoFile")))
			script.append("(assert (").append(clause.getOperator()).append(" ")
					.append(version(clause.getVariableName().replace("[", "-index-").replace("]", ""), maxCycle - 1))
					.append(" ").append(smtNumber(clause.getValue())).append("))\n");
		script.append("(check-sat)\n(get-model)\n");

		z3od = new SMT_Solver().runZ3_alpha(script.toString());
		// Together with startedAt, this gives the time spent building and solving.
		stepTime = System.currentTimeMillis();
		// Set even when unsatisfiable.
		cProgram.setCycleTable(cycleTable);
		if (!z3od.isSat())
			System.out.println("The target is not reachable within " + maxCycle + " cycles.");
	}

	private CProgram loadProgram(String file) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (CProgram) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot read the summaries in " + file, e);
		}
	}

	private void writeHeaders(Map<String, SMTHeader> headers, String file) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(headers);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String sort(String type) {
		// Every type but float maps to Int.
		return "float".equals(type) ? "Real" : "Int";
	}

	/** Inputs at every cycle, and the initial values of the non-const globals. */
	private void declareVariables() {
		for (InputCycle ic : cProgram.getInputVarList()) {
			for (int i = 0; i < ic.getArraySize(); i++) {
				// Element k of an array becomes name-index-k; a scalar keeps its name.
				String name = ic.getArraySize() == 1 ? ic.getName() : ic.getName() + "-index-" + i;
				inputNames.add(name);
				sorts.put(name, sort(ic.getType()));
				for (int cycle = 0; cycle < maxCycle; cycle++)
					declare(name + "&" + cycle, sort(ic.getType()));
			}
		}
		for (GlobalVarCycle gvc : globalVarList) {
			if (gvc.isConst())
				continue;
			for (int i = 0; i < gvc.getArraySize(); i++) {
				String name = gvc.getArraySize() == 1 ? gvc.getName() : gvc.getName() + "-index-" + i;
				sorts.put(name, sort(gvc.getType()));
				versions.put(name, 0);
				declare(name + "&0", sort(gvc.getType()));
				// Negative initial values go through smtNumber, since SMT-LIB has no negative
				// literals.
				script.append("(assert (= ").append(name).append("&0 ").append(smtNumber(gvc.getValues().get(i)))
						.append("))\n");
			}
		}
	}

	private void declare(String name, String sort) {
		script.append("(declare-const ").append(name).append(" ").append(sort).append(")\n");
	}

	/** For each function, the variables that its summaries read and write (written at cycle 0). */
	private Map<String, SMTHeader> buildHeaders() {
		Map<String, SMTHeader> headers = new LinkedHashMap<String, SMTHeader>();
		for (Map.Entry<String, List<Summary>> entry : cProgram.getSummaries().entrySet()) {
			SMTHeader header = new SMTHeader();
			for (Summary summary : entry.getValue()) {
				Set<SymbolicVariable> variables = new HashSet<SymbolicVariable>();
				for (ExpressionValue part : summary.getPathParts())
					part.getSymbolicValue().collectVariables(variables);
				for (SymbolicVariable v : variables)
					(v.getCycle() == 0 ? header.getWritten() : header.getRead()).put(v.getName(),
							sorts.getOrDefault(v.getName(), "Int"));
			}
			headers.put(entry.getKey(), header);
		}
		return headers;
	}

	/**
	 * Asserts that the call at this step follows one of the function's summaries; a global that
	 * another summary writes keeps its value.
	 */
	private void call(String function, SMTHeader header, int cycle, int step) {
		String selector = "summary_" + function + "&" + step;
		declare(selector, "Int");
		for (Map.Entry<String, String> written : header.getWritten().entrySet())
			declare(written.getKey() + "&" + step, written.getValue());
		// "or false" keeps the term valid for a function with no summaries, which makes the call
		// unsatisfiable.
		script.append("(assert (or false");
		List<Summary> summaries = cProgram.getSummaries().get(function);
		for (int k = 0; k < summaries.size(); k++) {
			script.append("\n  (and (= ").append(selector).append(" ").append(k).append(")");
			Set<SymbolicVariable> variables = new HashSet<SymbolicVariable>();
			for (ExpressionValue part : summaries.get(k).getPathParts()) {
				part.getSymbolicValue().collectVariables(variables);
				script.append(" ").append(smt(part.getSymbolicValue(), cycle, step));
			}
			// A summary that leaves a written global alone copies the prior version; otherwise the
			// fresh constant would be unconstrained.
			for (String name : header.getWritten().keySet())
				if (!variables.contains(new SymbolicVariable(name, 0, 0, null, null, null, null)))
					script.append(" (= ").append(name).append("&").append(step).append(" ")
							.append(version(name, cycle)).append(")");
			script.append(")");
		}
		script.append("))\n");
		// Versions advance only after the whole assertion, so every summary reads the values from
		// before the call.
		for (String name : header.getWritten().keySet()) {
			versions.put(name, step);
			cycleTable.computeIfAbsent(cycle, c -> new ArrayList<SMTModified>()).add(new SMTModified(name, step));
		}
	}

	/** The current name of a variable read at the cycle: an input of the cycle or the latest global. */
	private String version(String name, int cycle) {
		if (inputNames.contains(name))
			return name + "&" + cycle;
		// A global that no call has written yet reads its initial value g&0.
		return name + "&" + versions.getOrDefault(name, 0);
	}

	/** SMT-LIB text of a summary part; a variable at cycle 0 is the value written at the step. */
	private String smt(TreeNode node, int cycle, int step) {
		SymbolicVariable v = node.getSymbolicVariable();
		if (v != null)
			return v.getCycle() == 0 ? v.getName() + "&" + step : version(v.getName(), cycle);
		if (node.getOperator() == null)
			return smtNumber(node.toStringForYices());
		// Yices /= becomes SMT-LIB distinct; other operators are copied unchanged.
		StringBuilder sb = new StringBuilder("(").append("/=".equals(node.getOperator()) ? "distinct" : node.getOperator());
		for (TreeNode child : node.getChildren())
			sb.append(" ").append(smt(child, cycle, step));
		return sb.append(")").toString();
	}

	private static String smtNumber(String value) {
		// e.g. -3 becomes (- 3); a non-negative value is returned unchanged.
		return value.startsWith("-") ? "(- " + value.substring(1) + ")" : value;
	}
}
