/*
 * Answers constraint queries by piping Yices 1 text into a separate yices process and reading back
 * its output lines; it can also pipe SMT-LIB2 text into z3. The two solveConstraint overloads
 * differ only in their input. One declares the variables, asserts the constraint and ends with
 * (check); the other also adds matching valuation entries as weighted soft assertions and ends
 * with (max-sat). Both keep the model lines that mention a given variable and turn them into a
 * name-to-number map inside a SolverSolution. Unknown variable types, I/O failures and output that
 * is neither sat nor unsat end the JVM with System.exit(1).
 */
package crim.analyzer.smt;

import crim.analyzer.ExpressionValue;
import crim.analyzer.SymbolicVariable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class SMT_Solver extends BasicSolver {


	private HashMap<String,HashMap<String,Integer>> cache;
	private int counter = 0;

	/**
	 * The yicesCmd and z3Cmd system properties override these two commands; the defaults are
	 * relative Windows-style paths.
	 */
	public static final String yicesCmd = System.getProperty("yicesCmd", "util\\yices-1.0.39\\bin\\yices");
	public static final String z3Cmd = System.getProperty("z3Cmd", "util\\z3-4.3.2-x64-win\\bin\\z3");
	/**
	 * Output directory handed to BasicSolver by the no-argument constructor.
	 */
	public static final String temporaryDirectory = "Temp\\";
	/**
	 * Parallel lists: entry i here and entry i in assertOptValue describe the same soft assertion,
	 * and both are cleared and refilled by every call to the three-argument buildYicesInputFile.
	 */
	private ArrayList<String> assertOptVarName = new ArrayList<String>();
	private ArrayList<String> assertOptValue = new ArrayList<String>();

	public SMT_Solver(String outputDir) {
		super(outputDir);
		cache = new HashMap<String,HashMap<String,Integer>>();
	}
	public SMT_Solver() {
		this(temporaryDirectory);
	}
	private HashMap<String,String> deepCopy(HashMap<String,String> hm) {
		HashMap<String,String> rep = new HashMap<String,String>();
		for (String key:hm.keySet()) {
			String value = new String(hm.get(key));
			rep.put(key, value);
		}
		return rep;
	}

	/**
	 * Asks for a max-sat model in which the constraint must hold and valuation values are
	 * preferred for last-cycle variables, then returns the sat flag and the values of lines naming
	 * any variable in varNames.
	 */
	public SolverSolution solveConstraint(Set<SymbolicVariable> varNames, String constraint, Map<String,ExpressionValue> valuation) {
		HashMap<String,Number> answer = new HashMap<String,Number>();
		
		String assertion = new StringBuilder("(assert ").append(constraint).append(")").toString();
		String yicesStdInput = buildYicesInputFile(varNames, assertion, valuation);
		ArrayList<String> rep = runYICES(yicesStdInput);
		// isSat is read from the raw output because parseYiceResult strips the status line and
		// returns null on unsat.
		boolean isSat = isSat(rep);
		
		
		rep = parseYiceResult(rep);
		if (rep != null && isSat) {

			for (String v:rep) {
				if (!v.equalsIgnoreCase("")) {
					boolean containsInputValue = false;
					for (SymbolicVariable si:varNames) {
						if (v.contains(si.toString())) {
							containsInputValue = true;
							break;
						}
					}
					if (containsInputValue) {
						String varValue = getVariableValue(v);
						// A rational answer such as "1/4" becomes the Float 0.25; anything else
						// must parse as an Integer, or a NumberFormatException escapes.
						if (varValue.contains("/")) {
							String[] numbers = varValue.split("/");
							float floatResult = Float.parseFloat(numbers[0]) / Float.parseFloat(numbers[1]);
							answer.put(getColumnName(v),new Float(floatResult));
						} else {
							answer.put(getColumnName(v),new Integer(varValue));
						}
					}
				}
			}
			for (String v:rep) {
				if (!v.equalsIgnoreCase("")) {
					if (v.startsWith("unsatisfied assertion ids:")) {
						StringTokenizer st = new StringTokenizer(v, " ");
						// Skips the header words "unsatisfied", "assertion" and "ids:" so that the
						// remaining tokens are the numeric ids.
						st.nextElement(); st.nextElement(); st.nextElement();
						while (st.hasMoreElements()) {
							int assert_index = new Integer((String)st.nextElement());
						}
					}
				}
			}
		}
		
		return new SolverSolution(isSat, answer);
	}
	
	
	/**
	 * Same flow without soft assertions: the guard is only checked, and each line naming a
	 * variable in varNames is converted as in the overload above.
	 */
	public SolverSolution solveConstraint(Set<SymbolicVariable> varNames, String constraint) {
		HashMap<String,Number> valuations = new HashMap<String,Number>();
		String assertion = new StringBuilder("(assert ").append(constraint).append(")").toString();
		String yicesStdInput = buildYicesInputFile(varNames, assertion);
		long t1 = System.currentTimeMillis();
		ArrayList<String> YicesOutput = runYICES(yicesStdInput);
		boolean isSat = isSat(YicesOutput);
		ArrayList<String> rep = parseYiceResult(YicesOutput);
		long t2 = System.currentTimeMillis();

		if (rep != null && isSat) {
			for (String v:rep) {
				if (!v.equalsIgnoreCase("")) {
					boolean containsInputValue = false;
					for (SymbolicVariable si:varNames) {
						if (v.contains(si.toString())) {
							containsInputValue = true;
							break;
						}
					}					
					if (containsInputValue) {
						String varValue = getVariableValue(v);
						if (varValue.contains("/")) {
							String[] numbers = varValue.split("/");
							float floatResult = Float.parseFloat(numbers[0]) / Float.parseFloat(numbers[1]);
							valuations.put(getColumnName(v),new Float(floatResult));
						} else {
							valuations.put(getColumnName(v),new Integer(varValue));
						}
					}
				}
			}
		}
		return new SolverSolution(isSat, valuations);
	}
	/**
	 *
	 * @param yicesOutput list of yices outputs
	 * @return true if the first line of the yices output is "sat" else false
	 */
	private boolean isSat(ArrayList<String> yicesOutput) {		 	
		// Expects at least one output line; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		String firstLine = yicesOutput.get(0);
		return (firstLine.trim().equals("sat")); 
	}

	/**
	 *
	 * @param yicesAnswer a line of Yices output
	 * @return the second space-separated token (the variable name), or null if there is none
	 */
	private String getColumnName(String yicesAnswer) {
		// Splits on spaces only, so "(= x 3)" gives the tokens "(=", "x" and "3)", and the name
		// returned is "x".
		StringTokenizer st = new StringTokenizer(yicesAnswer, " ");
		if (st.hasMoreTokens()) {
			st.nextToken(); // skip the first token
			if (st.hasMoreTokens())
				return st.nextToken(); // variable name
			else
				return null;
		} else
			return null;
	}
	
	/**
	 *
	 * @param yicesAnswer a line of Yices output
	 * @return the third token (the value of the variable), with true/false mapped to 1/0
	 */
	private String getVariableValue(String yicesAnswer) {
		// Parentheses also separate here, so "(= x 3)" gives "=", "x", "3" and returns "3"; a line
		// with fewer than three tokens makes nextToken throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer(yicesAnswer, " ()");
		st.nextToken(); // skip the first token
		st.nextToken(); // variable name
		String rep = st.nextToken();		
		if (rep.equalsIgnoreCase("true")) {
			rep="1";
		}
		if (rep.equalsIgnoreCase("false")) {
			rep="0";
		}
		return rep;
	}
	
	/**
	 * Returns the lexicographically greatest entry of list that contains var, or "" when none
	 * does; e.g. var "a_" over ["a_1_0", "a_2_0"] gives "a_2_0".
	 */
	private String findFirstRenamedOccurenceOf(String var, ArrayList<String> list) {
		String bestMatch = "";
		for (String s:list) {
			if (s.contains(var)) {
				if ((bestMatch.equalsIgnoreCase(""))||(s.compareTo(bestMatch)>0))
					bestMatch = s;
			}
		}
		return bestMatch;
	}
	
	/**
	 * Build yice input file: the guard is asserted, each valuation entry whose variable
	 * is defined at the last cycle is added as a soft assertion, and max-sat is requested.
	 * @param variables
	 * @param guard
	 * @param valuation
	 * @return the yices input
	 */
	private String buildYicesInputFile(Set<SymbolicVariable> variables, String guard, Map<String,ExpressionValue> valuation) {
		StringBuffer toOutput = new StringBuffer();
		assertOptValue.clear();
		assertOptVarName.clear();
		toOutput.append("(set-evidence! true)\n");
		ArrayList<String> listOfAllDefine = new ArrayList<String>();
		// Highest cycle among the variables, floored at 0; it decides which valuation variables
		// get soft assertions.
		int maxCycle = 0;
		for (SymbolicVariable si:variables) {
			if (si.getCycle() > maxCycle)
				maxCycle = si.getCycle();
			listOfAllDefine.add(si.toString());
			if (si.isInt()) {
				toOutput.append(new StringBuilder("(define ").append(si.toString()).append("::int)"));
			} else if (si.isFloat()) {
				toOutput.append(new StringBuilder("(define ").append(si.toString()).append("::real)"));
			} else {
				System.err.println("Unknown type in SMT_Solver.buildYicesInputfile()");
				System.err.println("(types are case-sensitive)");
				// Any variable that is neither int nor float aborts the whole program.
				System.exit(1);
			}
			toOutput.append("\n");
		}

		// The guard follows all defines because Yices needs names declared before they are used.
		toOutput.append(guard).append("\n");
		for (String key:valuation.keySet()) {
			String mayAppear = findFirstRenamedOccurenceOf(key+"_", listOfAllDefine);
			// Only the last-cycle copy is targeted: key "speed" with maxCycle 3 becomes
			// "speed_3_0", and a key with no defined variable of that name adds nothing.
			mayAppear = key+"_"+maxCycle+"_0";
			for (SymbolicVariable si:variables) {
				if (si.toString().equalsIgnoreCase(mayAppear)) {
					// assert+ adds a soft assertion with weight 1, which max-sat may drop to keep
					// the hard guard satisfiable.
					toOutput.append(new StringBuilder("(assert+ (= ").
							append(mayAppear).
							append(" ").
							append(valuation.get(key).toStringYices()).
							append(") 1)"));
					// Each soft assertion is recorded in order: variable name and expected value
					assertOptValue.add(valuation.get(key).toStringYices());
					assertOptVarName.add(mayAppear);
					break;
				}
			}
		}
		// Max-sat seeks a model that violates the least total weight of soft assertions, so the
		// valuation acts as a preference rather than a requirement.
		toOutput.append("(max-sat)\n");
		
		return toOutput.toString();
	}

	public String buildYicesInputFile(Set<SymbolicVariable> variables, String guard) {
		StringBuffer toOutput = new StringBuffer();
		toOutput.append("(set-evidence! true)\n");
		for (SymbolicVariable si:variables) {
			if (si.isInt()) {
				toOutput.append(new StringBuilder("(define ").append(si.toString()).append("::int)"));
			} else if (si.isFloat()) {
				toOutput.append(new StringBuilder("(define ").append(si.toString()).append("::real)"));
			} else {
				System.err.println("Unknown type in SMT_Solver.buildYicesInputfile()");
				System.err.println("(types are case-sensitive)");
				System.exit(1);
			}
			toOutput.append("\n");
		}
		toOutput.append(guard).append("\n");
		// (check) asks only whether the guard is satisfiable; the evidence option set above makes
		// Yices print a model when it is.
		toOutput.append("(check)"+"\n");
		return toOutput.toString();
	}
	
	/**
	 * Run yices is a two-step approach: YICES is called in a separate process by building an input file
	 * X = buildYicesInputFile(variables, guard)
	 * yicesOutput = runYICES(X)
	 */
	private ArrayList<String> runYICES(String StdInput) {

		String cmd = yicesCmd;
		ProcessBuilder p = new ProcessBuilder(cmd);
		ArrayList<String> yicesResults = new ArrayList<String>();
		try {
			Process yices = p.start(); //run yices
			BufferedWriter stdInWriter = new BufferedWriter(new OutputStreamWriter(yices.getOutputStream())); //input from writer
			BufferedReader stdOutReader = new BufferedReader(new InputStreamReader(yices.getInputStream())); //output to reader
			BufferedReader stdErrReader = new BufferedReader(new InputStreamReader(yices.getErrorStream())); //output to reader for errors
			
			// The whole input is written and stdin is closed before reading, so yices sees end of
			// input and can finish.
			stdInWriter.write(StdInput);
			stdInWriter.close();
			String line;
			while ((line = stdOutReader.readLine())!= null) {
				yicesResults.add(line);
			}
			stdOutReader.close();
			while ((line = stdErrReader.readLine())!= null) {
				System.err.println("Error from Yices : " + line);
			}
			stdErrReader.close();
			yices.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			// A failure to start or talk to the process aborts the program; an interruption only
			// prints a trace and returns whatever lines were already read.
			System.exit(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return yicesResults;
	}
	
	
	public Z3OutputData runZ3_alpha(String StdInput) {
		String cmd = z3Cmd;
		// The -smt2 and -in options make z3 read SMT-LIB2 commands from standard input.
		ProcessBuilder p = new ProcessBuilder(cmd,"-smt2","-in");
		
		List<String> z3Results = new ArrayList<String>();
		List<String> z3Errors = new ArrayList<String>();
		
		try {
			Process z3 = p.start(); //run z3
			BufferedWriter stdInWriter = new BufferedWriter(new OutputStreamWriter(z3.getOutputStream())); //input from writer
			BufferedReader stdOutReader = new BufferedReader(new InputStreamReader(z3.getInputStream())); //output to reader
			BufferedReader stdErrReader = new BufferedReader(new InputStreamReader(z3.getErrorStream())); //output to reader for errors

			stdInWriter.write(StdInput);
			stdInWriter.close();
			String line;
			while ((line = stdOutReader.readLine())!= null) {
				z3Results.add(line);
			}
			stdOutReader.close();
			while ((line = stdErrReader.readLine())!= null) {
				System.err.println("Error from Z3 : " + line);
				z3Errors.add(line);
			}
			stdErrReader.close();
			z3.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Satisfiable unless the first output line contains "unsat", so a first line such as
		// "unknown" counts as satisfiable; no output at all makes get(0) throw.
		boolean isSat = true;
		if (z3Results.get(0).contains("unsat"))
			isSat = false;
		
		return new Z3OutputData(isSat,z3Results,z3Errors);
	}

	/**
	 * @param yicesResults an output of yices
	 * @return a list of the expression; null if the system is UNSAT
	 */
	private ArrayList<String> parseYiceResult(ArrayList<String> yicesResults) {
		// E.g. the lines "sat", "(= x 3)", "cost: 0" give ["(= x 3)"]: later "sat" lines and cost
		// lines are skipped, and every other line is kept.
		ArrayList<String> valuations = new ArrayList<String>();
		String line = yicesResults.get(0);
		if ("sat".equalsIgnoreCase(line)) {
			for (int i=1; i< yicesResults.size(); i++) {
				line = yicesResults.get(i);
				if ("sat".equalsIgnoreCase(line)) {
					// skip
				} else if (line.startsWith("cost: ")) {
					// skip
				} else {
					valuations.add(line);
				}
			}
		} else if ("unsat".equalsIgnoreCase(line)) {
			return null;
		} 
		else {
			// Anything other than sat or unsat on the first line ends the program.
			System.err.println("Malformed SMT input file: "+ yicesResults);
			System.exit(1);
		}
		return valuations;
	}
}
