/*
 * Collects a parsed C function through setName, setNode with the compound statement of its body,
 * and one addParameter call per parameter. getParameters returns the live list, so a caller that
 * keeps it sees later additions, and getParametersCount is its size.
 */
package crim.analyzer;

import crim.analyzer.parser.CParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * A C function definition: its name, its parameters in declaration order and its body.
 */
public class Function {

	private String name;
	private ParseTree node;
	private List<Parameter> parameters = new ArrayList<Parameter>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ParseTree getNode() {
		return node;
	}

	public void setNode(CParser.CompoundStatementContext node) {
		this.node = node;
	}

	public void addParameter(String type, String name, boolean isArray) {
		parameters.add(new Parameter(type, name, isArray));
	}

	public int getParametersCount() {
		return parameters.size();
	}

	public List<Parameter> getParameters() {
		return parameters;
	}
}
