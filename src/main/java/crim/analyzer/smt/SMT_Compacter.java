/*
 * Shortens a few fixed shapes of SMT prefix expressions by splitting on parentheses and spaces and
 * matching tokens by position. A conjunction of two identical terms collapses to one term, and a
 * nested sum or difference with two numeric constants folds them into one. Anything else,
 * including non-numeric constants or a disabled switch, comes back unchanged.
 */
package crim.analyzer.smt;

public class SMT_Compacter {	
	/**
	 * Each parenthesis and space is a separator, so nesting leaves empty tokens; split drops only
	 * trailing empties, which gives each shape a fixed token count.
	 */
	private static String delimiter = "\\(|\\)| ";
	private static boolean compacterOn = true;

	/**
	 * compact a given SMT expression to make it more concise and easier to read
	 * @param expression
	 * 		an expression as string
	 * @return
	 * 		compacted string
	 */
	public static String compact(String expression) {
		if (!compacterOn)
			return expression;
		String[] tokens = expression.split(delimiter);
		// E.g. "(and (< x 5) (< x 5))" yields 11 tokens whose slots [3..5] and [8..10] both hold
		// "<", "x", "5", so the result is "(< x 5)".
		if ((tokens.length==11)) {
			if (("and".equalsIgnoreCase(tokens[1])) && tokens[3].equalsIgnoreCase(tokens[8]) && tokens[4].equalsIgnoreCase(tokens[9]) && tokens[5].equalsIgnoreCase(tokens[10])) {
				return "("+tokens[3]+" "+tokens[4]+" "+tokens[5]+")";
			}
		}
		// E.g. "(< (+ x 3) 10)" yields 8 tokens: outer operator at [1], inner operator at [3],
		// variable at [4], constants at [5] and [7].
		if ((tokens.length==8)) {
			// Moves the constant across the comparison, so x + 3 < 10 becomes "(< x 7)".
			if (("<".equalsIgnoreCase(tokens[1])) && ("+".equalsIgnoreCase(tokens[3])) ) {
				try {
					Double t1 = Double.parseDouble(tokens[5]);
					try {
						Double t2 = Double.parseDouble(tokens[7]);
						Long t3 = Math.round(t2-t1);
						// A whole result prints as a long, so 7.0 shows as 7; otherwise the double
						// is printed, e.g. 2.5.
						if (t3.longValue() == t2-t1)
							return "(< "+tokens[4]+" "+t3+")";
						else
							return "(< "+tokens[4]+" "+(t2-t1)+")";
					} catch (NumberFormatException e) {}
				} catch (NumberFormatException e) {}
			}
			if (("+".equalsIgnoreCase(tokens[1])) ) {
				if (("+".equalsIgnoreCase(tokens[3])) ) {
					try {
						Double t1 = Double.parseDouble(tokens[5]);
						try {
							Double t2 = Double.parseDouble(tokens[7]);
							Long t3 = Math.round(t1+t2);
							if (t3.longValue() == t1+t2)
								return "(+ "+tokens[4]+" "+t3+")";
							else
								return "(+ "+tokens[4]+" "+(t1+t2)+")";
						} catch (NumberFormatException e) {}
					} catch (NumberFormatException e) {}
				}
				// "(+ (- x 3) 4)" is x + 1, computed as 4 - 3.
				if (("-".equalsIgnoreCase(tokens[3])) ) {
					try {
						Double t1 = Double.parseDouble(tokens[5]);
						try {
							Double t2 = Double.parseDouble(tokens[7]);
							Long t3 = Math.round(t2-t1);
							if (t3.longValue() == t2-t1)
								return "(+ "+tokens[4]+" "+t3+")";
							else
								return "(+ "+tokens[4]+" "+(t2-t1)+")";
						} catch (NumberFormatException e) {}
					} catch (NumberFormatException e) {}
				}
			}
			if (("-".equalsIgnoreCase(tokens[1])) ) {
				if (("+".equalsIgnoreCase(tokens[3])) ) {
					try {
						Double t1 = Double.parseDouble(tokens[5]);
						try {
							Double t2 = Double.parseDouble(tokens[7]);
							Long t3 = Math.round(t2-t1);
							if (t3.longValue() == t2-t1)
								return "(- "+tokens[4]+" "+t3+")";
							else
								return "(- "+tokens[4]+" "+(t2-t1)+")";
						} catch (NumberFormatException e) {}
					} catch (NumberFormatException e) {}
				}
				// "(- (- x 3) 4)" is x - 7, so here the constants add.
				if (("-".equalsIgnoreCase(tokens[3])) ) {
					try {
						Double t1 = Double.parseDouble(tokens[5]);
						try {
							Double t2 = Double.parseDouble(tokens[7]);
							Long t3 = Math.round(t2+t1);
							if (t3.longValue() == t2+t1)
								return "(- "+tokens[4]+" "+t3+")";
							else
								return "(- "+tokens[4]+" "+(t2+t1)+")";
						} catch (NumberFormatException e) {
							return expression;
						}
					} catch (NumberFormatException e) {
						return expression;
					}
				}
			}
		}
		return expression;
	}

}
