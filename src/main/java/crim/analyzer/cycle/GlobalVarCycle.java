package crim.analyzer.cycle;

import java.io.Serializable;
import java.util.List;

/**
 * A global variable of the cyclic program: its C type, whether it is const, and its values (one
 * for a scalar, one per element for an array).
 */
public class GlobalVarCycle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private boolean isConst;
	private List<String> values;

	public GlobalVarCycle(String name, String type, boolean isConst, List<String> values) {
		this.name = name;
		this.type = type;
		this.isConst = isConst;
		// The list is stored as given; a scalar has one value.
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isConst() {
		return isConst;
	}

	public List<String> getValues() {
		return values;
	}

	/**
	 * The size is the number of values, so a scalar reports 1.
	 */
	public int getArraySize() {
		return values.size();
	}
}
