package crim.analyzer;

import java.io.Serializable;

/**
 * A symbolic variable. Its solver name is the plain name when the cycle is -1, and
 * name_cycle_counter otherwise; equality is on that name. Its kind and the last two arguments are
 * not kept.
 */
public class SymbolicVariable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int cycle;
	private int counter;
	private Type type;

	public SymbolicVariable(String name, int cycle, int counter, Type type, SymbolicVariableType kind,
			Object functionName, Object value) {
		this.name = name;
		this.cycle = cycle;
		this.counter = counter;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getCycle() {
		return cycle;
	}

	public Type getType() {
		return type;
	}

	public boolean isInt() {
		return type == Type.INT;
	}

	public boolean isFloat() {
		return type == Type.FLOAT;
	}

	@Override
	public String toString() {
		if (cycle == -1)
			return name;
		// For example, name "x", cycle 2, counter 1 gives "x_2_1".
		return name + "_" + cycle + "_" + counter;
	}

	@Override
	public boolean equals(Object o) {
		// Equality ignores the type, and at cycle -1 also the counter: any two variables that
		// print the same are equal.
		return o instanceof SymbolicVariable && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		// Hashing the same string keeps hashCode consistent with equals.
		return toString().hashCode();
	}
}
