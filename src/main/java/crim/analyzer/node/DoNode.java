package crim.analyzer.node;

import crim.analyzer.ExpressionValue;
import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

/** do-while: body at child 1, condition at child 4. */
public class DoNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Tells the first pass, where the body runs before any test, from later passes; clearCondition
	 * resets it with the data.
	 */
	private boolean executed = false;

	public DoNode(CParser.DoContext ctx) {
		super(ctx);
	}

	public boolean isExecuted() {
		return executed;
	}

	public void setExecuted() {
		executed = true;
	}

	public ExpressionValue getCondition() {
		// data[0] exists only once the condition has been evaluated on this pass.
		return getData(0);
	}

	/**
	 * Forgets the evaluated condition and the executed flag, so that the next visit runs the body
	 * again before testing the condition.
	 */
	public void clearCondition() {
		clearData();
		executed = false;
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
