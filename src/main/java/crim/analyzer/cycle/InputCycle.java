package crim.analyzer.cycle;

import java.io.Serializable;

/**
 * An input of the cyclic program: the function that reads it, its array size (1 for a scalar),
 * its C type and its initial value.
 */
public class InputCycle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String functionName;
	private int arraySize;
	private String type;
	private String value;

	public InputCycle(String name, String functionName, int arraySize, String type, String value) {
		this.name = name;
		this.functionName = functionName;
		// arraySize is given separately and is 1 for a scalar.
		this.arraySize = arraySize;
		this.type = type;
		// A single initial value is kept, whatever the array size.
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getArraySize() {
		return arraySize;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
