package crim.analyzer.visitors;

import crim.analyzer.parser.CBaseVisitor;
import crim.analyzer.parser.CParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Collects, in source order, the case labels of a switch body and its default label, without
 * entering nested switches.
 */
public class CaseFetchVisitor extends CBaseVisitor<Void> {

	private List<ParseTree> caseNodes = new ArrayList<ParseTree>();
	private ParseTree defaultNode;

	public List<ParseTree> getCaseNodes() {
		return caseNodes;
	}

	/** The default label, or null when the switch has none. */
	public ParseTree getDefaultnode() {
		return defaultNode;
	}

	@Override
	public Void visitCaseLabel(CParser.CaseLabelContext ctx) {
		// Labels are kept as label nodes; the statements under them are not visited.
		caseNodes.add(ctx);
		return null;
	}

	@Override
	public Void visitDefaultLabel(CParser.DefaultLabelContext ctx) {
		defaultNode = ctx;
		return null;
	}

	/**
	 * Returning without visiting keeps nested labels out. The visitor must therefore start from
	 * the switch body: called on the switch itself, it finds nothing.
	 */
	@Override
	public Void visitSwitch(CParser.SwitchContext ctx) {
		return null;
	}
}
