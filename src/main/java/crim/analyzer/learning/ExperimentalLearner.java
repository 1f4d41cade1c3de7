/*
 * Loads serialized function summaries and SMT headers, then explores a tree of executions
 * breadth-first for up to five steps. An execution is extended by a summary of controller when
 * that summary's formula, with known inputs substituted and appended to the execution's path
 * condition, is satisfiable. The control value from that solution drives a fresh
 * BlackBoxEnvironment step. Successful executions are collected, and their path conditions are
 * joined in one disjunction and solved.
 */
package crim.analyzer.learning;

import crim.analyzer.CProgram;
import crim.analyzer.SearchAlgo.SMTHeader;
import crim.analyzer.SymbolicVariable;
import crim.analyzer.cycle.Summary;
import crim.analyzer.smt.SolverSolution;
import crim.analyzer.symbolic.PathCondition;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExperimentalLearner {

	CProgram cProgram = null;
	
	ExperimentalCaseStudy caseStudy;

	ArrayList<Execution> executionList;
	ArrayList<Execution> successList;
	Map<String, SMTHeader> headers;

	List<Summary> sumList;

	public ExperimentalLearner(String summaryFile) {

		cProgram = loadAllSummaries(summaryFile);
		caseStudy = new ExperimentalCaseStudy();
		executionList = new ArrayList<Execution>();
		successList = new ArrayList<Execution>();
		deserializeSMTHeaders(summaryFile);

		// The summary file must hold summaries under the key controller;
		// extendByAllPossibleSummaries iterates this list for every execution.
		sumList = cProgram.getSummaries().get("controller");
		System.out.println("Functions loaded are:");
		for (String funcName : headers.keySet()) {
			System.out.println(funcName);
		}
		System.out.println("Experimental learner ready");
	}

	public static void main(final String[] args) {
		ExperimentalLearner learner = new ExperimentalLearner(args[0]);
		learner.processOneTestCase();
	}

	private void deserializeSMTHeaders(String summaryFile) {
		try {
			// The headers path replaces the last three characters of the summary path, so prog.ser
			// becomes prog.headers.
			String serializationFileForCorrespondence = summaryFile
					.subSequence(0, summaryFile.length() - 3) + "headers";
			FileInputStream fileIn = new FileInputStream(
					serializationFileForCorrespondence);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			headers = (Map<String, SMTHeader>) in.readObject();
			in.close();
			fileIn.close();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			// Any failure to read either serialized file ends the process with status -1, so the
			// constructor does not continue after a load error.
			System.exit(-1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	public void start() {
		
	}

	private CProgram loadAllSummaries(String summaryFile) {
		CProgram cProgram = null;
		try {
			FileInputStream fileIn = new FileInputStream(summaryFile);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			cProgram = (CProgram) in.readObject();
			in.close();
			fileIn.close();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.exit(-1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		return cProgram;
	}

	private List<Execution> extendByAllPossibleSummaries(Execution execution) {

		List<Execution> extended = new ArrayList<Execution>();
		PathCondition execPC = execution.getPathCondition();
		int nbSum = 0;

		for (Summary summary : sumList) {
			System.out.println(" Extending with summary " + (nbSum + 1) + "/"
					+ sumList.size() + " at time "
					+ execution.getEnvironment().getTime());
			nbSum++;
			Map<String, Number> userInput = new HashMap<String, Number>();
			userInput.put("input", 1);
			PathCondition summaryPC = summary.getFormula(cProgram, headers);

			Map<String, Number> variableToReplaceByConcreteValue = new HashMap<String, Number>();
			// Previous environment outputs are added after the fixed input of 1, so on a shared
			// key the environment value wins; these names become constants in the summary formula.
			variableToReplaceByConcreteValue.putAll(userInput);
			variableToReplaceByConcreteValue.putAll(execution
					.getPreviousEnvironementOutput());
			summaryPC.getTreeNode().replaceVariableByNameWithValue(
					variableToReplaceByConcreteValue);
			PathCondition completePC = execPC.clone();
			completePC.append(summaryPC);
			if (completePC.hasASolution()) {
				System.out.println("SOLUTION !");

				int control = 0;
				Map<SymbolicVariable, Number> concreteValues = new HashMap<SymbolicVariable, Number>();
				completePC.getTreeNode().findConcreteValues(concreteValues);
				for (SymbolicVariable sv : concreteValues.keySet()) {
					// The solver value for the variable named control, matched case-insensitively,
					// becomes the plant input; if no such variable is found, control stays 0.
					if (sv.getName().equalsIgnoreCase("control")) {
						control = (Integer) concreteValues.get(sv);
					}
				}

				Map<String, Number> controlInput = new HashMap<String, Number>();
				controlInput.put("control", control);

				// The new environment copies the parent's value and advances time by one, so the
				// parent's environment is never changed and every summary branch starts from the
				// same state.
				BlackBoxEnvironment newEnv = new BlackBoxEnvironment(execution
						.getEnvironment().getControledObject(), execution
						.getEnvironment().getTime() + 1);
				Map<String, Number> response = newEnv.getOutput(controlInput);
				Boolean success = false;
				Boolean failure = false;
				int perception = -1;
				// Absent success or failure keys leave those flags false; perception stays -1 only
				// if the response lacks it, and getOutput always puts it.
				for (String varName : response.keySet()) {
					if ("success".equalsIgnoreCase(varName)) {
						success = ((Integer) response.get(varName) == 1);
					}
					if ("failure".equalsIgnoreCase(varName)) {
						failure = ((Integer) response.get(varName) == 1);
					}
					if ("perception".equalsIgnoreCase(varName)) {
						perception = (Integer) response.get(varName);
					}
				}
				System.out.println("Control: " + control + " new perception: "
						+ perception + " success: " + success + " failure:"
						+ failure);

				// The child carries completePC, so its path condition grows by one summary per
				// step.
				Execution newExec = new Execution(execution.getTimeStep() + 1,
						response, completePC, newEnv, success, failure);
				extended.add(newExec);
			} else {
				System.out.println("      extension impossible ...");
			}
		}

		return extended;
	}

	public void processOneTestCase() {

		// The search starts from value 5 at time 0, whose first output is only perception 5.
		BlackBoxEnvironment initialEnvironment = new BlackBoxEnvironment(5, 0);
		Execution initial = new Execution(0,
				initialEnvironment.getCurrentOutput(), new PathCondition(),
				initialEnvironment, false, false);
		executionList.add(initial);

		// Depth caps the tree at five extensions; environment time equals the step number, so
		// success (time above 3) can only appear at the fourth and fifth steps.
		int depth = 5;
		while (!executionList.isEmpty() && depth != 0) {
			System.out.println("Depth: " + depth + " executions ongoing: "
					+ executionList.size());
			depth--;

			List<Execution> newExecutionList = new ArrayList<Execution>();
			for (Execution exec : executionList) {
				List<Execution> extendedList = extendByAllPossibleSummaries(exec);
				for (Execution extended : extendedList) {
					// Successes are stored and not extended, failures are dropped, and only
					// executions with neither flag stay live for the next step.
					if (extended.success() && !extended.failure()) {
						this.successList.add(extended);
					}
					if (!extended.success() && !extended.failure()) {
						newExecutionList.add(extended);
					}
				}
			}
			executionList.clear();
			executionList.addAll(newExecutionList);
		}

		if (successList.size() != 0) {
			System.out
					.println("Building disjunction of PC of "
							+ successList.size() + " successfull executions:");
			PathCondition success = buildDisjunction(successList);
			success.prettyDisplay(2);
			if (success.hasASolution()) {
				System.out.println("It has a solution :");
				SolverSolution sol = success.solve();
				System.out.println(sol.getSolution());
			} else {
				System.out.println("It has no solution ...");
			}
		} else {
			System.out.println("No successfull run ...");
		}
	}

	public void processOneTestCase_OLD() {
	}

	/**
	 * Gathers each execution's path condition and passes them together to appendOr on a new, empty
	 * PathCondition.
	 */
	private PathCondition buildDisjunction(List<Execution> executions) {
		List<PathCondition> elements = new ArrayList<PathCondition>();
		PathCondition toSolve = new PathCondition();

		for (Execution execution : executions) {
			elements.add(execution.getPathCondition());
		}

		toSolve.appendOr(elements);

		return toSolve;
	}

	public void learn() {

	}
}
