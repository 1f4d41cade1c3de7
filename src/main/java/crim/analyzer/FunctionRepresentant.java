package crim.analyzer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a summary keeps of a Function: its name and parameters, without the parse tree.
 */
public class FunctionRepresentant implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private List<Parameter> parameters;

	public FunctionRepresentant(Function function) {
		this.name = function.getName();
		// The list is copied, so parameters added to the Function later are not seen here; the
		// Parameter objects themselves are shared.
		this.parameters = new ArrayList<Parameter>(function.getParameters());
	}
}
