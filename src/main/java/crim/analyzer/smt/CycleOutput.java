package crim.analyzer.smt;

import crim.analyzer.cycle.GlobalVarCycle;
import crim.analyzer.cycle.InputCycle;

import java.util.Map;
import java.util.TreeMap;

/**
 * The inputs and the non-const globals of one cycle, one slot per array element, by name.
 */
public class CycleOutput {

	/**
	 * TreeMap, so names are walked in sorted order.
	 */
	private Map<String, Z3OutputElement[]> inputList = new TreeMap<String, Z3OutputElement[]>();
	private Map<String, Z3OutputElement[]> globalVarList = new TreeMap<String, Z3OutputElement[]>();

	public CycleOutput(Map<String, InputCycle> inputNames, Map<String, GlobalVarCycle> globalVarNames) {
		for (InputCycle ic : inputNames.values())
			inputList.put(ic.getName(), new Z3OutputElement[ic.getArraySize()]);
		// Const globals get no slots, so addGlobalVar on one throws NullPointerException.
		for (GlobalVarCycle gvc : globalVarNames.values())
			if (!gvc.isConst())
				globalVarList.put(gvc.getName(), new Z3OutputElement[gvc.getArraySize()]);
	}

	/**
	 * The seed that stands for the cycle before the first: globals hold the values of their
	 * description, inputs their value column.
	 */
	public CycleOutput(Map<String, InputCycle> inputNames, Map<String, GlobalVarCycle> globalVarNames,
			boolean initialValues) {
		this(inputNames, globalVarNames);
		// Every element of an input array starts with the same single value.
		for (InputCycle ic : inputNames.values())
			for (int i = 0; i < ic.getArraySize(); i++)
				inputList.get(ic.getName())[i] = new Z3OutputElement(ic.getName(), ic.getType(),
						Double.valueOf(ic.getValue()));
		// Element i takes value i of the description, so that list must be at least as long as the
		// array.
		for (Map.Entry<String, Z3OutputElement[]> entry : globalVarList.entrySet()) {
			GlobalVarCycle gvc = globalVarNames.get(entry.getKey());
			for (int i = 0; i < gvc.getArraySize(); i++)
				entry.getValue()[i] = new Z3OutputElement(gvc.getName(), gvc.getType(),
						Double.valueOf(gvc.getValues().get(i)));
		}
	}

	private static int slot(Z3OutputElement e) {
		// A scalar has no index and uses slot 0 of its one-slot array.
		return e.getIndex() == null ? 0 : e.getIndex();
	}

	public void addInput(Z3OutputElement e) {
		inputList.get(e.getVariableOrArrayName())[slot(e)] = e;
	}

	/** A global written at several steps of the cycle keeps the value of the last step. */
	public void addGlobalVar(Z3OutputElement e) {
		Z3OutputElement[] slots = globalVarList.get(e.getVariableOrArrayName());
		Z3OutputElement old = slots[slot(e)];
		// On equal step numbers the element already stored is kept.
		if (old == null || old.getGlobalStepNumber() < e.getGlobalStepNumber())
			slots[slot(e)] = e;
	}

	/** Fills every empty slot with the value of the previous cycle. */
	public void addMissingElements(CycleOutput previous) {
		fill(inputList, previous.inputList);
		fill(globalVarList, previous.globalVarList);
	}

	private static void fill(Map<String, Z3OutputElement[]> current, Map<String, Z3OutputElement[]> previous) {
		for (Map.Entry<String, Z3OutputElement[]> entry : current.entrySet())
			for (int i = 0; i < entry.getValue().length; i++)
				if (entry.getValue()[i] == null)
					entry.getValue()[i] = previous.get(entry.getKey())[i];
	}

	public Map<String, Z3OutputElement[]> getInputList() {
		return inputList;
	}

	public Map<String, Z3OutputElement[]> getGlobalVarList() {
		return globalVarList;
	}
}
