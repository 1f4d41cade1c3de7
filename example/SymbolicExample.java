/*
 * Sets up a symbolic run of classify() from example/classify.c. The file is parsed and its
 * functions are handed to the interpreter. x and y become symbolic ints and mode is fixed to 0.
 * classify is then pushed as the entry function and two threads explore its paths.
 */
import crim.analyzer.ExpressionValue;
import crim.analyzer.SymbolicVariable;
import crim.analyzer.SymbolicVariableType;
import crim.analyzer.TreeNode;
import crim.analyzer.Type;
import crim.analyzer.dispatch.MultiThreadDispatcher;
import crim.analyzer.execute.SymboExecutor;
import crim.analyzer.parser.CLexer;
import crim.analyzer.parser.CParser;
import crim.analyzer.symbolic.CycleSymbolicInterpreter_2;
import crim.analyzer.visitors.FunctionVisitor;

import java.util.Properties;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;

/**
 * README example of symbolic execution: explores classify() of classify.c with x and y symbolic
 * and prints each feasible path.
 */
public class SymbolicExample {

	public static void main(String[] args) throws Exception {
		// The shared configuration is set before any executor work starts, as an empty Properties
		// with no keys.
		SymboExecutor.ConfigProperties = new Properties();
		CParser parser = new CParser(new CommonTokenStream(new CLexer(CharStreams.fromFileName("example/classify.c"))));
		CycleSymbolicInterpreter_2 interpreter = new CycleSymbolicInterpreter_2(true);
		interpreter.setFunctionMap(new FunctionVisitor(null).getFunctions(parser.compilationUnit()));
		// Cycle -1 makes each variable's solver name its plain name, here x or y, as
		// SymbolicVariable.toString shows.
		for (String name : new String[] { "x", "y" })
			interpreter.defineGlobalVariable(name, new ExpressionValue(new TreeNode(
					new SymbolicVariable(name, -1, -1, Type.INT, SymbolicVariableType.GLOBALVARIABLE, null, null))));
		// mode stays a concrete 0, unlike x and y.
		interpreter.defineGlobalVariable("mode", new ExpressionValue(0));
		interpreter.addFunctinToStack("classify");
		// Two worker threads; false is the silentMode flag that the dispatcher passes to each
		// executeNext call.
		interpreter.startDispatch(new MultiThreadDispatcher(2, false));
	}
}
