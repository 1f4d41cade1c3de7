/*
 * Generates a C test-harness source that includes the program under test, feeds it recorded input
 * vectors one cycle at a time, and compares its global variables with recorded expected values
 * after every cycle. run resolves the paths, load parses the configured description and value
 * files into the fields, build concatenates the emitted C sections in a fixed order, and save
 * writes the result. The fields filled by load are shared by every builder, and orderedInputNames
 * is set only as a side effect of parsing the generated input file. The order in build matters
 * because C needs the structs, arrays and functions declared before the code that uses them.
 */
package crim.analyzer.test;

import crim.analyzer.StringToType;
import crim.analyzer.Type;
import crim.analyzer.cycle.ConditionClauseCycle;
import crim.analyzer.cycle.CycleFunction;
import crim.analyzer.cycle.GlobalVarCycle;
import crim.analyzer.cycle.InputCycle;
import crim.analyzer.execute.SymboExecutor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

// Test harness creation
public class TestHarnessCreator extends SymboExecutor {

	/**
	 * Model of every global variable (name, type string, const flag, array size, values), searched
	 * case-insensitively by getGlobalVar.
	 */
	private List<GlobalVarCycle> globalVarList;
	private List<CycleFunction> functionList;
	/**
	 * Declared inputs with their type string and array size; an array size of 1 means a scalar.
	 */
	private List<InputCycle> inputNameList;
	/**
	 * One C designated-initializer string per input cycle, such as "{.a = 1,.b = 2}", built by
	 * parseInputValue.
	 */
	private List<String> inputValueList;
	/**
	 * Input names in the order they appear in the first cycle; this order fixes the assignment
	 * order inside inputFeedFunction.
	 */
	private List<String> orderedInputNames;
	/**
	 * Absolute path of the C program to #include, built in run from the working directory and the
	 * Cfile property.
	 */
	private String cSourceToInclude = "";
	/**
	 * Output path, which is the included file's name with "_with_inputs.c" in place of its ".c"
	 * suffix.
	 */
	private String cSourceProduced = "";
	private String workdir = "";
	/**
	 * Number of iterations of the generated scheduler loop, baked into main as a literal.
	 */
	private int searchDepth;
	/**
	 * Kept as text and pasted straight into the generated C as the half-width of the float
	 * comparison window.
	 */
	private String epsilon = "0.000001";
	/**
	 * C type used wherever a variable or input has the float type.
	 */
	private String floatTypeInC = "float";
	/**
	 * Expected global-variable values, one inner list per cycle, each entry holding a single
	 * value.
	 */
	private List<List<GlobalVarCycle>> evolution;
	/**
	 * When false, build leaves out the global and input definitions and the allInputs array.
	 */
	private boolean generateVariableDefinition=true;

	/**
	 * args[0] is the configuration file name handed to the SymboExecutor constructor; with no
	 * argument the array access throws.
	 */
	public static void main(String[] args) throws IOException {
		TestHarnessCreator thc = new TestHarnessCreator(args[0]);
		thc.run();
	}

	/**
	 * Returns the first input whose name matches ignoring case, or null; buildFeedingInputFunction
	 * treats null as a scalar input.
	 */
	private InputCycle getInputData(String inputName) {
		for (InputCycle ic : inputNameList) {
			if (ic.getName().equalsIgnoreCase(inputName))
				return ic;
		}
		return null;
	}

	/**
	 * Runs the whole pipeline: resolve paths, load, build, save. It returns the canonical path of
	 * the written harness.
	 */
	public String run() throws IOException {
		// The working directory is the base for the Cfile property, so a relative Cfile resolves
		// against where the JVM was started.
		workdir = new File(".").getCanonicalPath();
		// The path is built with the platform's separator.
		cSourceToInclude = workdir + File.separator
				+ ConfigProperties.getProperty("Cfile", "NoFile");

		// Cuts at the last ".c", so "/w/prog.c" becomes "/w/prog_with_inputs.c". A name without
		// ".c" gives -1, and substring then throws.
		int cut = cSourceToInclude.lastIndexOf(".c");
		cSourceProduced = cSourceToInclude.substring(0, cut) + "_with_inputs.c";

		load();

		List<String> cFile = build();

		return save(cFile, cSourceProduced);
	}

	/**
	 * Writes each line followed by "\n" and echoes it to standard output. A write failure
	 * propagates as IOException.
	 */
	private String save(List<String> file, String fileName) throws IOException {
		System.out.println("Saving to " + fileName);
		// Create output file.
		File outputFile = new File(fileName);
		// A harness that could not be written is not handed on: the error goes to the caller.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile))) {
			// Write to output file
			for (String s : file) {
				writer.write(s + "\n");
				System.out.println(s);
			}
		}
		return outputFile.getCanonicalPath();
	}

	/**
	 * Index suffixes are stripped before matching, so "buf[3]" finds the model "buf". Matching
	 * ignores case and returns the first hit, or null.
	 */
	private GlobalVarCycle getGlobalVar(String name) {
		for (GlobalVarCycle gvc : globalVarList) {
			if (name.contains("[")) {
				String realName = name.substring(0, name.indexOf("["));
				if (gvc.getName().equalsIgnoreCase(realName))
					return gvc;
			} else if (gvc.getName().equalsIgnoreCase(name))
				return gvc;
		}
		return null;
	}

	/**
	 * globalVarList must be parsed before parseGlobalVarValue, because that method resolves each
	 * name through getGlobalVar. parseInputValue also fills orderedInputNames as a side effect.
	 */
	private void load() {
		globalVarList = parseGlobalVarFile(ConfigProperties.getProperty("GlobalVarFile", "noFile"));
		functionList = parseFunctionFile(ConfigProperties.getProperty("FunctionFile","NoFile"));
		inputNameList = parseInput(ConfigProperties.getProperty("InputVarFile", "NoFile"));
		inputValueList = parseInputValue(ConfigProperties.getProperty("GeneratedInputFile", "NoFile"));
		evolution = parseGlobalVarValue(ConfigProperties.getProperty("GeneratedGlobalVarFile", "NoFile"));
		// MaxCycle defaults to 0, which makes the generated loop run no cycles; a non-numeric
		// value throws NumberFormatException here.
		searchDepth = Integer.parseInt(ConfigProperties.getProperty("MaxCycle", "0"));
		generateVariableDefinition=Boolean.parseBoolean(ConfigProperties.getProperty("GenerateVariableAndInputDefinition", "true"));

		// Writes the valuations of the variables that change over the cycles to a CSV as a side
		// output; nothing in build reads its result.
		GlobalVariableAnalyzer gva = new GlobalVariableAnalyzer(evolution);
		List<List<GlobalVarCycle>> changing = gva.filterOutUnchangingVariables();
		gva.outputGlobalVarValuationIntoCSVFile(changing, "c:\\toto34.csv");
	}

	/**
	 * Uses the angle-bracket form with the full path built in run.
	 */
	private String includeProgram(String fileName) {
		return "#include <" + fileName + ">";
	}

	/**
	 * Emits the C driver. Inputs for cycle 0 are fed before the frequency-0 (initialisation)
	 * functions run once. Each cycle then feeds inputs, calls the due functions in functionList
	 * order, checks divergence and tests the target. It prints Failure, or the last cycle at which
	 * the target held.
	 */
	private List<String> buildScheduler() {
		List<String> lineList = new ArrayList<>();
		lineList.add("void scheduler(int searchDepth){");
		lineList.add("   // At which cycle was the target reached?");
		lineList.add("   int targetReachedAtCycle=-1;");
		lineList
				.add("   // Initialization functions rely on the presence of inputs");
		lineList.add("   inputFeedFunction(0);");
		lineList
				.add("   // Initialization functions called once");
		for (CycleFunction cf : functionList) {
			if (cf.getFrequency() == 0)
				lineList.add("   " + cf.getName() + "();");
		}
		lineList
				.add("   // End of initialization functions");
		lineList.add("   // Bounded execution");
		lineList.add("   for(int i=0;i<searchDepth;i++){");
		lineList.add("   // Feed computed inputs");
		lineList
				.add("   // Cycle 0 is a special case: inputs were already fed before Init() functions were called");
		lineList.add("      if (i!=0) inputFeedFunction(i);");
		lineList
				.add("   // Call the functions schedulable at this cycle");
		// A function of frequency f runs when i % f is 0, so f = 3 runs at cycles 0, 3, 6 and so
		// on. Negative frequencies are never emitted.
		for (CycleFunction cf : functionList) {
			if (cf.getFrequency() > 0) {
				lineList.add("      if ((i % " + cf.getFrequency() + ")==0){");
				lineList.add("         " + cf.getName() + "();");
				lineList.add("      }");
			}
		}
		lineList.add("      // Test for divergence");
		lineList.add("      divergenceAnalyzer(i);");
		lineList.add("      // Verify target");
		// The target clauses are read from ConditionClauseFile on each call and joined with &&.
		// The clauses x = 5 and y > 2 give "if ((x==5)&&(y>2)){".
		List<ConditionClauseCycle> target = parseCondition(ConfigProperties
				.getProperty("ConditionClauseFile", "NoFile"));
		StringBuffer cond = new StringBuffer();
		cond.append("      if (");
		boolean first = true;
		for (ConditionClauseCycle ccc : target) {
			if (first)
				first = false;
			else
				cond.append("&&");
			String operator = ccc.getOperator();

			// C uses == for comparison; every other operator is copied as written.
			if (operator.equals("="))
				operator = "==";
			cond.append("(" + ccc.getVariableName() + operator + ccc.getValue()
					+ ")");
		}
		lineList.add(cond + "){");
		lineList.add("      // Results validated !");
		lineList
				.add("         printf(\"%s %d\\n\",\"Target reached at cycle\",i);");
		// The variable is overwritten at every matching cycle, so the final message reports the
		// last such cycle, not the first.
		lineList.add("         targetReachedAtCycle=i;");
		lineList.add("      }");
		lineList.add("   }");
		lineList.add("   if (targetReachedAtCycle==-1){");
		lineList.add("   	printf(\"%s\\n\",\"Failure\");");
		lineList.add("   }");
		lineList.add("   else{");
		lineList
				.add("   	printf(\"%s%d\\n\",\"Success! Target was last reached at cycle \",targetReachedAtCycle);");
		lineList.add("   }");

		lineList.add("}");
		return lineList;
	}

	/**
	 * Emits inputFeedFunction, which copies allInputs[nbCycle] into the program's input globals.
	 * An input of size 4 named v gives "for(int k=0;k<4;k++) v[k]=allInputs[nbCycle].v[k];".
	 */
	private List<String> buildFeedingInputFunction() {
		List<String> lineList = new ArrayList<>();
		lineList.add("void inputFeedFunction(int nbCycle){");
		for (String input : orderedInputNames) {
			// An array input is copied element by element, since C does not assign arrays.
			InputCycle ic = getInputData(input);
			if (ic != null && ic.getArraySize() != 1)
				lineList.add("   for(int k=0;k<" + ic.getArraySize() + ";k++) " + input + "[k]=allInputs[nbCycle]." + input + "[k];");
			else
				lineList.add("   " + input + "=allInputs[nbCycle]." + input + ";");
		}
		lineList.add("}");
		return lineList;
	}

	/**
	 * The file is a series of blocks. Each block begins with a line starting "##" and is followed
	 * by "name=value" lines, and each block becomes one initializer string. An assignment line
	 * before the first "##" finds declarationLine null, so the file must open with a "##" line.
	 */
	private List<String> parseInputValue(String fileName) {
		List<String> lineList = new ArrayList<String>();
		orderedInputNames = new ArrayList<>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(
					fileName)))) {
			lineList = new ArrayList<String>();
			StringBuffer declarationLine = null;
			String line;
			int cycle = 0;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("##")) {
					if (declarationLine != null) {
						// Closing "}\n" is added only to blocks followed by another "##".
						// buildInputDataStructure relies on this newline to put each cycle comment
						// on its own line.
						lineList.add(declarationLine.toString() + "}\n");
						cycle++;
					}
					declarationLine = new StringBuffer();
					declarationLine.append("{");
				} else if (line.contains("=")) {
					// A length of 1 means only "{" is present, so no comma is needed before the
					// first member.
					if (declarationLine.length() != 1)
						declarationLine.append(",");
					// The split is at the last '=', so "a=b=3" yields the name "a=b" and the value
					// "3". The value text is copied unchanged into the C initializer.
					int lastEqual = line.lastIndexOf("=");
					String varName = line.substring(0, lastEqual);
					String value = line.substring(lastEqual + 1);
					declarationLine.append("." + varName + " = " + value);
					// Only the first block records names, so every later block is assumed to carry
					// the same inputs.
					if (cycle == 0)
						orderedInputNames.add(varName);
				}
			}
			// The last cycle has no "##" after it, so it is closed here. An empty file leaves
			// declarationLine null and this line throws.
			lineList.add(declarationLine.toString() + "}");
		} catch (IOException e) {
			// Without its file, no harness is built.
			throw new UncheckedIOException(e);
		}
		return lineList;
	}

	/**
	 * Reads the same "##"-block format into one list per cycle. Each assignment becomes a new
	 * GlobalVarCycle that takes its type and const flag from the model and holds one value. Names
	 * not found in the model are reported and skipped.
	 */
	private List<List<GlobalVarCycle>> parseGlobalVarValue(String fileName) {
		List<List<GlobalVarCycle>> valuations = new ArrayList<List<GlobalVarCycle>>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(
					fileName)))) {
			List<GlobalVarCycle> currentCycle = new ArrayList<>();
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("##")) {
					// A block with no recognised assignments is not added, so later blocks move up
					// one index. The last block is added below even if it is empty.
					if (currentCycle.size() != 0)
						valuations.add(currentCycle);
					currentCycle = new ArrayList<>();
				} else if (line.contains("=")) {
					int lastEqual = line.lastIndexOf("=");
					String varName = line.substring(0, lastEqual);
					String value = line.substring(lastEqual + 1);
					// An indexed name such as "buf[3]" resolves to the model "buf" but is stored
					// with its index, which later yields the designator ".buf[3]=v".
					GlobalVarCycle model = getGlobalVar(varName);
					if (model == null) {
						System.err.println("Variable " + varName
								+ " not found in TestHarnessCreator.parseGlobalVar()");
						continue;
					}
					List<String> values = new ArrayList<String>();
					values.add(value);
					GlobalVarCycle gvc = new GlobalVarCycle(
							varName,
							model.getType(),
							model.isConst(), values);
					currentCycle.add(gvc);
				}
			}
			valuations.add(currentCycle);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return valuations;
	}

	public TestHarnessCreator(String configFileName) {
		super(configFileName);
	}

	/**
	 * A const gives a #define with its first value, for example "#define N 10". INT and BOOL give
	 * a C int, FLOAT gives floatTypeInC, and any other type ends the process. Non-const scalars
	 * are declared without an initializer.
	 */
	private String declareVar(GlobalVarCycle gvc) {
		Type type = StringToType.getType(gvc.getType());
		String name = gvc.getName();
		String declaration = "";
		if (gvc.isConst())
			declaration = "#define " + name + " " + gvc.getValues().get(0);
		else {

			if (type == Type.INT) {
				declaration = "int " + name;
			} else if (type == Type.FLOAT) {
				declaration = floatTypeInC + " " + name;
			} else if (type == Type.BOOL) {
				declaration = "int " + name;
			} else {
				System.err
						.println("Unknown type in TestHarnessCreator.declareVar(): "
								+ type + " for variable " + name);
				System.exit(1);
				return "";
			}
			declaration += ";";
		}
		return declaration;
	}

	/**
	 * Same mapping as for globals, without the const case; inputs are declared uninitialised and
	 * get their values from inputFeedFunction.
	 */
	private String declareVar(InputCycle input) {
		Type type = StringToType.getType(input.getType());
		String name = input.getName();
		String declaration = "";
		if (type == Type.INT) {
			declaration = "int " + name + ";";
		} else if (type == Type.FLOAT) {
			declaration = floatTypeInC + " " + name + ";";
		} else if (type == Type.BOOL) {
			declaration = "int " + name + ";";
		} else {
			System.err
					.println("Unknown type in TestHarnessCreator.declareVar(): "
							+ type + " for variable " + name);
			System.exit(1);
			return "";
		}
		return declaration;
	}

	/**
	 * Used for array inputs, which need storage but no initial values because inputFeedFunction
	 * fills them element by element.
	 */
	private String declareArray(Type type, String name, int size) {
		if (type == Type.INT) {
			return "int " + name + "[" + size + "];";
		} else if (type == Type.FLOAT) {
			return floatTypeInC + " " + name + "[" + size + "];";
		} else if (type == Type.BOOL) {
			return "int " + name + "[" + size + "];";
		} else {
			System.err
					.println("Unknown type in TestHarnessCreator.declareArray(): "
							+ type + " for array " + name);
			System.exit(1);
			return "";
		}
	}

	/**
	 * Initialises the array from the first getArraySize() model values, so size 3 with values 1,
	 * 2, 3 gives "int a[3]={1,2,3};". Fewer stored values than the size makes get throw.
	 */
	private String declareArray(GlobalVarCycle gvc) {
		Type type = StringToType.getType(gvc.getType());
		String name = gvc.getName();
		String declaration = "";
		if (type == Type.INT) {
			declaration = "int " + name + "[" + gvc.getArraySize() + "]={";
		} else if (type == Type.FLOAT) {
			declaration = floatTypeInC + " " + name + "["
					+ gvc.getArraySize() + "]={";
		} else if (type == Type.BOOL) {
			declaration = "int " + name + "[" + gvc.getArraySize() + "]={";
		} else {
			System.err
					.println("Unknown type in TestHarnessCreator.declareArray(GlobalVarCycle): "
							+ type + " for array " + name);
			System.exit(1);
		}
		for (int i = 0; i < gvc.getArraySize(); i++) {
			if (i != 0)
				declaration += ",";
			declaration += gvc.getValues().get(i);
		}
		declaration += "};";
		return declaration;
	}

	/**
	 * The structs come first because the allInputs and allGlobalVariables arrays are defined from
	 * them. The program is included before approximatelyEqual, divergenceAnalyzer, scheduler and
	 * main, so the scheduler can call the program's functions by name.
	 */
	private ArrayList<String> build() {
		ArrayList<String> cFile = new ArrayList<String>();
		cFile.add("#include <stdio.h>");
		cFile.addAll(declareInputDataStructure());
		cFile.addAll(declareGlobalVarDataStructure());
		if (generateVariableDefinition)
			cFile.addAll(buildInitSection());
		cFile.addAll(buildExpectedGlobalVarDataStructure());
		cFile.addAll(buildFeedingInputFunction());
		cFile.addAll(buildDisplayAllFloatAtCycleFunction());
		cFile.add(includeProgram(cSourceToInclude));
		cFile.addAll(buildFloatEqualityComparator());
		cFile.addAll(buildDivergenceAnalyzer());
		cFile.addAll(buildScheduler());
		cFile.addAll(buildMain(searchDepth));
		return cFile;
	}
	
	// Relative comparison with epsilon
	private List<String> buildFloatEqualityComparator_OLD()
	{
		List<String>  lines=new ArrayList<String>();
		lines.add("int approximatelyEqual(" + floatTypeInC + " a, "+floatTypeInC+" b){");
		lines.add("   int absA,absB;");
		lines.add("   if (a<0) absA=-a;");
		lines.add("   if (b<0) absB=-b;");
		lines.add("   "+floatTypeInC+" diff=a-b;");
		lines.add("   if (diff<0) diff=-diff;");
		lines.add("   if (a==b) return 1;");
		lines.add("   if ((a==0)||(b==0)||(diff<="+epsilon+")) return (diff<="+epsilon+");");
		lines.add("   return (diff/(absA+absB))<="+epsilon+";");
		lines.add("}");
		return lines;
	}

	// Epsilon used
	private List<String> buildFloatEqualityComparator_OTHER()
	{
		List<String>  lines=new ArrayList<String>();
		lines.add("int approximatelyEqual(" + floatTypeInC + " a, "+floatTypeInC+" b){");
			lines.add("   "+floatTypeInC+" diff=a-b;");
		lines.add("   if (diff<0) diff=-diff;");
		lines.add("   return (diff<="+epsilon+");");
		lines.add("}");
		return lines;
	}
	
	// Exact comparison
	private List<String> buildFloatEqualityComparator()
	{
		// Epsilon is unused
		List<String>  lines=new ArrayList<String>();
		// Returns 1 only when neither value is below the other, which for ordinary numbers means
		// exact equality. A NaN makes both tests false, so the result is 1.
		lines.add("int approximatelyEqual(" + floatTypeInC + " a, "+floatTypeInC+" b){");
			lines.add("   if (a<b) return 0;");
		lines.add("   if (b<a) return 0;");
		lines.add("   return 1;");
		lines.add("}");
		return lines;
	}

	/**
	 * Prints expected and observed values with %f for every non-const variable whose type string
	 * is not "int", so bool and float both print. Array variables print element by element.
	 */
	private List<String> buildDisplayAllFloatAtCycleFunction() {
		List<String> lines = new ArrayList<>();
		lines.add("void displayAllFloatAtCycle(int nbCycle){");
		for (int i = 0; i < globalVarList.size(); i++) {
			if (!globalVarList.get(i).isConst()){
				if (globalVarList.get(i).getArraySize() != 1) {
					for (int j = 0; j < globalVarList.get(i).getArraySize(); j++) {
						if (!globalVarList.get(i).getType().equalsIgnoreCase("int"))
							lines.add("      printf(\"%s%f%s%f\\n\",\""
									+ globalVarList.get(i).getName()
									+ " Expected:\",allGlobalVariables[nbCycle]."
									+ globalVarList.get(i).getName() + "[" + j
									+ "]" + ",\" Observed:\","
									+ globalVarList.get(i).getName() + "[" + j
									+ "]);");
					}
				} else {
					if (!globalVarList.get(i).getType().equalsIgnoreCase("int"))
						lines.add("      printf(\"%s%f%s%f\\n\",\""
								+ globalVarList.get(i).getName()
								+ " Expected:\",allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName()
								+ ",\" Observed:\"," + globalVarList.get(i).getName()
								+ ");");
				}
			}
		}
		lines.add("}");
		return lines;
	}

	/**
	 * Emits divergenceAnalyzer in two passes. The first sets a flag when any non-const variable
	 * typed "int" differs from its expected value; names containing "_sfEvent_XXX_" are excluded.
	 * Only when the flag is set does the second pass report each non-const variable that differs,
	 * floats included. So a cycle where only a float differs prints nothing.
	 */
	private List<String> buildDivergenceAnalyzer() {
		List<String> lines = new ArrayList<>();
		lines.add("void divergenceAnalyzer(int nbCycle){");
		lines.add("   int integerDivergenceDetected=0;");
		for (int i = 0; i < globalVarList.size(); i++) {
			if (!globalVarList.get(i).isConst() && !globalVarList.get(i).getName().contains("_sfEvent_XXX_")) {
				if (globalVarList.get(i).getArraySize() != 1) {
					for (int j = 0; j < globalVarList.get(i).getArraySize(); j++) {
						if (globalVarList.get(i).getType().equalsIgnoreCase("int")) {
							lines.add("   if (" + globalVarList.get(i).getName()
									+ "[" + j + "]!=allGlobalVariables[nbCycle]."
									+ globalVarList.get(i).getName() + "[" + j + "]){");
							lines.add("      integerDivergenceDetected=1;");
							lines.add("   }");
						}
					}
				} else {
					if (globalVarList.get(i).getType().equalsIgnoreCase("int")) {
						lines.add("   if (" + globalVarList.get(i).getName()
								+ "!=allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "){");
						lines.add("      integerDivergenceDetected=1;");
						lines.add("   }");
					}
				}
			}
		}
		lines.add("   if(integerDivergenceDetected==1){");
		for (int i = 0; i < globalVarList.size(); i++) {
			if (!globalVarList.get(i).isConst()){
				if (globalVarList.get(i).getArraySize() != 1) {
					for (int j = 0; j < globalVarList.get(i).getArraySize(); j++) {
						// int and bool (a C int) compare and print as int, float in its window.
						if (!globalVarList.get(i).getType().equalsIgnoreCase("float"))
						{
							lines.add("      if (" + globalVarList.get(i).getName()
									+ "[" + j + "]!=allGlobalVariables[nbCycle]."
									+ globalVarList.get(i).getName() + "[" + j + "]){");
							lines.add("         printf(\"%s%d\",\"Divergence detected for "
											+ globalVarList.get(i).getName()
											+ "[" + j + "] at cycle \",nbCycle);");
							lines.add("         printf(\"%s%d%s%d\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
													+ globalVarList.get(i).getName()
													+ "[" + j + "]"
													+ ",\" Observed:\","
													+ globalVarList.get(i).getName()
													+ "[" + j + "]);");
						}
						else
						{
						// Lower bound of epsilon window
						lines.add("      if ((" + globalVarList.get(i).getName()
								+ "[" + j
								+ "]<=(allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "[" + j
								+ "]-"+epsilon+"))");
						// Upper bound of epsilon window
						lines.add("         ||(" + globalVarList.get(i).getName()
								+ "[" + j
								+ "]>=(allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "[" + j
								+ "]+"+epsilon+"))){");
						// For array float elements, the emitted code opens the epsilon-window if
						// before the approximatelyEqual test. A difference is printed only when
						// the value lies at or below the lower bound or at or above the upper
						// bound, and is also unequal. The window if is closed after the prints.
						lines.add("      if (!approximatelyEqual(" + globalVarList.get(i).getName()
								+ "[" + j + "],allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "[" + j + "]"
								+ ")){");
						lines.add("            printf(\"%s%d\",\"Divergence detected for "
										+ globalVarList.get(i).getName()
										+ "[" + j + "] at cycle \",nbCycle);");
						lines.add("            printf(\"%s%4.15f%s%4.15f\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
												+ globalVarList.get(i).getName()
												+ "[" + j + "]"
												+ ",\" Observed:\","
												+ globalVarList.get(i).getName()
												+ "[" + j + "]);");
						lines.add("      }");
						}
						// Closes the != test for non-float elements, or the epsilon-window test
						// for float elements.
						lines.add("      }");
					}
				} else {
					// Every non-float type, bool included, is compared with != and printed with
					// %d.
					if (!globalVarList.get(i).getType().equalsIgnoreCase("float")){
						lines.add("      if (" + globalVarList.get(i).getName()
								+ "!=allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "){");
						lines.add("         printf(\"%s%d\",\"Divergence detected for "
										+ globalVarList.get(i).getName()
										+ " at cycle \",nbCycle);");
						lines.add("         printf(\"%s%d%s%d\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
												+ globalVarList.get(i).getName()
												+ ",\" Observed:\","
												+ globalVarList.get(i).getName()
												+ ");");
					}
					else 
					{
					// ! binds tighter than ==, so this test holds exactly when approximatelyEqual
					// returns 0.
					lines.add("      if (!approximatelyEqual(" + globalVarList.get(i).getName()
							+ ",allGlobalVariables[nbCycle]."
							+ globalVarList.get(i).getName()
							+ ")==1){");
					lines.add("            printf(\"%s%d\",\"Divergence detected for "
									+ globalVarList.get(i).getName()
									+ " at cycle \",nbCycle);");
					lines.add("            printf(\"%s%4.15f%s%4.15f\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
											+ globalVarList.get(i).getName()
											+ ",\" Observed:\","
											+ globalVarList.get(i).getName()
											+ ");");					
					}
					// Closes the scalar if opened in either branch above.
					lines.add("      }");
				}
			}
		}
		// Closes the if that runs the reporting pass only when an integer divergence was found.
		lines.add("   }");
		lines.add("}");
		return lines;
	}
	
	private List<String> buildDivergenceAnalyzer_OLD1(){
		List<String> lines = new ArrayList<>();
		lines.add("void divergenceAnalyzer(int nbCycle){");
		lines.add("   int divergenceDetected=0;");
		for (int i = 0; i < globalVarList.size(); i++) {
			if (!globalVarList.get(i).isConst()) {
				if (globalVarList.get(i).getArraySize() != 1) {
					for (int j = 0; j < globalVarList.get(i).getArraySize(); j++) {
						if (globalVarList.get(i).getType().equalsIgnoreCase("int")){
							lines.add("   if (" + globalVarList.get(i).getName()
									+ "[" + j + "]!=allGlobalVariables[nbCycle]."
									+ globalVarList.get(i).getName() + "[" + j + "]){");
							lines.add("      printf(\"%s%d\",\"Divergence detected for "
									+ globalVarList.get(i).getName()
									+ "[" + j + "] at cycle \",nbCycle);");
							lines.add("      printf(\"%s%d%s%d\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
											+ globalVarList.get(i).getName()
											+ "[" + j + "]"
											+ ",\" Observed:\","
											+ globalVarList.get(i).getName()
											+ "[" + j + "]);");
							lines.add("      divergenceDetected=1;");
						
						}
						else
						{
						
						lines.add("   if (" + globalVarList.get(i).getName()
								+ "["
								+ j
								+ "]<=(allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "[" + j 
								+ "]-"+epsilon+")){");
						
						lines.add("      if (" + globalVarList.get(i).getName()
								+ "["
								+ j
								+ "]>=(allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "[" + j 
								+ "]+"+epsilon+")){");

						
						lines.add("   if (!approximatelyEqual(" + globalVarList.get(i).getName()
								+ "[" + j + "],allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "[" + j + "]"
								+ ")){");

						
						lines.add("         printf(\"%s%d\",\"Divergence detected for "
								+ globalVarList.get(i).getName()
								+ "[" + j + "] at cycle \",nbCycle);");
						lines.add("         printf(\"%s%4.15f%s%4.15f\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
										+ globalVarList.get(i).getName()
										+ "[" + j + "]"
										+ ",\" Observed:\","
										+ globalVarList.get(i).getName()
										+ "[" + j + "]);");
						lines.add("         divergenceDetected=1;");
						}
						lines.add("   }");
					}
				} else {
					if (globalVarList.get(i).getType().equalsIgnoreCase("int")){
						lines.add("   if (" + globalVarList.get(i).getName()
								+ "!=allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "){");
						lines.add("      printf(\"%s%d\",\"Divergence detected for "
								+ globalVarList.get(i).getName()
								+ " at cycle \",nbCycle);");
						lines.add("      printf(\"%s%d%s%d\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
										+ globalVarList.get(i).getName()
										+ ",\" Observed:\","
										+ globalVarList.get(i).getName()
										+ ");");
						lines.add("      divergenceDetected=1;");
					}
					else
					{
					lines.add("   if (!approximatelyEqual(" + globalVarList.get(i).getName()
							+ ",allGlobalVariables[nbCycle]."
							+ globalVarList.get(i).getName()
							+ ")==1){");
					lines.add("         printf(\"%s%d\",\"Divergence detected for "
							+ globalVarList.get(i).getName()
							+ " at cycle \",nbCycle);");
					lines.add("         printf(\"%s%4.15f%s%4.15f\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
									+ globalVarList.get(i).getName()
									+ ",\" Observed:\","
									+ globalVarList.get(i).getName()
									+ ");");
					lines.add("         divergenceDetected=1;");}
				}

				lines.add("   }");
			}
		}
		lines.add("}");
		return lines;
	}
	
	private List<String> buildDivergenceAnalyzer_OLD() {
		List<String> lines = new ArrayList<>();
		lines.add("void divergenceAnalyzer(int nbCycle){");
		lines.add("   int divergenceDetected=0;");
		for (int i = 0; i < globalVarList.size(); i++) {
			if (!globalVarList.get(i).isConst()) {
				if (globalVarList.get(i).getArraySize() != 1) {
					for (int j = 0; j < globalVarList.get(i).getArraySize(); j++) {
						if (globalVarList.get(i).getType().equalsIgnoreCase("int"))
						{
							lines.add("   if (" + globalVarList.get(i).getName()
									+ "[" + j + "]!=allGlobalVariables[nbCycle]."
									+ globalVarList.get(i).getName() + "[" + j + "]){");
							lines.add("      printf(\"%s%d\",\"Divergence detected for "
									+ globalVarList.get(i).getName()
									+ "[" + j + "] at cycle \",nbCycle);");
							lines.add("      printf(\"%s%d%s%d\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
											+ globalVarList.get(i).getName()
											+ "[" + j + "]"
											+ ",\" Observed:\","
											+ globalVarList.get(i).getName()
											+ "[" + j + "]);");
							lines.add("      divergenceDetected=1;");
						}
						else
						{
						lines.add("   if ((" + globalVarList.get(i).getName()
								+ "[" 
								+ j
								+ "]<=(allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "[" + j 
								+ "]-"+epsilon+"))||");
						lines.add("      (" + globalVarList.get(i).getName()
								+ "["+ j
								+ "]>=(allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "[" + j 
								+ "]+" + epsilon + "))){");
						lines.add("         printf(\"%s%d\",\"Divergence detected for "
								+ globalVarList.get(i).getName()
								+ "[" + j + "] at cycle \",nbCycle);");
						lines.add("         printf(\"%s%f%s%f\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
										+ globalVarList.get(i).getName()
										+ "[" + j + "]"
										+ ",\" Observed:\","
										+ globalVarList.get(i).getName()
										+ "[" + j + "]);");
						lines.add("         divergenceDetected=1;");
						}
						lines.add("   }");
					}
				} else {
					if (globalVarList.get(i).getType().equalsIgnoreCase("int"))
					{
						lines.add("   if (" + globalVarList.get(i).getName()
								+ "!=allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName() + "){");
						lines.add("      printf(\"%s%d\",\"Divergence detected for "
								+ globalVarList.get(i).getName()
								+ " at cycle \",nbCycle);");
						lines.add("      printf(\"%s%d%s%d\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
										+ globalVarList.get(i).getName()
										+ ",\" Observed:\","
										+ globalVarList.get(i).getName()
										+ ");");
						lines.add("      divergenceDetected=1;");
					}
					else
					{
						lines.add("   if ((" + globalVarList.get(i).getName()
								+ "<=(allGlobalVariables[nbCycle]."
								+ globalVarList.get(i).getName()
								+ "-"+epsilon+"))||");
					lines.add("      (" + globalVarList.get(i).getName()
							+ ">=(allGlobalVariables[nbCycle]."
							+ globalVarList.get(i).getName()
							+ "+"+epsilon+"))){");
					lines.add("         printf(\"%s%d\",\"Divergence detected for "
							+ globalVarList.get(i).getName()
							+ " at cycle \",nbCycle);");
					lines.add("         printf(\"%s%f%s%f\\n\",\" Expected:\",allGlobalVariables[nbCycle]."
									+ globalVarList.get(i).getName()
									+ ",\" Observed:\","
									+ globalVarList.get(i).getName()
									+ ");");
					lines.add("         divergenceDetected=1;");
					}
				}

				lines.add("   }");
			}
		}
		lines.add("   if(divergenceDetected==1){");
		lines.add("      displayAllFloatAtCycle(nbCycle);");
		lines.add("   }");
		lines.add("}");
		return lines;
	}

	/**
	 * Emits the struct used for one cycle of input. Float inputs use floatTypeInC, and other type
	 * strings are copied into C as written.
	 */
	private List<String> declareInputDataStructure() {
		List<String> dataStructure = new ArrayList<>();
		dataStructure.add("// Inputs valuation for a given cycle");
		dataStructure.add("struct SeerC_Input_Data");
		dataStructure.add("{");
		for (InputCycle input : inputNameList) {
			if (input.getArraySize() == 1) {
				if ("float".equalsIgnoreCase(input.getType()))
					dataStructure.add(floatTypeInC + " " + input.getName() + ";");
				else
					dataStructure.add(input.getType() + " " + input.getName()
							+ ";");
			} else {
				if ("float".equalsIgnoreCase(input.getType()))
					dataStructure.add(floatTypeInC + " " + input.getName() + "["
							+ input.getArraySize() + "];");
				else
					dataStructure.add(input.getType() + " " + input.getName()
							+ "[" + input.getArraySize() + "];");
			}
		}
		dataStructure.add("};");
		return dataStructure;
	}

	/**
	 * Const globals are left out because declareVar turns them into #define macros, which have no
	 * per-cycle storage to compare.
	 */
	private List<String> declareGlobalVarDataStructure() {
		List<String> dataStructure = new ArrayList<>();
		dataStructure.add("// Globar var valuation for a given cycle");
		dataStructure.add("struct SeerC_GlobalVar_Data");
		dataStructure.add("{");
		for (GlobalVarCycle input : globalVarList) {
			if (!input.isConst()){

			if (input.getArraySize() == 1) {
				if ("float".equalsIgnoreCase(input.getType()))
					dataStructure.add(floatTypeInC + " " + input.getName()+ ";");
				else
					dataStructure.add(input.getType() + " " + input.getName()+ ";");
			} else {
				if ("float".equalsIgnoreCase(input.getType()))
					dataStructure.add(floatTypeInC + " " + input.getName()+ "["+ input.getArraySize() + "];");
				else
					dataStructure.add(input.getType() + " " + input.getName()+ "[" + input.getArraySize() + "];");
			}
			}
		}
		dataStructure.add("};");
		return dataStructure;
	}
	
	/**
	 * Wraps the per-cycle initializers into allInputs. For two cycles the result is
	 * "allInputs[2]={\n// Cycle number 0\n{.a = 1}\n// Cycle number 1\n,{.a = 2}};".
	 */
	private List<String> buildInputDataStructure() {
		List<String> dataStructure = new ArrayList<>();
		int nbCycles = inputValueList.size();
		StringBuffer declaration = new StringBuffer();
		declaration.append("struct SeerC_Input_Data allInputs[" + nbCycles
				+ "]={\n");

		boolean first = true;
		int cycle = 0;
		for (String inputVector : inputValueList) {
			declaration.append("// Cycle number " + cycle + "\n");
			cycle++;
			if (first)
				first = false;
			else
				declaration.append(",");
			declaration.append(inputVector);
		}
		declaration.append("};");
		dataStructure.add(declaration.toString());
		return dataStructure;
	}

	/**
	 * The array length is the number of input cycles, not the number of evolution blocks. In C,
	 * cycles without an expected block are zero-initialised.
	 */
	private List<String> buildExpectedGlobalVarDataStructure() {
		List<String> expectedGlobVar = new ArrayList<>();
		int nbCycles = inputValueList.size();

		StringBuffer declaration = new StringBuffer();
		declaration.append("struct SeerC_GlobalVar_Data allGlobalVariables[" + nbCycles
				+ "]={\n");

		boolean firstCycle = true;
		int cycle = 0;
		for (List<GlobalVarCycle> currentCycle : evolution) {
			boolean firstElementInACycle = true;
			if (firstCycle) {
				declaration.append("{");
				firstCycle = false;
			} else {
				declaration.append(",{");
			}
			// The comment goes after "{" and ends with a newline, so one block reads "{// Cycle
			// number 0\n.x=1,.y=2}\n".
			declaration.append("// Cycle number " + cycle + "\n");
			cycle++;
			for (GlobalVarCycle gvc : currentCycle) {
				String line = "." + gvc.getName() + "="
						+ gvc.getValues().get(0);
				if (firstElementInACycle) {
					declaration.append(line);
					firstElementInACycle = false;
				}
				else
					declaration.append("," + line);
			}
			declaration.append("}\n");

		}
		declaration.append("};");
		expectedGlobVar.add(declaration.toString());
		return expectedGlobVar;
	}
	
	/**
	 * Emits storage for the globals (consts as macros, arrays with model values), then storage for
	 * the inputs, then the allInputs table. The table must come before inputFeedFunction, which
	 * reads it.
	 */
	private ArrayList<String> buildInitSection() {
		ArrayList<String> initSection = new ArrayList<>();
		initSection.add("// Global variables section");
		for (GlobalVarCycle gvc : globalVarList) {
			if (gvc.getArraySize() == 1)
				initSection.add(declareVar(gvc));
			else {
				initSection.add(declareArray(gvc));
			}
		}
		initSection.add("// Inputs section");
		for (InputCycle input : inputNameList) {
			if (input.getArraySize() == 1)
				initSection.add(declareVar(input));
			else {
				initSection.add(declareArray(StringToType.getType(input
						.getType()), input.getName(), input.getArraySize()));
			}
		}
		List<String> inputsValues = buildInputDataStructure();
		for (String s : inputsValues)
			initSection.add(s);
		return initSection;
	}

	/**
	 * The depth is emitted as a literal, so MaxCycle 50 gives "scheduler(50);".
	 */
	private ArrayList<String> buildMain(int searchDepth) {
		ArrayList<String> main = new ArrayList<>();
		main.add("int main(){");
		main.add("   scheduler(" + searchDepth + ");");
		main.add("}");
		return main;
	}

}
