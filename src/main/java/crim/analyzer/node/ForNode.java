package crim.analyzer.node;

import crim.analyzer.ExpressionValue;
import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.InterpreterVisitor;

/** for: init at child 2, condition at child 4, increment at child 6, body at child 8. */
public class ForNode extends InterpretableNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once the init clause has run. clearCondition does not reset it, so init runs only once
	 * per loop.
	 */
	private boolean firstPartExecuted = false;

	public ForNode(CParser.ForContext ctx) {
		super(ctx);
	}

	public boolean isFirstPartExecuted() {
		return firstPartExecuted;
	}

	public void setFirstPartExecuted() {
		firstPartExecuted = true;
	}

	public ExpressionValue getCondition() {
		// data[0], the condition evaluated on this pass; it is present only after evaluation.
		return getData(0);
	}

	/** Forgets the evaluated condition; the init clause is not run again. */
	public void clearCondition() {
		clearData();
	}

	@Override
	public void accept(InterpreterVisitor visitor) {
		visitor.visit(this);
	}
}
