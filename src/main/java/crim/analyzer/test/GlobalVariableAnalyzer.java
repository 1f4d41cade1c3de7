package crim.analyzer.test;

import crim.analyzer.cycle.GlobalVarCycle;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Analyzer made to interpret the results of global variable cycles spawned by concrete program runs.
 */
public class GlobalVariableAnalyzer {
	/** The global variable valuation */
	List<List<GlobalVarCycle>> globalVarValuation;
	
	/**
	 * Instantiates a new global variable analyzer
	 *
	 * @param globalVarValuation the global var valuation spawned by the program runs
	 */
	public GlobalVariableAnalyzer(List<List<GlobalVarCycle>> globalVarValuation) {
		this.globalVarValuation = globalVarValuation;
	}
	
	/**
	 * Checks if the designated variable is changing at least once
	 *
	 * @param index the index of the variable
	 * @return true, if the variable changes at least once
	 */
	private boolean isVariableChanging(int index) {
		// Each entry is the same variable taken from one cycle, so the list holds one value per
		// cycle in run order.
		List<GlobalVarCycle> variableValuation = getValuationsOfTheVariable(index);
		
		for (GlobalVarCycle gvc : variableValuation) {
			// Only the first value of each cycle is compared, case-insensitively, against the
			// first cycle's value; a single difference anywhere counts as a change.
			if (!gvc.getValues().get(0).equalsIgnoreCase(variableValuation.get(0).getValues().get(0))) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Gets the valuations of the variable
	 *
	 * @param index the index of the variable
	 * @return the valuations of the variable
	 */
	private List<GlobalVarCycle> getValuationsOfTheVariable(int index) {
		List<GlobalVarCycle> result = new ArrayList<>();
		
		for (List<GlobalVarCycle> currentCycle : globalVarValuation) {
			// Assumes every cycle lists the variables in the same order and has at least index + 1
			// entries.
			result.add(currentCycle.get(index));
		}
		
		return result;
	}
	
	/**
	 * Filters out the unchanging global variables and returns the results
	 *
	 * @return the list
	 */
	public List<List<GlobalVarCycle>> filterOutUnchangingVariables() {
		// The variable count is read from the first cycle, so an empty valuation list throws here.
		int size = globalVarValuation.get(0).size();
		int nbCycle = globalVarValuation.size();
		List<Integer> changingIndices = new ArrayList<>();
		
		// Indices are collected in ascending order, so kept columns stay in their original
		// relative order.
		for (int i = 0; i < size; ++ i) {
			if (isVariableChanging(i)) {
				changingIndices.add(i);
			}
		}
		
		List<List<GlobalVarCycle>> result = new ArrayList<>();
		
		// Every cycle is rebuilt with the same kept indices, so all result rows have equal length.
		for (int i = 0; i < nbCycle; ++ i) {
			List<GlobalVarCycle> currentCycle = new ArrayList<>();
			for (Integer index : changingIndices) {
				currentCycle.add(globalVarValuation.get(i).get(index));
			}
			result.add(currentCycle);
		}
		
		return result;
	}
	
	/**
	 * Output the global var valuation into a CSV file
	 *
	 * @param valuation the global var valuation
	 * @param fileName the file name
	 */
	public void outputGlobalVarValuationIntoCSVFile(List<List<GlobalVarCycle>> valuation, String fileName) {
		// The writer uses the platform default charset, and it is closed however the writing ends.
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter (new FileOutputStream(fileName)))) {
				boolean first = true;
				
				// The header row takes its names from the first cycle only, so every cycle must
				// follow that column order.
				for (GlobalVarCycle gvc : valuation.get(0)) {
					if (first) {
						first = false;
						bw.write(gvc.getName());
					}
					else {
						bw.write(";" + gvc.getName());
					}
				}

				bw.write("\n");
				
				for (List<GlobalVarCycle> currentCycle : valuation) {
					first = true;
					for (GlobalVarCycle gvc : currentCycle) {
						if (first) {
							first = false;
							// Dots become commas and columns are split by semicolons, so 3.5 is
							// written as 3,5 for spreadsheets that use a decimal comma.
							bw.write(gvc.getValues().get(0).replace(".", ","));
						}
						else {
							bw.write(";" + gvc.getValues().get(0).replace(".", ","));
						}
					}
					bw.write("\n");
				}
		} catch (FileNotFoundException e) {
			// Failures are only printed; the caller is not told that the file may be missing or
			// partial.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
