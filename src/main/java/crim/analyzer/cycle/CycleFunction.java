package crim.analyzer.cycle;

import java.io.Serializable;

/**
 * A function of the cyclic program. Frequency 0: called once at start; n > 0: called at every
 * cycle that n divides; negative: never scheduled.
 */
public class CycleFunction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int frequency;
	private boolean leaf;
	private boolean hasNext;

	public CycleFunction(String name, int frequency, boolean isLeaf, boolean hasNext) {
		this.name = name;
		// For example, with frequency 3, cycle 6 calls the function and cycle 7 does not.
		this.frequency = frequency;
		this.leaf = isLeaf;
		this.hasNext = hasNext;
	}

	public String getName() {
		return name;
	}

	public int getFrequency() {
		return frequency;
	}

	public boolean isLeaf() {
		return leaf;
	}
}
