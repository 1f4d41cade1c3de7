/*
 * Holds the description of a cyclic program: the function, global and input lists given to the
 * constructor, and a list of summaries per function added through addChunk. Because summaries is a
 * LinkedHashMap, iteration follows the order in which functions were first added. Adding the same
 * name again replaces its list without moving it. The class is Serializable, but cycleTable is
 * transient, so it is null after deserialization until setCycleTable is called.
 */
package crim.analyzer;

import crim.analyzer.SearchAlgo.SMTModified;
import crim.analyzer.cycle.CycleFunction;
import crim.analyzer.cycle.GlobalVarCycle;
import crim.analyzer.cycle.InputCycle;
import crim.analyzer.cycle.Summary;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The precomputed cyclic program: its functions, globals and inputs, and the summaries of each
 * function in function file order.
 */
public class CProgram implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<CycleFunction> functionList;
	private List<GlobalVarCycle> globalVarList;
	private List<InputCycle> inputVarList;
	private Map<String, List<Summary>> summaries = new LinkedHashMap<String, List<Summary>>();
	private String serializationFileName;
	/** For each cycle, the global versions that the search created in it. */
	private transient Map<Integer, List<SMTModified>> cycleTable;

	/**
	 * The three lists are kept as given, not copied, so later changes by the caller show through
	 * the getters.
	 */
	public CProgram(List<CycleFunction> functionList, List<GlobalVarCycle> globalVarList,
			List<InputCycle> inputVarList) {
		this.functionList = functionList;
		this.globalVarList = globalVarList;
		this.inputVarList = inputVarList;
	}

	public void addChunk(String functionName, List<Summary> functionSummaries) {
		summaries.put(functionName, functionSummaries);
	}

	public Map<String, List<Summary>> getSummaries() {
		return summaries;
	}

	public List<CycleFunction> getFunctionList() {
		return functionList;
	}

	public List<GlobalVarCycle> getGlobalVarList() {
		return globalVarList;
	}

	public List<InputCycle> getInputVarList() {
		return inputVarList;
	}

	public String getSerializationFileName() {
		return serializationFileName;
	}

	public void setSerializationFileName(String serializationFileName) {
		this.serializationFileName = serializationFileName;
	}

	/**
	 * Returns the stored map itself; callers that change it change the program's table.
	 */
	public Map<Integer, List<SMTModified>> getCycleTable() {
		return cycleTable;
	}

	public void setCycleTable(Map<Integer, List<SMTModified>> cycleTable) {
		this.cycleTable = cycleTable;
	}
}
