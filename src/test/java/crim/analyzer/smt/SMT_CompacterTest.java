/*
 * Checks that SMT_Compacter.compact collapses a duplicated conjunct and folds a constant added to
 * or subtracted from a variable into the constant beside it. For example, (< (+ x 2) 5) becomes (<
 * x 3).
 */
package crim.analyzer.smt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SMT_CompacterTest {

	@Test
	public void compactsRepeatedTermsAndConstants() {
		assertEquals("(< x 3)", SMT_Compacter.compact("(and (< x 3) (< x 3))"));
		assertEquals("(and (< x 3) (< x 4))", SMT_Compacter.compact("(and (< x 3) (< x 4))"));
		assertEquals("(< x 3)", SMT_Compacter.compact("(< (+ x 2) 5)"));
		assertEquals("(< x 2.5)", SMT_Compacter.compact("(< (+ x 2) 4.5)"));
		assertEquals("(+ x 5)", SMT_Compacter.compact("(+ (+ x 2) 3)"));
		assertEquals("(+ x 3)", SMT_Compacter.compact("(+ (- x 2) 5)"));
		assertEquals("(- x 3)", SMT_Compacter.compact("(- (+ x 2) 5)"));
		assertEquals("(- x 7)", SMT_Compacter.compact("(- (- x 2) 5)"));
		// A sum of two variables has nothing to fold, so it stays as it is.
		assertEquals("(< (+ x y) 5)", SMT_Compacter.compact("(< (+ x y) 5)"));
		// The same shape under > is expected back unchanged.
		assertEquals("(> (+ x 2) 5)", SMT_Compacter.compact("(> (+ x 2) 5)"));
	}
}
