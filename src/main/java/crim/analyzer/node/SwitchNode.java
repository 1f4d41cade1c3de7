/*
 * Interpreter-stack node for a switch statement that keeps its progress across visits. It has a
 * one-way first-step flag, a counter over the case parse trees and a one-way flag for a verified
 * condition. The switch value is the first collected data entry.
 */
package crim.analyzer.node;

import crim.analyzer.ExpressionValue;
import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/** switch: value at child 2, body at child 4. */
public class SwitchNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	private boolean firstStepDone = false;
	private boolean conditionVerified = false;
	/**
	 * Starts at 0 and only grows through advanceCase; nothing here bounds it by the size of
	 * caseNodes.
	 */
	private int currCase = 0;
	/**
	 * Transient like defaultNode, so both are null after deserialization until set again.
	 */
	private transient List<ParseTree> caseNodes;
	private transient ParseTree defaultNode;

	public SwitchNode(CParser.SwitchContext ctx) {
		super(ctx);
	}

	public boolean isFirstStepDone() {
		return firstStepDone;
	}

	public void setFirstStepDone() {
		firstStepDone = true;
	}

	public List<ParseTree> getCaseNodes() {
		return caseNodes;
	}

	public void setCaseNodes(List<ParseTree> caseNodes) {
		this.caseNodes = caseNodes;
	}

	public ParseTree getDefaultNode() {
		return defaultNode;
	}

	public void setDefaultNode(ParseTree defaultNode) {
		this.defaultNode = defaultNode;
	}

	public int getCurrCase() {
		return currCase;
	}

	public void advanceCase() {
		currCase++;
	}

	public boolean isConditionVerified() {
		return conditionVerified;
	}

	public void setConditionVerified() {
		conditionVerified = true;
	}

	/**
	 * Throws if no value has been added to data yet.
	 */
	public ExpressionValue getSwitchVariable() {
		return getData(0);
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
