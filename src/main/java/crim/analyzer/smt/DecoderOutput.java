/*
 * Groups decoded solver-model elements into per-cycle CycleOutput objects keyed by cycle number,
 * and collects integer summary values in arrival order. Inputs are filed under their global step
 * number. Global variables go under a cycle derived from the modified map and are dropped when
 * that cycle is -1. addMissingElements walks the cycles in ascending order, passing each its
 * predecessor; the first cycle is paired with a fresh CycleOutput built with the extra true flag.
 */
package crim.analyzer.smt;

import crim.analyzer.SearchAlgo.SMTModified;
import crim.analyzer.cycle.GlobalVarCycle;
import crim.analyzer.cycle.InputCycle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DecoderOutput {
	/**
	 * TreeMap keeps cycles in ascending key order, which addMissingElements relies on when pairing
	 * each cycle with the one before it.
	 */
	Map<Integer, CycleOutput> cycles = new TreeMap<Integer, CycleOutput>();
	Map<String, InputCycle> inputNames;
	Map<String, GlobalVarCycle> globalVarNames;
	List<Integer> summaries = new ArrayList<Integer>();
	
	public DecoderOutput(Map<String, InputCycle> inputNames, Map<String, GlobalVarCycle> globalVarNames) {
		this.inputNames = inputNames;
		this.globalVarNames = globalVarNames;
	}
	
	private CycleOutput getCycle(int cycle) {
		if (!cycles.containsKey(cycle)) {
			cycles.put(cycle, new CycleOutput(inputNames, globalVarNames));
		}
		return cycles.get(cycle);
	}
	
	public void addInput(Z3OutputElement e) {
		int cycle = e.getGlobalStepNumber();
		CycleOutput co = getCycle(cycle);
		co.addInput(e);
	}
	
	public void addGlobalVar(Z3OutputElement e, Map<Integer, List<SMTModified>> modified) {
		int cycle = e.getCycle(modified);
		if (cycle != -1) {
			CycleOutput co = getCycle(cycle);
			co.addGlobalVar(e);
		}
	}
	
	public void addSummary(Z3OutputElement e) {
		summaries.add(e.getIntValue());
	}
	
	/**
	 * variable elements that appear implicitly in the last
	 * given SMTModel should appear explictly in the inputs/globalVar
	 * to be displayed
	 */
	public void addMissingElements() {
		CycleOutput PreviousCycle = new CycleOutput(inputNames, globalVarNames,true);
		for (CycleOutput cycle:cycles.values()) {
			cycle.addMissingElements(PreviousCycle);
			PreviousCycle = cycle;
		}
	}
	
	public Map<Integer, CycleOutput> getCycles() {
		return cycles;
	}
}
