/*
 * Runs a C program concretely by walking its parse tree with an explicit stack of
 * InterpretableNode objects instead of Java recursion. interpreteFile parses the source with the
 * ANTLR lexer and parser, declares the globals, loads main's statements onto the stack, and then
 * loops until the stack is empty, visiting each popped node. A node that needs operand values
 * pushes itself back, schedules the operand, and is visited again once the operand's result has
 * been attached to it, so one node may be visited several times. Variables live in a global map
 * and in a stack of per-call frames. When an operand is symbolic, results are built as TreeNode
 * operator trees instead of numbers, while if, while, do and for conditions must be concrete
 * booleans.
 */
package crim.analyzer.concrete;

import crim.analyzer.CycleArray;
import crim.analyzer.ExpressionValue;
import crim.analyzer.Function;
import crim.analyzer.Parameter;
import crim.analyzer.TreeNode;
import crim.analyzer.execute.SymboExecutor;
import crim.analyzer.node.AssignmentNode;
import crim.analyzer.node.BreakNode;
import crim.analyzer.node.ContinueNode;
import crim.analyzer.node.DeclarationArrayNode;
import crim.analyzer.node.DeclarationVariableNode;
import crim.analyzer.node.DoNode;
import crim.analyzer.node.ExitFunctionNode;
import crim.analyzer.node.ForNode;
import crim.analyzer.node.FunctionCallNode;
import crim.analyzer.node.IfNode;
import crim.analyzer.node.InterpretableNode;
import crim.analyzer.node.PostPlusPlusNode;
import crim.analyzer.node.ReturnNode;
import crim.analyzer.node.SwitchNode;
import crim.analyzer.node.WhileNode;
import crim.analyzer.node.expression.AdditionNode;
import crim.analyzer.node.expression.ArrayCallNode;
import crim.analyzer.node.expression.BinaryExpressionNode;
import crim.analyzer.node.expression.BoolAndNode;
import crim.analyzer.node.expression.BoolEqualNode;
import crim.analyzer.node.expression.BoolGreaterNode;
import crim.analyzer.node.expression.BoolGreaterOrEqualNode;
import crim.analyzer.node.expression.BoolLessNode;
import crim.analyzer.node.expression.BoolLessOrEqualNode;
import crim.analyzer.node.expression.BoolNotEqualNode;
import crim.analyzer.node.expression.BoolOrNode;
import crim.analyzer.node.expression.DivisionNode;
import crim.analyzer.node.expression.ModuloNode;
import crim.analyzer.node.expression.MultiplicationNode;
import crim.analyzer.node.expression.SubstractionNode;
import crim.analyzer.node.expression.UnaryExpressionNode;
import crim.analyzer.node.expression.UnaryNode;
import crim.analyzer.parser.CLexer;
import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.BracketIndexVisitor;
import crim.analyzer.visitors.CaseFetchVisitor;
import crim.analyzer.visitors.ConstanteVisitor;
import crim.analyzer.visitors.ExpressionVisitor;
import crim.analyzer.visitors.FunctionArgumentVisitor;
import crim.analyzer.visitors.FunctionVisitor;
import crim.analyzer.visitors.GlobalVariableVisitor;
import crim.analyzer.visitors.InstructionVisitor;
import crim.analyzer.visitors.InterpreterVisitor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Each visit reads the node's data count, which is the number of operand values already attached
 * to it through addData. With fewer values than it needs, the node pushes itself and asks
 * ExpressionVisitor to compute the next operand. Once it has all of them, it computes its result
 * and hands it to whatever node is now on top of the stack with nodes.peek().addData. Control-flow
 * nodes use the same stack both to loop, by pushing themselves below their body, and to unwind, by
 * popping until they reach a marker node.
 */
public class Interpreter implements InterpreterVisitor {

	/**
	 * Work stack: the top node is the next one execute() visits, so a statement list is pushed in
	 * reverse to make its first statement run first.
	 */
	protected Deque<InterpretableNode> nodes;
	protected Map<String, ExpressionValue> globalVariables;
	protected Map<String, ExpressionValue> assignedVariables; //At the end of the symbolic execution it will contains the variables that have been reassigned and their assigned value.
	protected Map<String, CycleArray> globalArrays;
	/**
	 * One map per active function call, with the current call on top. Lookups check only the top
	 * map and then the globals, so a callee never sees its caller's locals. localArrays follows
	 * the same layout.
	 */
	protected Deque<HashMap<String, ExpressionValue>> localVariables;
	protected Deque<HashMap<String, CycleArray>> localArrays;
	protected boolean displayDebugInfo;
	protected Map<String, Function> functionMap;
	/**
	 * Per-name counters handed out by getCounterForVar.
	 */
	protected Map<String,Integer> symbolicVarCounters;
	/**
	 * Every node execute() has taken from the stack, in visit order, with repeats for nodes that
	 * are revisited while gathering operands.
	 */
	protected List<InterpretableNode> history;
	
	/**
	 * functionMap stays null until interpreteFile or setFunctionMap assigns it.
	 */
	public Interpreter(){
		nodes = new LinkedList<InterpretableNode>();
		globalVariables = new HashMap <String, ExpressionValue>();
		assignedVariables =  new HashMap <String, ExpressionValue>();
		localVariables = new LinkedList<HashMap<String, ExpressionValue>>();
		globalArrays = new HashMap <String, CycleArray>();
		localArrays = new LinkedList<HashMap<String, CycleArray>>();
		// Debug printing is off unless the displayDebugInfo property in
		// SymboExecutor.ConfigProperties parses as true. A missing property defaults to false.
		displayDebugInfo = Boolean.parseBoolean(SymboExecutor.ConfigProperties.getProperty("displayDebugInfo", "false"));
		symbolicVarCounters = new HashMap <String,Integer>();
		history = new ArrayList<InterpretableNode>();
	}
	
	/**
	 * Stores the given collections as they are, without copying. This interpreter and whoever
	 * built it therefore share the same stack, scopes, counters and history, and each sees the
	 * other's changes.
	 */
	public Interpreter (Deque<InterpretableNode> nodes,
			Map<String, ExpressionValue> globalVariables, Map<String, ExpressionValue> assignedVariables,
			Deque<HashMap<String, ExpressionValue>> localVariables, Map<String, CycleArray> globalArrays, Deque<HashMap<String, CycleArray>> localArrays,
			boolean displayDebugInfo,
			Map<String, Integer> SymbolicVarCounters, Map<String, Function> functionMap,
			List<InterpretableNode> history) {
		this.nodes = nodes;
		this.globalVariables = globalVariables;
		this.localVariables = localVariables;
		this.assignedVariables = assignedVariables;
		this.globalArrays = globalArrays;
		this.localArrays = localArrays;
		this.displayDebugInfo = displayDebugInfo;
		this.symbolicVarCounters = SymbolicVarCounters;
		this.functionMap = functionMap;
		this.history = history;
	}
	
	/**
	 * Replaces the counter map, so the next getCounterForVar call for any name returns 0 again. A
	 * map obtained earlier from getSymbolicVarCounters is no longer updated.
	 */
	public void resetSymbolicVarCounter() {
		symbolicVarCounters = new HashMap <String,Integer>();		
	}

	/**
	 * Parses the file, declares the globals, builds the function map, and runs main's body in a
	 * frame of its own. It then prints main's locals and the globals. Only file and I/O errors are
	 * caught, and those just print a stack trace.
	 */
	public void interpreteFile(String fileName){
		try {
			CharStream inputStream = new ANTLRInputStream(new FileInputStream(fileName));
			CLexer lexer = new CLexer(inputStream);
			CommonTokenStream tStream = new CommonTokenStream(lexer);
			CParser parser = new CParser(tStream);
			long startTime = System.currentTimeMillis();
			System.out.println();
			ParseTree compilationUnit = parser.compilationUnit();
			// Globals are declared before any function runs. parseGlobalVariable and
			// parseGlobalArray read only the type, name and size, so each global starts at zero of
			// its type.
			GlobalVariableVisitor globalVariableVisitor = GlobalVariableVisitor.getInstance();
			globalVariableVisitor.computeGlobalDeclarations(compilationUnit);
			List<DeclarationVariableNode> globVarList = globalVariableVisitor.getGlobalDeclarationVariables();
			List<DeclarationArrayNode> globArrayList = globalVariableVisitor.getGlobalDeclarationArrays();
			for(DeclarationVariableNode dsc : globVarList)
				parseGlobalVariable(dsc);
			for(DeclarationArrayNode dsc : globArrayList)
				parseGlobalArray(dsc);
			FunctionVisitor funcVisitor = new FunctionVisitor(null);
			functionMap = funcVisitor.getFunctions(compilationUnit);
			InstructionVisitor instVisitor = new InstructionVisitor();
			// main's statements are loaded without an ExitFunctionNode below them, so a return
			// inside main pops the whole stack and ends execute().
			LinkedList<InterpretableNode> highLevelInstructionList = instVisitor.getParseTreeList(functionMap.get("main").getNode());
			// main's frame must exist before execute() starts, because local declarations are
			// stored in the top frame and are dropped when there is none.
			prepareLocalVariablesForNewFunction();
			appendListToStack(highLevelInstructionList);
			execute();
			// Nothing pops main's frame, so it is still the top frame here and its locals are the
			// ones printed.
			displayAllLocalVariables("main");
			displayAllGlobalVariables();
			long endTime = System.currentTimeMillis();
			// Elapsed milliseconds are divided by 1000 and then by 60 in float arithmetic, so
			// 90000 ms prints 1.5 minutes.
			System.out.println("Computation took "+(float)(endTime-startTime)/1000/60+" minutes.");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Pushes from the tail so the list's head ends up on top and runs first: for [a, b, c] it
	 * pushes c, then b, then a. The caller's list is emptied in the process.
	 */
	public void appendListToStack(LinkedList<InterpretableNode> list) {
		while(!list.isEmpty())
			nodes.push(list.removeLast());
		
	}

	//Pops and visits nodes until the stack is empty
	private void execute() {
		
		while(!nodes.isEmpty()){
			
			// Recorded before the visit, so a node visited three times while it gathers operands
			// appears three times.
			history.add(nodes.peek());
			
			nodes.pop().accept(this);
		}
	}
	
	

	
	
	
	/**
	 * Builds the whole listing first and prints it in one display() call, so it comes out as one
	 * block under the DisplayLock.
	 */
	public void displayAllGlobalVariables(){
		StringBuffer stb = new StringBuffer();
		stb.append("Global variables: \n");
		for(String key : globalVariables.keySet()){
			stb.append(key+"="+globalVariables.get(key).toString());
			stb.append("\n");
		}
		display(stb.toString());
	}
	
	/**
	 * Lists only the top frame, which belongs to whichever call is current. peek() returns null on
	 * an empty deque, so at least one frame must be pushed.
	 */
	public void displayAllLocalVariables(String functionName){
		StringBuffer stb = new StringBuffer();
		stb.append("Local variables for function "+functionName+" :\n");
		for(String key : localVariables.peek().keySet()){
			stb.append(key+"="+localVariables.peek().get(key).toString());
			stb.append("\n");
		}
		display(stb.toString());
	}
	
	public void pushNode(InterpretableNode node){
		nodes.push(node);
	}
	
	public InterpretableNode peekNode(){
		return nodes.peek();
	}
	
	/**
	 * Called on each function entry. The variable and array stacks are pushed here together and
	 * popped together in removeLocalVariablesOnExitingFunction, so their tops belong to the same
	 * call.
	 */
	public void prepareLocalVariablesForNewFunction(){
		localVariables.push(new HashMap<String, ExpressionValue>());
		localArrays.push(new HashMap<String, CycleArray>());
	}
	
	public void removeLocalVariablesOnExitingFunction(){
		localVariables.pop();
		localArrays.pop();
	}
	
	/**
	 * Checks the current frame first and then the globals, so a local array shadows a global one
	 * with the same name.
	 */
	public boolean isArrayDefined(String name){
		CycleArray result = null;
		HashMap<String, CycleArray> localContext = localArrays.peek();
		if(localContext != null)
			result = localContext.get(name);
		if(result == null)
			result = globalArrays.get(name);
		if(result == null)
			return false;
		return true;
	}
	
	/**
	 * Uses the same local-then-global order as isArrayDefined, so a local variable shadows a
	 * global with the same name.
	 */
	public boolean isVariableDefined(String name){
		ExpressionValue result = null;
		HashMap<String, ExpressionValue> localContext = localVariables.peek();
		if(localContext != null)
			result = localContext.get(name);
		if(result == null)
			result = globalVariables.get(name);
		if(result == null)
			return false;
		return true;
	}
	
	/**
	 * Looks up the name in the same order as isVariableDefined. An unknown name ends the whole
	 * program with status 1 instead of returning null.
	 */
	public ExpressionValue getVariableValue(String name){
		ExpressionValue result = null;
		HashMap<String, ExpressionValue> localContext = localVariables.peek();
		if(localContext != null)
			result = localContext.get(name);
		if(result == null)
			result = globalVariables.get(name);
		if(result == null){
			System.err.println("Variable "+name+" not found in Interpreter.getVariableValue().");
			System.exit(1);
		}
		return result;
	}
	
	/**
	 * Unlike getArrayValue, a missing array returns null instead of ending the program.
	 */
	public CycleArray getArray(String name){
		CycleArray result = null;
		HashMap<String, CycleArray> localContext = localArrays.peek();
		if(localContext != null)
			result = localContext.get(name);
		if(result == null)
			result = globalArrays.get(name);
		return result;
	}
	
	public ExpressionValue getArrayValue(String name,int index){
		CycleArray resultArray = null;
		ExpressionValue result = null;
		HashMap<String, CycleArray> localContext = localArrays.peek();
		if(localContext != null)
			resultArray = localContext.get(name);
		if(resultArray == null)
			resultArray = globalArrays.get(name);
		if(resultArray == null){
			System.err.println("Array "+name+" not found in Interpreter.getArrayValue().");
			System.exit(1);
		}
		// The index is used directly on the array returned by getValues(), so an index outside it
		// throws ArrayIndexOutOfBoundsException.
		result = resultArray.getValues()[index];
		
		return result;
	}
	
	/**
	 * Only updates a name where it already exists, checking the current frame first and then the
	 * globals. It never creates a variable, so the name must be declared first, or the program
	 * exits with status 1.
	 */
	public void setVariableValue(String name, ExpressionValue value){
		Object result = null;
		HashMap<String, ExpressionValue> localContext = localVariables.peek();
		if(localContext != null){
			result = localContext.get(name);
			if(result != null){
				localContext.put(name, value);
				return;
			}
		}
		if(result == null){
			result = globalVariables.get(name);
			if(result != null){
				globalVariables.put(name, value);
				return;
			}
		}
		System.err.println("Variable "+name+" not found in setVariableValue()");
		System.exit(1);
	}
	
	/**
	 * Writes one element in place in the array found by the same local-then-global search. The
	 * array must already exist, or the program exits with status 1.
	 */
	public void setArrayValue(String name, int index, ExpressionValue value){
		Object result = null;
		HashMap<String, CycleArray> localContext = localArrays.peek();
		if(localContext != null){
			result = localContext.get(name);
			if(result != null){
				localContext.get(name).getValues()[index]=value;
				return;
			}
		}
		if(result == null){
			result = globalArrays.get(name);
			if(result != null){
				globalArrays.get(name).getValues()[index]=value;
				return;
			}
		}
		System.err.println("Array "+name+" not found in setArrayValue()");
		System.exit(1);
	}
	
	public void defineGlobalVariable(String name, ExpressionValue value){
		globalVariables.put(name, value);
	}
	
	public void defineGlobalArray(String name, CycleArray array){
		globalArrays.put(name, array);
	}
	
	/**
	 * Stores the value in the current frame only; with no frame pushed, it is dropped. Defining a
	 * name that already exists replaces its value.
	 */
	public void defineLocalVariable(String name, ExpressionValue value){
		HashMap<String, ExpressionValue> localContext = localVariables.peek();
		if(localContext != null){
			localContext.put(name, value);
		}
	}
	
	public void defineLocalArray(String name, CycleArray array){
		HashMap<String, CycleArray> localContext = localArrays.peek();
		if(localContext != null)
			localContext.put(name, array);
	}
	
	
	/**
	 * Returns 0 the first time a name is seen and counts up on later calls, so three calls for "x"
	 * return 0, 1 and 2.
	 */
	public int getCounterForVar(String SymboVar, String type) {	
		int nextInt = 0;
		int prevInt;
		
		if (symbolicVarCounters.containsKey(SymboVar)){
			prevInt = symbolicVarCounters.get(SymboVar);
			
			nextInt = prevInt + 1;
			
			symbolicVarCounters.put(SymboVar, nextInt);

		} else {
			symbolicVarCounters.put(SymboVar, 0);
		}
		
		
		return nextInt;
	}
	
	@Override
	public void visit(PostPlusPlusNode postPlusPlusNode) {
		// Child 0 is the operand's text, so only a plain variable can be incremented. The result
		// is written through setVariableValue, which requires the name to exist.
		String varName  = postPlusPlusNode.getChild(0).getText();
		ExpressionValue value = getVariableValue(varName);
		ExpressionValue newValue = null;
		// A symbolic value becomes the tree (+ value 1). A concrete value keeps its kind, so a
		// float stays a float and an int stays an int. Any other kind exits the program.
		if(value.isSymbolic()){
			TreeNode plusOp = new TreeNode("+");
			plusOp.addChild(new TreeNode(value));
			TreeNode constanteOne = new TreeNode(new ExpressionValue(1));
			plusOp.addChild(constanteOne);
			newValue = new ExpressionValue(plusOp);
		}else if(value.isFloat()){
			newValue = new ExpressionValue(value.getNumberValue().floatValue()+1);
		}else if(value.isInteger()){
			newValue = new ExpressionValue(value.getNumberValue().intValue()+1);
		}else{
			System.err.println("The operator ++ is defined on Integers and Floats only !");
			System.exit(1);
		}
		setVariableValue(varName, newValue);
		// A name present in the globals is also recorded in assignedVariables with its new value.
		if(globalVariables.containsKey(varName))
			assignedVariables.put(varName, newValue);
	}
	
	@Override
	public void visit(AssignmentNode ctx) {
		
		// Values arrive in order: first the right-hand side (child 2), then, for an element target
		// such as a[i], the index. Case 0 starts the right-hand side. Case 1 either stores a
		// scalar or, for a target whose text contains '[', evaluates the index from the node that
		// BracketIndexVisitor extracts. Case 2 stores the array element.
		switch (ctx.getDataCount()) {
		case 0:
			nodes.push(ctx);
			ExpressionVisitor exVis = new ExpressionVisitor();
			exVis.computeExpression(ctx.getChild(2), this);
			break;
		case 1:
			if (ctx.getChild(0).getText().contains("[")) {
				nodes.push(ctx);
				ExpressionVisitor exVis1 = new ExpressionVisitor();
				BracketIndexVisitor biv = new BracketIndexVisitor();
				ctx.getChild(0).accept(biv);
				exVis1.computeExpression(biv.getNode(), this);
			} else {
				String varName = ctx.getChild(0).getText();				
				ExpressionValue value = ctx.getData();
				// The value passes through TransformExpValToInt, so a symbolic comparison assigned
				// to a variable is stored as a tree yielding 1 or 0 rather than as a boolean.
				ExpressionValue transformedValue = TransformExpValToInt(value);
				setVariableValue(varName, transformedValue);
				if(globalVariables.containsKey(varName))
					assignedVariables.put(varName, transformedValue);			}
			break;
		case 2:
			// The array name is the target text before the first '[', so for "buf[i+1]" it is
			// "buf".
			String arrayName = ctx.getChild(0).getText().substring(0, ctx.getChild(0).getText().indexOf("["));
			int index = ctx.getIndex();
			ExpressionValue value = ctx.getData();
			setArrayValue(arrayName, index, value);
			// Global array writes are logged per element: writing index 3 of global array a uses
			// the key "a-index-3".
			if(globalArrays.containsKey(arrayName))
				assignedVariables.put(arrayName+"-index-"+index, value);
			break;
		default:
			System.err.println("More than one data count should not happen with an assignment");
			System.exit(-1);
		}
	}
	
	/**
	 * Concrete ints and floats pass through unchanged, and other concrete kinds are rebuilt from
	 * getNumberValue(). A symbolic variable or an arithmetic or ite tree also passes through. A
	 * comparison or logical tree becomes ite(value, 1, 0). Anything else, including a symbolic
	 * value with no tree, exits with status -1.
	 */
	private ExpressionValue TransformExpValToInt(ExpressionValue value) {
		if (value.isConcrete()) {
			if (!(value.isInteger()||value.isFloat())) 
				return new ExpressionValue(value.getNumberValue());
			else
				return value;
		} else if (value.isSymbolic()) {
			TreeNode rValue = value.getSymbolicValue();
			if (rValue != null) {
				// && binds tighter than ||, so a bare symbolic variable passes on its own.
				// matches() must match the whole operator string, so each alternative must equal
				// the operator exactly.
				if (rValue.getSymbolicVariable() != null || rValue.getOperator() != null && rValue.getOperator().matches("[+]|-|[*]|/|mod|div|ite"))
					return value;
				else if(rValue.getOperator() != null && rValue.getOperator().matches(">|<|<=|>=|=|and|or|not|/=")) {
					TreeNode ite = new TreeNode("ite");
					ite.addChild(new TreeNode(value));
					ite.addChild(new TreeNode(1));
					ite.addChild(new TreeNode(0));
					return new ExpressionValue(ite);
				}		
			}
		} 
		System.err.println("Wrong type to Transfer to an Integer");
		System.exit(-1);
		return null;
	}

	///////////////////////
	// Arithmetic Opération comes here
	///////////////////////
	
	private void visitBinaryNode(BinaryExpressionNode ctx) {
		// Gathers the two operands in order. With no data it evaluates child 0, the left side;
		// with one value it evaluates child 2, the right side, since child 1 is the operator
		// token. The node is pushed back both times so it can receive the value and be revisited.
		if (ctx.getDataCount() == 0) {
			nodes.push(ctx);
			ExpressionVisitor exVis = new ExpressionVisitor();
			exVis.computeExpression(ctx.getChild(0), this);
		} else if (ctx.getDataCount() == 1) {
			nodes.push(ctx);
			ExpressionVisitor exVis = new ExpressionVisitor();
			exVis.computeExpression(ctx.getChild(2), this);
		} else {
			System.err.println("Should not treat more operand for this binary node");
			System.exit(-1);
		}
	}
	
	private void visitBinaryLogicalNode(BinaryExpressionNode ctx) {
		if (ctx.getDataCount() == 0) {
			nodes.push(ctx);
			ExpressionVisitor exVis = new ExpressionVisitor();
			exVis.computeExpression(ctx.getChild(0), this);
		} else if (ctx.getDataCount() == 1) {
			// As in C, a concrete left operand that decides (false for &&, true for ||) is the
			// result, and the right operand is not evaluated.
			ExpressionValue left = ctx.getExpression1();
			// instanceof binds tighter than ==, so this compares left with whether the node is an
			// OR. A false left side on an AND, or a true one on an OR, decides the result.
			if (!left.isSymbolic() && left.getBoolValue() == ctx instanceof BoolOrNode) {
				// The node is not pushed back, so the top of the stack is the node that was
				// waiting for this expression, and it takes the result directly.
				nodes.peek().addData(new ExpressionValue(left.getBoolValue()));
				return;
			}
			nodes.push(ctx);
			ExpressionVisitor exVis = new ExpressionVisitor();
			exVis.computeExpression(ctx.getChild(2), this);
		} else {
			System.err.println("Should not treat more operand for this binary logical node");
			System.exit(-1);
		}
	}

	@Override
	public void visit(AdditionNode ctx) {
		// With fewer than two values the operands are still being gathered. With two values, the
		// sum is computed numerically when both are concrete, or as a "+" tree otherwise, and is
		// handed to the waiting node.
		if(ctx.getDataCount() < 2){
			visitBinaryNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				Number expressionValue = exp1.addition(exp2);
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {			
				newExpressionValue = symbolicTreatementForBinaryOp(exp1, exp2, "+");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with an addition");
			System.exit(-1);
		}
	}
	
	/**
	 * Callers use it only when at least one operand is symbolic; with both concrete it returns
	 * null. Symbolic operands are first made boolean by changeCondition, and concrete ones become
	 * boolean leaves. For example, x || y > 2 with symbolic x and y gives or(not(= x 0), (> y 2)).
	 */
	private ExpressionValue symbolicTreatementForLogicalBinaryOp(ExpressionValue exp1, ExpressionValue exp2, String op) {
		ExpressionValue newExpressionValue = null;
		TreeNode exp1Node = null;
		TreeNode exp2Node = null;
		
		if(exp1.isSymbolic())
			exp1Node = changeCondition(exp1);
		if(exp2.isSymbolic())
			exp2Node = changeCondition(exp2);
		
		
		//One symbolic one concrete
		if (exp1.isSymbolic() && !exp2.isSymbolic()) {
			TreeNode operator = new TreeNode(op);
			operator.addChild(exp1Node);
			operator.addChild(new TreeNode(exp2.getBoolValue()));
			
			newExpressionValue = new ExpressionValue(operator);
		} else if (!exp1.isSymbolic() && exp2.isSymbolic()) {
			TreeNode operator = new TreeNode(op);
			operator.addChild(new TreeNode(exp1.getBoolValue()));
			operator.addChild(exp2Node);

			newExpressionValue = new ExpressionValue(operator);

		//Two symbolic values
		} else if (exp1.isSymbolic() && exp2.isSymbolic()) {
			TreeNode operator = new TreeNode(op);
			operator.addChild(exp1Node);
			operator.addChild(exp2Node);

			newExpressionValue = new ExpressionValue(operator);
		} 
		return newExpressionValue;
	}
	
	/**
	 * Works like the logical version but leaves operands as they are: a symbolic side contributes
	 * its own tree and a concrete side becomes a number leaf, so x - 3 gives (- x 3). Returns null
	 * if neither side is symbolic.
	 */
	private ExpressionValue symbolicTreatementForBinaryOp(ExpressionValue exp1, ExpressionValue exp2, String op) {
		ExpressionValue newExpressionValue = null;
		//One symbolic one concrete
		if (exp1.isSymbolic() && !exp2.isSymbolic()) {
			TreeNode operator = new TreeNode(op);
			operator.addChild(exp1.getSymbolicValue());
			operator.addChild(new TreeNode(exp2.getNumberValue()));

			newExpressionValue = new ExpressionValue(operator);
		} else if (!exp1.isSymbolic() && exp2.isSymbolic()) {
			TreeNode operator = new TreeNode(op);
			operator.addChild(new TreeNode(exp1.getNumberValue()));
			operator.addChild(exp2.getSymbolicValue());

			newExpressionValue = new ExpressionValue(operator);

		//Two symbolic values
		} else if (exp1.isSymbolic() && exp2.isSymbolic()) {
			TreeNode operator = new TreeNode(op);
			operator.addChild(exp1.getSymbolicValue());
			operator.addChild(exp2.getSymbolicValue());

			newExpressionValue = new ExpressionValue(operator);
		} 
		return newExpressionValue;
	}

	@Override
	public void visit(SubstractionNode ctx) {
		if(ctx.getDataCount() < 2){
			visitBinaryNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				Number expressionValue = exp1.substraction(exp2);
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {			
				newExpressionValue = symbolicTreatementForBinaryOp(exp1, exp2, "-");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a substraction");
			System.exit(-1);
		}
	}

	@Override
	public void visit(MultiplicationNode ctx) {
		if(ctx.getDataCount() < 2){
			visitBinaryNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				Number expressionValue = exp1.multiplication(exp2);
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {			
				newExpressionValue = symbolicTreatementForBinaryOp(exp1, exp2, "*");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a multiplication");
			System.exit(-1);
		}
	}

	@Override
	public void visit(DivisionNode ctx) {
		if(ctx.getDataCount() < 2){
			visitBinaryNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				Number expressionValue = exp1.division(exp2);
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {			
				// For a symbolic result, the operator depends on the operand kinds. If neither
				// side reports isFloat(), the tree uses "div"; otherwise it uses "/". So x / 2,
				// with an int 2 and a symbolic x that is not float, gives (div x 2).
				if (!(exp1.isFloat()||exp2.isFloat())) {
					newExpressionValue = symbolicTreatementForBinaryOp(exp1,exp2, "div");
				}else {
					newExpressionValue = symbolicTreatementForBinaryOp(exp1, exp2, "/");
				}
				
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a multiplication");
			System.exit(-1);
		}
	}

	@Override
	public void visit(ModuloNode ctx) {
		if(ctx.getDataCount() < 2){
			visitBinaryNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				Number expressionValue = exp1.modulo(exp2);
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {			
				//ToDO: What Should be done for Two Symbolic Values ???
				newExpressionValue = symbolicTreatementForBinaryOp(exp1, exp2, "mod");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a modulo expression");
			System.exit(-1);
		}

	}
	
	/**
	 * Evaluates child 1, the operand after the operator token. ReturnNode also uses this to
	 * evaluate the returned expression.
	 */
	private void visitUnaryNode(UnaryExpressionNode ctx) {
		if (ctx.getDataCount() == 0) {
			nodes.push(ctx);
			ExpressionVisitor exVis = new ExpressionVisitor();
			exVis.computeExpression(ctx.getChild(1), this);
		} else {
			System.err.println("Should not treat more operand for this binary node");
			System.exit(-1);
		}
	}
	
	private void visitLogicalUnaryNode(UnaryExpressionNode ctx) {
		if (ctx.getDataCount() == 0) {
			nodes.push(ctx);
			ExpressionVisitor exVis = new ExpressionVisitor();
			exVis.computeExpression(ctx.getChild(1), this);
		} else {
			System.err.println("Should not treat more operand for this binary node");
			System.exit(-1);
		}
	}
	

	@Override
	public void visit(UnaryNode ctx) {
		// Child 0 holds the operator text, and only "-" and "!" are handled. With one value, the
		// operand has arrived and the result is produced.
		if (ctx.getDataCount() < 1) {
			if (ctx.getChild(0).getText().compareTo("-") == 0)
				visitUnaryNode(ctx);
			else if (ctx.getChild(0).getText().compareTo("!") == 0)
				visitLogicalUnaryNode(ctx);
		}else if(ctx.getDataCount() == 1){
			ExpressionValue newExpressionValue = null; 
			if (ctx.getChild(0).getText().compareTo("-") == 0) {
				ExpressionValue exp = ctx.getExpressionValue();
				if (!exp.isSymbolic()){
					Number expressionValue = exp.unaryMinus();
					newExpressionValue = new ExpressionValue(expressionValue);
				}else{
					// Symbolic negation is written as subtraction from zero: (- 0 x).
					TreeNode minus = new TreeNode("-");
					minus.addChild(new TreeNode(0));
					minus.addChild(exp.getSymbolicValue());
					newExpressionValue = new ExpressionValue(minus);
				}
				nodes.peek().addData(newExpressionValue);
			}
			if (ctx.getChild(0).getText().compareTo("!") == 0) {
				ExpressionValue exp = ctx.getExpressionValue();
				if (!exp.isSymbolic()){
					boolean expressionValue = !exp.getBoolValue();
					newExpressionValue = new ExpressionValue(expressionValue);
				}else{
					// changeCondition first turns a non-boolean operand into a test against zero,
					// so !x with symbolic x becomes not(not(= x 0)).
					TreeNode not= new TreeNode("not");
					TreeNode expNode= changeCondition(exp);
					not.addChild(expNode);
					newExpressionValue = new ExpressionValue(not);
				}
				nodes.peek().addData(newExpressionValue);
			}
		}
		else {
			System.err.println("More than one data count should not happen with a unary expression");
			System.exit(-1);
		}		
	}


	///////////////////////
	// Arithmetic Opération stop here
	///////////////////////

	@Override
	public void visit(ArrayCallNode ctx) {
		// Child 0 is the array name and child 2 the index expression. The index is evaluated
		// first, and the element is then read from the current frame or the globals.
		if (ctx.getDataCount() < 1) {
			nodes.push(ctx);
			ExpressionVisitor exVis = new ExpressionVisitor();
			exVis.computeExpression(ctx.getChild(2), this);
		} else if (ctx.getDataCount() == 1) {
			ExpressionValue newExpressionValue = null;
			String arrayName = ctx.getChild(0).getText();
			ExpressionValue expVal = ctx.getExpressionValue();
			// Only an integer index value is converted; any other kind leaves index at -1.
			int index = -1;
			if(expVal.isInteger())
				index = expVal.getNumberValue().intValue();
			newExpressionValue = getArrayValue(arrayName, index);
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than one data count should not happen with a unary expression");
			System.exit(-1);
		}	
	}
	
	@Override
	public void visit(ReturnNode ctx) {
		// With two children, as for a return without an expression, nothing is evaluated. The
		// stack is popped down to the current call's ExitFunctionNode, discarding the rest of the
		// body and any loops in between. The marker is pushed back so it still closes the frame.
		if(ctx.getChildCount() == 2){
			while(!nodes.isEmpty()){
				InterpretableNode pt = nodes.pop();
				if(pt instanceof ExitFunctionNode){
					nodes.push(pt);
					break;
				}
			}
		} else if (ctx.getDataCount() < 1) 
			visitUnaryNode(ctx);
		else {
			if (ctx.getDataCount() == 1) {
				// Once the value has arrived, unwinding works as for a bare return. The value is
				// attached to the ExitFunctionNode, which later hands it to the caller.
				while(!nodes.isEmpty()){
					InterpretableNode pt = nodes.pop();
					if(pt instanceof ExitFunctionNode){
						nodes.push(pt);
						pt.addData(ctx.getExpressionValue());
						break;
					}
				}
			}else{
			System.err.println("More than one data count should not happen with a return expression");
			System.exit(-1);
			}
		}

	}
	
	@Override
	public void visit(BoolEqualNode ctx) {
		if(ctx.getDataCount() < 2){
			visitBinaryNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				// Concrete operands are compared as doubles, so an int 3 and a float 3.0 are
				// equal.
				boolean expressionValue = exp1.getNumberValue().doubleValue() == exp2.getNumberValue().doubleValue();
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {
				newExpressionValue = symbolicTreatementForBinaryOp(exp1, exp2, "=");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a modulo expression");
			System.exit(-1);
		}
	
	}

	@Override
	public void visit(BoolGreaterOrEqualNode ctx) {
		if(ctx.getDataCount() < 2){
			visitBinaryNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				boolean expressionValue = exp1.getNumberValue().doubleValue() >= exp2.getNumberValue().doubleValue();
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {
				newExpressionValue = symbolicTreatementForBinaryOp(exp1, exp2, ">=");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a modulo expression");
			System.exit(-1);
		}
	
	}
	
	@Override
	public void visit(BoolGreaterNode ctx) {
		if(ctx.getDataCount() < 2){
			visitBinaryNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				boolean expressionValue = exp1.getNumberValue().doubleValue() > exp2.getNumberValue().doubleValue();
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {
				newExpressionValue = symbolicTreatementForBinaryOp(exp1, exp2, ">");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a modulo expression");
			System.exit(-1);
		}
	
	}

	@Override
	public void visit(BoolLessNode ctx) {
		if(ctx.getDataCount() < 2){
			visitBinaryNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				boolean expressionValue = exp1.getNumberValue().doubleValue() < exp2.getNumberValue().doubleValue();
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {
				newExpressionValue = symbolicTreatementForBinaryOp(exp1, exp2, "<");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a modulo expression");
			System.exit(-1);
		}
	
	}
	
	@Override
	public void visit(BoolLessOrEqualNode ctx) {
		if(ctx.getDataCount() < 2){
			visitBinaryNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				boolean expressionValue = exp1.getNumberValue().doubleValue() <= exp2.getNumberValue().doubleValue();
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {
				newExpressionValue = symbolicTreatementForBinaryOp(exp1, exp2, "<=");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a modulo expression");
			System.exit(-1);
		}
	
	}
	
	@Override
	public void visit(BoolNotEqualNode ctx) {
		if(ctx.getDataCount() < 2){
			visitBinaryNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				boolean expressionValue = exp1.getNumberValue().doubleValue() != exp2.getNumberValue().doubleValue();
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {
				// Inequality is written "/=" in trees, the same spelling that changeCondition and
				// TransformExpValToInt treat as a condition.
				newExpressionValue = symbolicTreatementForBinaryOp(exp1, exp2, "/=");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a modulo expression");
			System.exit(-1);
		}
	
	}
	
	@Override
	public void visit(BoolOrNode ctx) {
		// Operands are gathered by visitBinaryLogicalNode, so a concrete true left side ends the
		// node before the right side is evaluated and this two-value branch is never reached.
		if(ctx.getDataCount() < 2){
			visitBinaryLogicalNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				boolean expressionValue = exp1.getBoolValue()||exp2.getBoolValue();
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {			
				newExpressionValue = symbolicTreatementForLogicalBinaryOp(exp1, exp2, "or");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a modulo expression");
			System.exit(-1);
		}
		
	}
	
	@Override
	public void visit(BoolAndNode ctx) {
		if(ctx.getDataCount() < 2){
			visitBinaryLogicalNode(ctx);
		}else if (ctx.getDataCount() == 2) {
			ExpressionValue exp1 = ctx.getExpression1();
			ExpressionValue exp2 = ctx.getExpression2();
			ExpressionValue newExpressionValue = null;
			if (!exp1.isSymbolic() && !exp2.isSymbolic()){
				boolean expressionValue = exp1.getBoolValue()&&exp2.getBoolValue();
				newExpressionValue = new ExpressionValue(expressionValue);
			} else {		
				newExpressionValue = symbolicTreatementForLogicalBinaryOp(exp1, exp2, "and");
			}
			nodes.peek().addData(newExpressionValue);
		} else {
			System.err.println("More than two data count should not happen with a modulo expression");
			System.exit(-1);
		}
		
	}


	@Override
	public void visit(IfNode ctx) {	
		// Child 2 is the condition, child 4 the then statement, and child 6 the else statement.
		// The node is pushed back only while the condition is being computed.
		if (ctx.getDataCount() == 0) {
			//pas encore de boolean dans la data
			nodes.push(ctx);
			ExpressionVisitor bev = new ExpressionVisitor();
			bev.computeExpression(ctx.getChild(2), this);
		}else if(ctx.getDataCount() == 1){
			ExpressionValue condition = ctx.getCondition();
			visitIfNode(condition, ctx);
		}
		
		
	}

	/**
	 * getBoolValue() returns null for a symbolic or non-boolean condition, which ends the program.
	 * Otherwise only the taken branch's statements are pushed, and the if node itself is gone from
	 * the stack.
	 */
	protected void visitIfNode(ExpressionValue conditionVal, IfNode ctx) {
		Boolean condition = conditionVal.getBoolValue();
		if(condition == null){
			System.err.println("Do node condition is not boolean or is Symbolic in a concrete context.");
			System.exit(-1);
		}
		InstructionVisitor instVisitor = new InstructionVisitor();
		if(condition){
			LinkedList<InterpretableNode> thenInstructionList = instVisitor.getParseTreeList(ctx.getChild(4));
			appendListToStack(thenInstructionList);
		}
		else{
			if(ctx.getChildCount() >= 6){
				LinkedList<InterpretableNode> elseInstructionList = instVisitor.getParseTreeList(ctx.getChild(6));
				appendListToStack(elseInstructionList);
			}	
		}
	}

	@Override
	public void visit(WhileNode ctx) {
		// Evaluates the condition in child 2; visitWhileNode then decides whether to run the body
		// in child 4.
		if(ctx.getDataCount() == 0){
			nodes.push(ctx);
			ExpressionVisitor bev = new ExpressionVisitor();
			bev.computeExpression(ctx.getChild(2), this);
		}else if(ctx.getDataCount() == 1){
			ExpressionValue condition = ctx.getCondition();
			visitWhileNode(condition, ctx);
		}
		
	}
	
	protected void visitWhileNode(ExpressionValue conditionVal, WhileNode ctx) {
		// A symbolic or non-boolean condition ends the program, as it does for if.
		Boolean condition = conditionVal.getBoolValue();
		if(condition == null){
			System.err.println("While condition is not boolean or is Symbolic in a concrete context.");
			System.exit(-1);
		}
		InstructionVisitor instVisitor = new InstructionVisitor();
		if(condition == true){
			// The while node goes under its body and its stored condition is cleared. After the
			// body finishes, the node is visited again with no data and re-evaluates the
			// condition. When the condition is false nothing is pushed, and the loop ends.
			nodes.push(ctx);
			ctx.clearCondition();
			LinkedList<InterpretableNode> thenInstructionList = instVisitor.getParseTreeList(ctx.getChild(4));
			appendListToStack(thenInstructionList);
		}
	}

	@Override
	public void visit(DoNode ctx) {	
		InstructionVisitor instVisitor = new InstructionVisitor();
		// The first visit runs the body (child 1) once before any test and marks the node
		// executed. Later visits evaluate the condition in child 4 and let visitDoNode decide.
		if(!ctx.isExecuted()){
			nodes.push(ctx);
			ctx.setExecuted();
			LinkedList<InterpretableNode> thenInstructionList = instVisitor.getParseTreeList(ctx.getChild(1));
			appendListToStack(thenInstructionList);
		}else{
			if (ctx.getDataCount() == 0) {
				nodes.push(ctx);
				ExpressionVisitor bev = new ExpressionVisitor();
				bev.computeExpression(ctx.getChild(4), this);
			}else if(ctx.getDataCount() == 1){
				ExpressionValue condition = ctx.getCondition();
				visitDoNode(condition, ctx);
			}
		}
		
	}

	protected void visitDoNode(ExpressionValue condition, DoNode ctx) {
		// A false condition pushes nothing, so the do loop ends. A null condition exits as it does
		// for while.
		Boolean conditionVal = condition.getBoolValue();
		if(conditionVal == null){
			System.err.println("Do node condition is not boolean or is Symbolic in a concrete context.");
			System.exit(-1);
		}
		if(conditionVal){
			// The do body already ran; a true condition re-pushes the node, and clearing the
			// condition also clears the executed flag, so the next visit runs the body again.
			nodes.push(ctx);
			ctx.clearCondition();
		}
		
	}

	@Override
	public void visit(ForNode ctx) {		
		InstructionVisitor instVisitor = new InstructionVisitor();
		// Child 2, the initializer, runs only on the first visit. After that, each pass evaluates
		// child 4, and on true visitForNode runs child 8, the body, followed by child 6, the
		// increment.
		if(!ctx.isFirstPartExecuted()){
			nodes.push(ctx);
			ctx.setFirstPartExecuted();
			LinkedList<InterpretableNode> thenInstructionList = instVisitor.getParseTreeList(ctx.getChild(2));
			appendListToStack(thenInstructionList);
		}else{
			if (ctx.getDataCount() == 0) {
				nodes.push(ctx);
				ExpressionVisitor bev = new ExpressionVisitor();
				bev.computeExpression(ctx.getChild(4), this);
			}else if(ctx.getDataCount() == 1){
				ExpressionValue condition = ctx.getCondition();
				visitForNode(condition, ctx);
			}
		}
		
	}

	protected void visitForNode(ExpressionValue conditionVal,  ForNode ctx) {
		// A symbolic or non-boolean condition ends the program. A false condition leaves the for
		// node off the stack, which ends the loop.
		Boolean condition = conditionVal.getBoolValue();
		if(condition == null){
			System.err.println("Do node condition is not boolean or is Symbolic in a concrete context.");
			System.exit(-1);
		}
		if(condition){
			nodes.push(ctx);
			ctx.clearCondition();
			InstructionVisitor instVisitor = new InstructionVisitor();
			// The body and increment are joined into one list with the increment last. After
			// appendListToStack, the body is on top, then the increment, then the for node, which
			// tests again.
			LinkedList<InterpretableNode> bodyInstructionList = instVisitor.getParseTreeList(ctx.getChild(8));
			LinkedList<InterpretableNode> incInstructionList = instVisitor.getParseTreeList(ctx.getChild(6));
			//Ordered increment: Think to optimize if possible
			for(InterpretableNode in: incInstructionList){
				bodyInstructionList.addLast(in);
			}
			appendListToStack(bodyInstructionList);
		}
		
	}

	@Override
	public void visit(BreakNode ctx) {
		// Pops everything up to and including the innermost loop or switch node, so that node is
		// dropped and execution continues after it. If none is found, the stack is emptied, which
		// ends execute().
		boolean foundBreak = false;
		while(!nodes.isEmpty()){
			InterpretableNode pt = nodes.pop();
			if(pt instanceof WhileNode || pt instanceof ForNode || pt instanceof DoNode || pt instanceof SwitchNode){
				foundBreak = true;
				break;
			}
		}
		if(!foundBreak)
			System.err.println("No breakable statement found : Runtime Error");
	}
	
	@Override
	public void visit(ContinueNode ctx) {
		boolean foundContinue = false;
		while(!nodes.isEmpty()){
			InterpretableNode pt = nodes.pop();
			// A switch is not a continue target, so a continue inside a switch within a loop pops
			// the switch as well.
			if(pt instanceof WhileNode || pt instanceof ForNode || pt instanceof DoNode){
				foundContinue = true;
				// The loop node is put back. A while or do node then re-evaluates its condition.
				// For a for node, the increment is pushed on top so it runs before the test.
				nodes.push(pt);
				if(pt instanceof ForNode){
					ForNode node = (ForNode) pt;
					InstructionVisitor instVisitor = new InstructionVisitor();
					LinkedList<InterpretableNode> ForIncrementInstrList = instVisitor.getParseTreeList(node.getChild(6));
					appendListToStack(ForIncrementInstrList);
				}
				break;
			}
		}
		if(!foundContinue)
			System.err.println("No breakable statement found : Runtime Error");
	}
	
	@Override
	public void visit(SwitchNode ctx) {
		// The first visit collects the case nodes and the default from the body in child 4 and
		// keeps the switch node. The next visit evaluates the switch value in child 2. Each later
		// visit handles one case, indexed by currCase, and re-pushes the node for the next.
		if(!ctx.isFirstStepDone()){
			CaseFetchVisitor cfv = new CaseFetchVisitor();
			ctx.getChild(4).accept(cfv);
			ParseTree defaultnode = cfv.getDefaultnode();
			List<ParseTree> casenodes = cfv.getCaseNodes();
			ctx.setCaseNodes(casenodes);
			ctx.setDefaultNode(defaultnode);
			ctx.setFirstStepDone();
			nodes.push(ctx);
		}else{
			if (ctx.getDataCount() == 0) {
				nodes.push(ctx);
				ExpressionVisitor nev = new ExpressionVisitor();
				nev.computeExpression(ctx.getChild(2), this);
			}else{
				// With two cases, currCase runs through 0, 1, 2 (the default) and 3, when the
				// switch finally leaves the stack.
				if(ctx.getCurrCase() == ctx.getCaseNodes().size()+1 ){//We already performed the default case
					return;
				}
				int currCase = ctx.getCurrCase();
				ctx.advanceCase();
				nodes.push(ctx);
				InstructionVisitor instVisitor = new InstructionVisitor();	
				if(currCase < ctx.getCaseNodes().size()){
					if(ctx.isConditionVerified()){
						//A previous case already matched: fall through into this case's instructions.
						LinkedList<InterpretableNode> caseInstuctionList = instVisitor.getParseTreeList(ctx.getCaseNodes().get(currCase).getChild(3));
						appendListToStack(caseInstuctionList);
					} else {
						// Otherwise the case label in child 1 is evaluated by ConstanteVisitor and
						// compared with the switch value.
						ConstanteVisitor cv = new ConstanteVisitor();
						Number caseConstante = cv.getExpressionValue(ctx.getCaseNodes().get(currCase).getChild(1), this);
						visitSwitchNode(caseConstante, ctx.getSwitchVariable(), ctx, currCase);
					}
				} else {
					if(currCase == ctx.getCaseNodes().size()){ //The last case with ++ is the default one
						// The default body (child 2) runs after all the cases, wherever it appears
						// in the source and whether or not a case matched, unless a break has
						// already popped the switch.
						if(ctx.getDefaultNode() != null){
							LinkedList<InterpretableNode> defaultInstuctionList = instVisitor.getParseTreeList(ctx.getDefaultNode().getChild(2));
							appendListToStack(defaultInstuctionList);
						}
					}
				}
			}
		}
		
		
	}

	/**
	 * Compares by intValue(), so a switch value of 2.7 matches case 2. A match pushes the case
	 * body (child 3) and sets the verified flag, so each later case body falls through until a
	 * break.
	 */
	protected void visitSwitchNode(Number caseConstante, ExpressionValue SwitchVariable, SwitchNode ctx, int currCase) {
		Number SwitchVarVal = SwitchVariable.getNumberValue();
		if(SwitchVarVal == null){
			System.err.println("Switch Var is not a number or is Symbolic in a concrete context.");
			System.exit(-1);
		}
		
		InstructionVisitor instVisitor = new InstructionVisitor();
		if(caseConstante.intValue() == SwitchVarVal.intValue()){
			LinkedList<InterpretableNode> caseInstuctionList = instVisitor.getParseTreeList(ctx.getCaseNodes().get(currCase).getChild(3));
			appendListToStack(caseInstuctionList);
			ctx.setConditionVerified();
		}
	}
	
	@Override
	public void visit(FunctionCallNode ctx) {
		// The first visit resolves the callee by the name in child 0 and collects the argument
		// nodes from child 2. It exits on an unknown name or on an argument count that differs
		// from the parameter count.
		if(!ctx.isPreliminaryVisitDone()){
			ctx.setPreliminaryVisitDone();
			nodes.push(ctx);
			if(functionMap.containsKey(ctx.getChild(0).getText()))
				ctx.setFunction(functionMap.get(ctx.getChild(0).getText()));
			else {
				System.err.println("Undeclared function");
				System.exit(-1);
			}
			FunctionArgumentVisitor fav = new FunctionArgumentVisitor();
			ctx.getChild(2).accept(fav);
			ctx.setArgumentNodes(fav.getArguments());
			if(ctx.getFunction().getParametersCount() != ctx.GetArgumentCount()){
				System.err.println("Wrong number of arguments");
				System.exit(-1);
			}
		}else{
			// Arguments are evaluated one per visit, left to right, with the data count as the
			// index of the next argument. They are evaluated in the caller's frame, because the
			// callee's frame is pushed only afterwards.
			if(ctx.getDataCount() < ctx.GetArgumentCount()){
				nodes.push(ctx);
				ExpressionVisitor exVis = new ExpressionVisitor();
				exVis.computeExpression(ctx.getArgumentNodes().get(ctx.getDataCount()), this);
			}else{
				if(ctx.getDataCount() == ctx.GetArgumentCount()){
					// The marker goes below the function body, so a return, or the end of the
					// body, reaches it. It records whether the result must be given to the waiting
					// expression. The call node itself is not pushed back.
					nodes.push(new ExitFunctionNode(ctx.getChild(0).getText(),ctx.isSomethingToPush()));
					InstructionVisitor instVisitor = new InstructionVisitor();
					LinkedList<InterpretableNode> FunctionInstrList = instVisitor.getParseTreeList(functionMap.get(ctx.getChild(0).getText()).getNode());
					appendListToStack(FunctionInstrList);
					//Fill prepare local variables
					prepareLocalVariablesForNewFunction();
					for (int i = 0; i < ctx.getFunction().getParametersCount(); i++) {
						Parameter p = ctx.getFunction().getParameters().get(i);
						if (p.isArray()) {
							CycleArray ca = ctx.getExpressionValue(i).getArrayValue();
							defineLocalArray(p.getName(), ca);
						} else {
							// Each scalar parameter is declared at zero in the new frame and then
							// assigned, since setVariableValue only updates names that already
							// exist. Array parameters are bound to the CycleArray carried by the
							// argument value.
							declareVariable(p.getName(), p.getType(), false);
							setVariableValue(p.getName(), ctx.getExpressionValue(i));
						}
					}
				}else if(ctx.getDataCount() > ctx.GetArgumentCount()){
					System.err.println("Incorrect Number of arguments in calling function.");
				}
			}
		}
	}

	@Override
	public void visit(ExitFunctionNode ctx) {
		// If the call's value is wanted and a return supplied one, it goes to the node now on top,
		// which is the expression waiting for the call. The callee's frame is then dropped, so the
		// caller's frame is current again.
		if(ctx.getExpressionValue() != null && ctx.isSomethingToPush()){
			nodes.peek().addData(ctx.getExpressionValue());
		}
		removeLocalVariablesOnExitingFunction();
	}

	@Override
	public void visit(DeclarationVariableNode ctx) {
		String type = ctx.getType();
		String varName = ctx.getVarName();
		// Declares the variable in the current frame at zero of its type. A second declaration
		// with the same name resets it to zero.
		declareVariable(varName, type, false);
	}

	@Override
	public void visit(DeclarationArrayNode ctx) {
		String type = ctx.getType();
		String arrayName = ctx.getArrayName();
		int size = ctx.getSize();
		declareArray(arrayName, type, size, false);
	}
	
	/**
	 * Accepts only "int", starting at Integer 0, and "float", starting at Float 0.0f. Any other
	 * type string exits with status 1.
	 */
	private void declareVariable(String varName, String type, boolean isGlobal){
		if("int".equals(type)){
			Integer zero = new Integer(0);
			if(isGlobal)
				defineGlobalVariable(varName, new ExpressionValue(zero));
			else
				defineLocalVariable(varName, new ExpressionValue(zero));
		}else if ("float".equals(type)){
			Float zero = new Float(0.0f);
			if(isGlobal)
				defineGlobalVariable(varName, new ExpressionValue(zero));
			else
				defineLocalVariable(varName, new ExpressionValue(zero));
		}else{
			System.err.println("Unkwnown type: "+type);
			System.exit(1);
		}
	}
	
	/**
	 * Each element starts at 0 or 0.0f according to the type. An unknown type exits with status 1
	 * before the array is stored anywhere.
	 */
	private void declareArray(String arrayName, String type, int size, boolean isGlobal){
		CycleArray array = new CycleArray(arrayName, size);
		if("int".equals(type)){
			for(int i=0;i<array.getSize();i++)
				array.getValues()[i] = new ExpressionValue(0);
		}else if ("float".equals(type)){
			for(int i=0;i<array.getSize();i++)
				array.getValues()[i] = new ExpressionValue(0.0f);
		}else{
			System.err.println("Unkwnown type: "+type);
			System.exit(1);
		}
		if(isGlobal)
			defineGlobalArray(arrayName, array);
		else
			defineLocalArray(arrayName, array);
	}
	
	protected void parseGlobalVariable(DeclarationVariableNode ctx) {
		String type = ctx.getType();
		String varName = ctx.getVarName();
		
		declareVariable(varName, type, true);
	}
	
	protected void parseGlobalArray(DeclarationArrayNode ctx) {
		String type = ctx.getType();
		String arrayName = ctx.getArrayName();
		int size = ctx.getSize();
		
		declareArray(arrayName, type, size, true);
	}
	
	/**
	 * Prints only when debug output is enabled and the shared DisplayLock is not marked done. It
	 * holds the lock while printing, so its lines don't interleave with other code locking the
	 * same instance.
	 */
	protected void displayDebug(String text){
		if(displayDebugInfo && !DisplayLock.getInstance().isDone())
			synchronized(DisplayLock.getInstance()){
				System.out.println(text);
			}
	}
	
	
	/**
	 * Always prints, holding the same lock as displayDebug.
	 */
	protected void display(String text){
		synchronized(DisplayLock.getInstance()){
			System.out.println(text);
		}
	}
	
	/**
	 * These getters return the live collections, not copies, so callers can change this
	 * interpreter's state through them.
	 */
	public Deque<InterpretableNode> getNodes() {
		return nodes;
	}

	public Map<String, ExpressionValue> getGlobalVariables() {
		return globalVariables;
	}
	
	public Deque<HashMap<String, ExpressionValue>> getLocalVariables(){
		return localVariables;
	}
	

	public void setFunctionMap(Map<String,Function> functionMap) {
		this.functionMap = functionMap;
	}

	public Map<String, Function> getFunctionMap() {
		return functionMap;
	}

	public Map<String,Integer> getSymbolicVarCounters() {
		return symbolicVarCounters;
	}

	public List<InterpretableNode> getHistory() {
		return history;
	}

	public Map<String, CycleArray> getGlobalArrays() {
		return globalArrays;
	}

	public Deque<HashMap<String, CycleArray>> getLocalArrays() {
		return localArrays;
	}
	
	public Map<String, ExpressionValue> getAssignedVariables() {
		return assignedVariables;
	}
	
	/**
	 * Turns a symbolic value into a boolean condition under C's rule that nonzero is true. A bare
	 * symbolic variable or an arithmetic tree t becomes not(= t 0), so x + 1 becomes not(= (+ x 1)
	 * 0). A tree already headed by a comparison or logical operator is returned unchanged.
	 */
	protected TreeNode changeCondition(ExpressionValue conditionVal){
		TreeNode conditionNode = conditionVal.getSymbolicValue();
		TreeNode newCondNode = null;
		if(conditionNode.getSymbolicVariable() != null || !(conditionNode.getOperator().matches(">|<|<=|>=|=|and|or|not|/="))){
			TreeNode equalNode = new TreeNode("=");
			equalNode.addChild(conditionNode);
			equalNode.addChild(new TreeNode(new ExpressionValue(0)));
			newCondNode = new TreeNode("not");
			newCondNode.addChild(equalNode);
		}
		else
			newCondNode = conditionNode;
		
		return newCondNode;
	}
}
