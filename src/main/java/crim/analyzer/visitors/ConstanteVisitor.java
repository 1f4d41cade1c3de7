package crim.analyzer.visitors;

import crim.analyzer.concrete.Interpreter;
import crim.analyzer.parser.CBaseVisitor;
import crim.analyzer.parser.CParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Visitor that return the value of a Integer or a floating number in a Number object depending on a decimal point or the f suffix
 */
public class ConstanteVisitor extends CBaseVisitor<Void> {
	
	/** The interpreter from which we get data. */
	private Interpreter inter = null;
	
	/** The computed value */
	private Number constant = -10;
	
	/**
	 * Gets the value of the expression in the node.
	 *
	 * @param node the node
	 * @param inter the interpreter
	 * @return the expression value
	 */
	public Number getExpressionValue(ParseTree node, Interpreter inter) {
		this.inter = inter;
		node.accept(this);
		return constant;
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitConstant(crim.analyzer.parser.CParser.ConstantContext)
	 */
	@Override
	public Void visitConstant(CParser.ConstantContext ctx) {
		String number = ctx.getText();
		// Integer suffixes are removed before parsing, so "10UL" becomes "10".
		number = number.replaceAll("[lLuU]", "");
		
		// A literal is taken as float only when it is not hexadecimal and has a dot, an exponent or
		// an f/F suffix; integers are read in C's bases (0x hexadecimal, a leading 0 octal), and
		// values beyond int range make Integer.decode throw.
		if (number.matches("0[xX].*") || !number.matches(".*[.eEfF].*")) {
			constant = Integer.decode(number);
		}
		else {
			constant = Float.valueOf(number);
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitIdentifier(crim.analyzer.parser.CParser.IdentifierContext)
	 */
	@Override public Void visitIdentifier(CParser.IdentifierContext ctx) {
		// Identifiers are resolved through the interpreter's current variables rather than read as
		// literals.
		constant = inter.getVariableValue(ctx.getText()).getNumberValue();
		return null; 
	}
}
