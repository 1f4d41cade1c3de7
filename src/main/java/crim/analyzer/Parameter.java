package crim.analyzer;

import java.io.Serializable;

/**
 * A parameter of a C function: its type, its name and whether it is an array.
 */
public class Parameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String name;
	private boolean array;

	/**
	 * There are no setters, so a Parameter never changes once built and can be shared between
	 * lists.
	 */
	public Parameter(String type, String name, boolean array) {
		this.type = type;
		this.name = name;
		this.array = array;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isArray() {
		return array;
	}
}
