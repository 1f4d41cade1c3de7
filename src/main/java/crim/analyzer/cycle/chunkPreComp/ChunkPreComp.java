/*
 * Pre-computes per-function summaries by symbolic execution and writes them, inside a CProgram, to
 * a serialized file. execute reads the function and input-variable lists from the configuration,
 * runs the C file through gcc's preprocessor, and parses it together with an optional swap file.
 * It then loads globals and inputs into one template interpreter and runs every function from a
 * deep clone of it: leaf functions first, then non-leaf ones. cProgram exists only after
 * symbolicExecutionFunction, so serializProgram must come after it.
 */
package crim.analyzer.cycle.chunkPreComp;

import crim.analyzer.CProgram;
import crim.analyzer.CycleArray;
import crim.analyzer.ExpressionValue;
import crim.analyzer.Function;
import crim.analyzer.FunctionRepresentant;
import crim.analyzer.StringToType;
import crim.analyzer.SymbolicVariable;
import crim.analyzer.SymbolicVariableType;
import crim.analyzer.TreeNode;
import crim.analyzer.cycle.CycleFunction;
import crim.analyzer.cycle.GlobalVarCycle;
import crim.analyzer.cycle.InputCycle;
import crim.analyzer.cycle.Summary;
import crim.analyzer.dispatch.Dispatch;
import crim.analyzer.dispatch.MultiThreadDispatcher;
import crim.analyzer.execute.SymboExecutor;
import crim.analyzer.symbolic.CycleSymbolicInterpreter;
import crim.analyzer.symbolic.SymbolicInterpreter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 
 * Pre-computes all function chunks using symbolic interpretation 
 * and saves them in serialized form into a file.
 * 
 */
public class ChunkPreComp extends SymboExecutor {

	/**
	 * Set at the start of execute, after super.execute; serializProgram subtracts it to report the
	 * elapsed time.
	 */
	long startedAt;
	/**
	 * Default thread count, replaced by the "nbThreads" setting in execute and handed to each
	 * MultiThreadDispatcher.
	 */
	int numberOfThreads = 8;

	protected List<CycleFunction> functionList;
	protected List<InputCycle> inputVarList;
	protected Map<String, Function> functionMap;

	/**
	 * Created in symbolicExecutionFunction, so it stays null until execute has reached that step.
	 */
	CProgram cProgram;

	/**
	 * args[0] is the configuration file path; running with no arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) {
		ChunkPreComp cpc = new ChunkPreComp(args[0]);
		cpc.execute();
	}

	public ChunkPreComp(String configFile) {
		super(configFile);
	}

	@Override
	public void execute() {
		super.execute();
		startedAt = System.currentTimeMillis();
		functionList = parseFunctionFile(ConfigProperties.getProperty("FunctionFile", "NoFile"));
		inputVarList = parseInput(ConfigProperties.getProperty("InputVarFile", "NoFile"));
		// Get source file(s)		
		String cFile = ConfigProperties.getProperty("Cfile", "NoFile");
		// compareTo returning 0 means the property is missing; the process then exits with status
		// 0.
		if (cFile.compareTo("NoFile") == 0) {
			System.err.println("No C file file given as input");
			System.exit(0);
		}
		boolean useSwap = false;
		String swapFile = ConfigProperties.getProperty("SwapFunctionfile", "NoFile");
		if (!swapFile.equals("NoFile")) {
			useSwap = true;
		}
		// PREPROCESS the C file using GCC
		String preprocessedFile = this.preprocess(cFile);
		// Parse swap file if any
		Map<String, Function> swapFunctionMap = new HashMap<String, Function>();
		// Swap functions are parsed first so their names can be passed to the main parse; putAll
		// afterwards makes a swap function replace a same-named one from the C file.
		if (useSwap) {
			String swapFileStr = getSwapFile(swapFile);
			swapFunctionMap = parseCFile(swapFileStr, null);
		}
		// PARSE the C file
		functionMap = parseCFile(preprocessedFile, new HashSet<String>(swapFunctionMap.keySet()));
		// Merge function map and swap function map
		functionMap.putAll(swapFunctionMap);

		// A value that is not an integer throws NumberFormatException here.
		numberOfThreads = Integer.parseInt(ConfigProperties.getProperty("nbThreads", "8"));

		// This list belongs to the template interpreter only; symbolicExecutionFunction collects
		// results in its own list.
		Deque<CycleSymbolicInterpreterPrecompAggressive> executionList = new ConcurrentLinkedDeque<CycleSymbolicInterpreterPrecompAggressive>();
		CycleSymbolicInterpreter csi = new CycleSymbolicInterpreterPrecompAggressive(executionList);
		// Globals and inputs are defined once on the template, so every deepClone taken later
		// starts from this state.
		loadGlobalVar(csi);
		loadInputVar(csi);

		symbolicExecutionFunction(csi);

		serializProgram();
	}

	/**
	 * Read a file and return its contents as a String
	 * @param swapFile Path of the file to read
	 * @return String containing the content of the given file
	 */
	private String getSwapFile(String swapFile) {
		// On a read error the trace is printed and whatever was read so far, possibly an empty
		// string, is returned.
		StringBuffer toReturn = new StringBuffer();
		try (BufferedReader br = new BufferedReader(new FileReader(swapFile))) {
			String line;
			while ((line = br.readLine()) != null) {		
			   toReturn.append(line+"\n");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return toReturn.toString();
	}

	private String preprocess(String cFile) {
		// Use GCC to preprocess and parse at once
		String cmd = "gcc";	
		// use option -P to suppress #line directives in the output
		// use option -C to keep comments in the processed output
		ProcessBuilder p = new ProcessBuilder(cmd, "-E", "-P","-C", cFile);	
		StringBuffer peprocessedFileBuffer = new StringBuffer();
		try {
			Process gcc = p.start();
			BufferedReader stdOutReader = new BufferedReader(new InputStreamReader(gcc.getInputStream()));
			BufferedReader stdErrReader = new BufferedReader(new InputStreamReader(gcc.getErrorStream()));
			// gcc gets no standard input. Standard error is relayed on its own thread while standard
			// output is read, so many warnings cannot fill its pipe and block gcc.
			gcc.getOutputStream().close();
			// Standard error is drained on its own thread while standard output is read here, so
			// neither pipe can fill and stall gcc.
			Thread errors = new Thread(() -> stdErrReader.lines()
					.forEach(l -> System.err.println("Error from GCC : "+l)));
			errors.start();
			String line;
			while ((line = stdOutReader.readLine()) != null) {		
				peprocessedFileBuffer.append(line+"\n");
			}
			stdOutReader.close();				
			errors.join();
			stdErrReader.close();
			// If the wait is interrupted, the trace is printed and the output gathered so far is
			// still used.
			gcc.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		writePreprocessedFile(peprocessedFileBuffer);
		
		return peprocessedFileBuffer.toString();
	}

	/**
	 * Writing is optional: without a "PreProcessedFile" setting nothing is written, and a write
	 * error is only printed.
	 */
	private void writePreprocessedFile(StringBuffer preproFile) {
		String file = ConfigProperties.getProperty("PreProcessedFile", "NoFile");
		if(file.equals("NoFile")) {
			return;
		}
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			writer.write(preproFile.toString());
		} catch (IOException e) {	e.printStackTrace();	}
	}

	private void serializProgram(){
		for(Map.Entry<String, List<Summary>> entry : cProgram.getSummaries().entrySet()){	
			System.out.println("\n"+entry.getKey()+" has "+entry.getValue().size()+" summaries");
		}

		try {		
			String serializationFile = null;
			// parseBoolean is true only for "true", ignoring case; any other value selects the
			// non-DNF file name.
			if(Boolean.parseBoolean(ConfigProperties.getProperty("dnfTransformation", "false")) == true)
				serializationFile = ConfigProperties.getProperty("SerializationFileDNF", "noFile");
			else
				serializationFile = ConfigProperties.getProperty("SerializationFileNoDNF", "noFile");
			// The name is stored on cProgram before writeObject, so it is saved in the file too.
			cProgram.setSerializationFileName(serializationFile);
			try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(serializationFile))) {
				oos.writeObject(cProgram);
				oos.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The time is printed even if serialization failed.
		System.out.println("Computation of chunks took : "+(System.currentTimeMillis()-this.startedAt)+" ms");
	}
	
	/**
	 * 
	 * Goal : Test adding for chunk function that all called function
	 * is leaf : Summary shrinking
	 */
	
	private void symbolicExecutionFunction(CycleSymbolicInterpreter csi) {	
		// The first pass runs only leaf functions; the second runs the non-leaf ones and gives
		// them the set of leaf names. step counts functions within each pass and restarts at 0.
		// Example: with [a leaf, b non-leaf, c leaf], a gets step 0, c step 1, and b step 0.
		System.out.println("Loading functions list");
		cProgram = new CProgram(functionList, globalVarList, inputVarList);		
		int step = 0;

		// Filled with leaf names during the first pass, so it is complete before any non-leaf
		// function runs.
		Set<String> callableFunctions = new HashSet<String>();
		Deque<CycleSymbolicInterpreterPrecompAggressive> executionList = new ConcurrentLinkedDeque<CycleSymbolicInterpreterPrecompAggressive>();
		csi.setFunctionMap(functionMap);
		// Summary sharink for leaf function
		for (int i = 0; i < functionList.size(); i++) {

			if (functionList.get(i).isLeaf()) {		
				callableFunctions.add(functionList.get(i).getName());

				// The list is reused for every function; clearing it keeps one function's finished
				// executions out of the next one's summaries.
				executionList.clear();
				Dispatch dispatch = new MultiThreadDispatcher(numberOfThreads,true);
				// Each function runs on a deep clone, so state changed by one run does not leak
				// into the next.
				SymbolicInterpreter oldCsi = csi.deepClone();

				SymbolicInterpreter newCsi = new CycleSymbolicInterpreterPrecompAggressive(oldCsi, executionList,new ArrayList<ExpressionValue>());
				// The function is pushed onto the stack first; the dispatch then explores it and
				// leaves each finished execution in executionList.
				newCsi.addFunctinToStack(functionList.get(i).getName());
				newCsi.startDispatch(dispatch);

				System.out.println("There are "+executionList.size()+" executions in the list");			
				System.out.println("... done !");

				ArrayList<Summary> tempList = new ArrayList<Summary>();		
				// Each finished execution becomes one Summary, built from its path parts and
				// history.
				for (CycleSymbolicInterpreterPrecompAggressive inter : executionList) {
					FunctionRepresentant fr = new FunctionRepresentant(functionMap.get(functionList.get(i).getName()));
					//retrieve summary
					Summary sum = new Summary(inter.getPathParts(), inter.getHistory(), step, fr);		
					tempList.add(sum);
				}
				step++;
				cProgram.addChunk(functionList.get(i).getName(), tempList);			
			}
		}


		// Standard Summary for non leaf caller
		step = 0;
		for (int i = 0; i < functionList.size(); i++) {					
			if (!functionList.get(i).isLeaf()) {												
				executionList.clear();
				Dispatch dispatch = new MultiThreadDispatcher(numberOfThreads,true);
				SymbolicInterpreter oldCsi = csi.deepClone();
				// The inner-call variant also receives the leaf-name set and the argument 0.
				SymbolicInterpreter newCsi = new CycleSymbolicInterpreterPrecompAggressiveInnerCall(oldCsi, executionList,new ArrayList<ExpressionValue>(),callableFunctions,0);
				newCsi.addFunctinToStack(functionList.get(i).getName());
				newCsi.startDispatch(dispatch);

				System.out.println("There are "+executionList.size()+" executions in the list");
				System.out.println("... done !");

				ArrayList<Summary> tempList = new ArrayList<Summary>();		
				for (CycleSymbolicInterpreterPrecompAggressive inter : executionList) {
					FunctionRepresentant fr = new FunctionRepresentant(functionMap.get(functionList.get(i).getName()));
					//retrieve summary
					Summary sum = new Summary(inter.getPathParts(), inter.getHistory(), step, fr);		

					tempList.add(sum);
				}
				step++;
				cProgram.addChunk(functionList.get(i).getName(), tempList);					
			}
		}
	}


	/**
	 * Inputs of size 1 become a single symbolic variable. Any other size becomes a CycleArray of
	 * symbolic elements named with "-index-i". Example: input x of size 3 gives x-index-0,
	 * x-index-1 and x-index-2.
	 */
	private void loadInputVar(CycleSymbolicInterpreter csi) {
		System.out.println("Loading input var");
		for (InputCycle ic : inputVarList) { 

			// Size 1 is treated as a scalar. Array elements add "-index-i" to the input name, as
			// global arrays do.
			if (ic.getArraySize() == 1) {
				ExpressionValue expVal = new ExpressionValue(new TreeNode(
						new SymbolicVariable(ic.getName(), -1, -1,
								StringToType.getType(ic.getType()),
								SymbolicVariableType.SYMBOLICINPUT,null,null)));
				csi.defineGlobalVariable(ic.getName(), expVal);
			} else {
				ExpressionValue[] expVals = new ExpressionValue[ic.getArraySize()];

				for (int i = 0; i < ic.getArraySize(); i++) {
					expVals[i] = new ExpressionValue(
							new TreeNode(
									new SymbolicVariable(ic.getName() + "-index-" + i, -1, -1,
											StringToType.getType(ic.getType()),
											SymbolicVariableType.SYMBOLICINPUT,null,null)));
				}
				CycleArray array = new CycleArray(ic.getName(),expVals.length);				
				array.setValues(expVals);
				csi.defineGlobalArray(ic.getName(), array);
			}
		}

	}

	/**
	 * A global with one value is a scalar; any other global becomes a CycleArray. Non-const
	 * globals are symbolic, and const ones are parsed from their text. Example: const "int" with
	 * value "7" gives Integer 7; the type must be exactly "float" for Float parsing.
	 */
	private void loadGlobalVar(CycleSymbolicInterpreter csi) {
		System.out.println("Loading global var");
		for (GlobalVarCycle gvc : globalVarList) {
			// A single value is treated as a scalar. A non-const global becomes symbolic, and a
			// const one is parsed as float only when its type is exactly "float", otherwise as int.
			if (gvc.getValues().size() == 1) {
				ExpressionValue expVal = null;
				if (!gvc.isConst()) {
					expVal = new ExpressionValue(
							new TreeNode(
									new SymbolicVariable(gvc.getName(), -1, -1,
											StringToType.getType(gvc.getType()),
											SymbolicVariableType.GLOBALVARIABLE,null,null)));
				} else {
					if ("float".compareTo(gvc.getType()) != 0) {
						expVal = new ExpressionValue(Integer.parseInt(gvc
								.getValues().get(0)));
					} else {
						expVal = new ExpressionValue(Float.parseFloat(gvc
								.getValues().get(0)));

					}
				}
				csi.defineGlobalVariable(gvc.getName(), expVal);
			} else {
				ArrayList<ExpressionValue> expVals = new ArrayList<ExpressionValue>();
				for (int i = 0; i < gvc.getArraySize(); i++) {
					// The value text is read for every element, even for non-const globals, which
					// only use it to build the index name.
					String s = gvc.getValues().get(i);

					if (!gvc.isConst()) {
						expVals.add(new ExpressionValue(
								new TreeNode(
										new SymbolicVariable(gvc.getName()
												+ "-index-" + (i), -1, -1,
												StringToType.getType(gvc
														.getType()),
														SymbolicVariableType.GLOBALVARIABLE,null,null))));
					} else {
						if ("float".compareTo(gvc.getType()) != 0) {
							expVals.add(new ExpressionValue(Integer
									.parseInt(s)));
						} else {
							expVals.add(new ExpressionValue(Float
									.parseFloat(s)));
						}
					}
				}
				// The array length comes from the number of values, while the loop above runs up
				// to getArraySize.
				ExpressionValue[] expValarr = new ExpressionValue[gvc
						.getValues().size()];
				CycleArray array = new CycleArray(gvc.getName(),
						gvc.getValues().size());

				array.setValues(expVals.toArray(expValarr));
				csi.defineGlobalArray(gvc.getName(), array);
			}
		}
	}
	
	/**
	 * Returns null until execute has run symbolicExecutionFunction.
	 */
	public CProgram getProgram() {
		return cProgram;
	}
}
