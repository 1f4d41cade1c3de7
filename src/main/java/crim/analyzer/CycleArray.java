package crim.analyzer;

import java.io.Serializable;

/**
 * A C array: its name and its values, which the interpreter reads and writes in place.
 */
public class CycleArray implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private ExpressionValue[] values;

	public CycleArray(String name, int size) {
		this.name = name;
		// Elements start as null.
		this.values = new ExpressionValue[size];
	}

	public ExpressionValue[] getValues() {
		return values;
	}

	public void setValues(ExpressionValue[] values) {
		this.values = values;
	}

	public int getSize() {
		return values.length;
	}

	@Override
	public CycleArray clone() {
		CycleArray copy = new CycleArray(name, values.length);
		// The copy gets a new array with each element's own clone; null slots stay null.
		for (int i = 0; i < values.length; i++)
			copy.values[i] = values[i] == null ? null : values[i].clone();
		return copy;
	}
}
