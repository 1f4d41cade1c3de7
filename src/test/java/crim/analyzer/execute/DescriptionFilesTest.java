/*
 * Checks that the parsers of SymboExecutor read the example's function, global, input and target
 * description files into objects with the expected fields. An empty anonymous subclass, built from
 * example/config.properties, gives the instance the parsers are called on. Rows are checked by
 * their position in the file.
 */
package crim.analyzer.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import crim.analyzer.cycle.CycleFunction;
import crim.analyzer.cycle.GlobalVarCycle;
import crim.analyzer.cycle.InputCycle;

import java.util.List;

import org.junit.Test;

/** The four description files of the example, read by the parsers of SymboExecutor. */
public class DescriptionFilesTest {

	@Test
	public void columnsScalarsArraysAndConsts() throws Exception {
		SymboExecutor r = new SymboExecutor("example/config.properties") {
		};
		List<CycleFunction> functions = r.parseFunctionFile("example/functions.csv");
		// init has frequency 0 and is a leaf, the second function has frequency -1, and the third
		// is not a leaf.
		assertEquals(3, functions.size());
		assertEquals("init", functions.get(0).getName());
		assertEquals(0, functions.get(0).getFrequency());
		assertTrue(functions.get(0).isLeaf());
		assertEquals(-1, functions.get(1).getFrequency());
		assertFalse(functions.get(2).isLeaf());
		List<GlobalVarCycle> globals = r.parseGlobalVarFile("example/globals.csv");
		// The global at index 3 is an int array of three elements; the one at index 2 is a float
		// scalar, stored with array size 1.
		GlobalVarCycle history = globals.get(3);
		assertEquals("int", history.getType());
		assertEquals(3, history.getArraySize());
		assertFalse(history.isConst());
		assertEquals(1, globals.get(2).getArraySize());
		assertEquals("float", globals.get(2).getType());
		// The global at index 4 is a constant whose values list holds the single text 5.
		assertTrue(globals.get(4).isConst());
		assertEquals(List.of("5"), globals.get(4).getValues());
		List<InputCycle> inputs = r.parseInput("example/inputs.csv");
		assertEquals("perception", inputs.get(1).getName());
		assertEquals(1, inputs.get(1).getArraySize());
		assertEquals("int", inputs.get(1).getType());
		// A target condition keeps an indexed name such as history[2] whole and holds its operator
		// as text.
		assertEquals("history[2]", r.parseCondition("example/target.csv").get(0).getVariableName());
		assertEquals("=", r.parseCondition("example/target.csv").get(1).getOperator());
	}

}
