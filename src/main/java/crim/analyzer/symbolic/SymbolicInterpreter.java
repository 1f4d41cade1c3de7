package crim.analyzer.symbolic;

import crim.analyzer.CycleArray;
import crim.analyzer.ExpressionValue;
import crim.analyzer.Function;
import crim.analyzer.concrete.Interpreter;
import crim.analyzer.dispatch.Dispatch;
import crim.analyzer.dispatch.SortKeyStrategy;
import crim.analyzer.execute.SymboExecutor;
import crim.analyzer.node.InterpretableNode;
import crim.analyzer.visitors.InstructionVisitor;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Interpreter that runs one path of a symbolic execution one node at a time. A node that splits
 * the path adds a deep clone of this interpreter to the branches; a dispatcher runs them all.
 * Conditions are concrete here; the subclasses decide how symbolic ones split.
 */
public class SymbolicInterpreter extends Interpreter {

	/**
	 * Shared by every instance, so ids stay unique across all paths, even when paths run on
	 * several threads.
	 */
	private static final AtomicInteger nextId = new AtomicInteger();

	/**
	 * The interpreters that go on after the current node; executeNext puts this one first, and a
	 * splitting node appends its clones.
	 */
	protected List<SymbolicInterpreter> branches = new ArrayList<SymbolicInterpreter>();
	protected PathCondition pathCondition;
	protected SymboExecutor symSim;
	protected Dispatch dispatch;
	protected int currentStep;
	protected int id;
	protected int maxStep;
	protected SortKeyStrategy sortKeyStrategy;
	protected int sortKey;

	public SymbolicInterpreter() {
		super();
		pathCondition = new PathCondition();
		// Every new interpreter gets a new id; the copy constructor is the one way to keep an id.
		id = nextId.getAndIncrement();
		// A value that is not an integer makes parseInt throw NumberFormatException.
		maxStep = Integer.parseInt(SymboExecutor.ConfigProperties.getProperty("maxStep", "100000"));
		sortKeyStrategy = SortKeyStrategy.BY_STEP;
	}

	/**
	 * Keeps the given state objects as they are, without copying them.
	 */
	public SymbolicInterpreter(Deque<InterpretableNode> nodes, Map<String, ExpressionValue> globalVariables,
			Map<String, ExpressionValue> assignedVariables, Deque<HashMap<String, ExpressionValue>> localVariables,
			Map<String, CycleArray> globalArrays, Deque<HashMap<String, CycleArray>> localArrays,
			Map<String, Integer> symbolicVarCounters, Map<String, Function> functionMap,
			List<InterpretableNode> history, PathCondition pathCondition, SymboExecutor symSim, Dispatch dispatch,
			int currentStep, int id, int maxStep, SortKeyStrategy sortKeyStrategy, int sortKey) {
		// The debug flag is read again from the configuration, not carried over from any other
		// interpreter.
		super(nodes, globalVariables, assignedVariables, localVariables, globalArrays, localArrays,
				Boolean.parseBoolean(SymboExecutor.ConfigProperties.getProperty("displayDebugInfo", "false")),
				symbolicVarCounters, functionMap, history);
		this.pathCondition = pathCondition;
		this.symSim = symSim;
		this.dispatch = dispatch;
		this.currentStep = currentStep;
		this.id = id;
		this.maxStep = maxStep;
		this.sortKeyStrategy = sortKeyStrategy;
		this.sortKey = sortKey;
	}

	/**
	 * Builds a new interpreter over the state objects of the given one.
	 */
	protected SymbolicInterpreter(SymbolicInterpreter inter) {
		// Shares every state object and keeps the id, so changes through one are seen by the
		// other; only the branch list is new and empty.
		this(inter.getNodes(), inter.getGlobalVariables(), inter.getAssignedVariables(), inter.getLocalVariables(),
				inter.getGlobalArrays(), inter.getLocalArrays(), inter.getSymbolicVarCounters(),
				inter.getFunctionMap(), inter.getHistory(), inter.getPathCondition(), inter.getSymSim(),
				inter.getDispatch(), inter.getCurrentStep(), inter.getId(), inter.getMaxStep(),
				inter.getSortKeyStrategy(), inter.getSortKey());
	}

	/**
	 * Copies every part of the state that a path changes, the nodes of the stack included; the
	 * function map, the dispatcher and the strategy are shared. The copy gets a new id.
	 */
	public SymbolicInterpreter deepClone() {
		// Nodes are copied so that two paths never share a stack entry.
		Deque<InterpretableNode> nodesCopy = new LinkedList<InterpretableNode>();
		for (InterpretableNode node : nodes)
			nodesCopy.addLast(node.copy());
		// An array passed to a function is in two frames: one copy keeps it shared.
		Map<CycleArray, CycleArray> arrayCopies = new IdentityHashMap<CycleArray, CycleArray>();
		// Globals go through the same identity map first, so a global array passed as an argument
		// maps to the same copy in the local frame.
		Map<String, CycleArray> globalArraysCopy = copyArrays(globalArrays, arrayCopies);
		Deque<HashMap<String, CycleArray>> localArraysCopy = new LinkedList<HashMap<String, CycleArray>>();
		for (HashMap<String, CycleArray> frame : localArrays)
			localArraysCopy.addLast(copyArrays(frame, arrayCopies));
		// Only the maps are copied; both interpreters hold the same ExpressionValue objects.
		Deque<HashMap<String, ExpressionValue>> localVariablesCopy = new LinkedList<HashMap<String, ExpressionValue>>();
		for (HashMap<String, ExpressionValue> frame : localVariables)
			localVariablesCopy.addLast(new HashMap<String, ExpressionValue>(frame));
		// The function map, executor, dispatcher and strategy are shared; the step count and sort
		// key carry over.
		return new SymbolicInterpreter(nodesCopy, new HashMap<String, ExpressionValue>(globalVariables),
				new HashMap<String, ExpressionValue>(assignedVariables), localVariablesCopy, globalArraysCopy,
				localArraysCopy, new HashMap<String, Integer>(symbolicVarCounters), functionMap,
				new ArrayList<InterpretableNode>(history), pathCondition.clone(), symSim, dispatch, currentStep,
				nextId.getAndIncrement(), maxStep, sortKeyStrategy, sortKey);
	}

	/**
	 * An array object already seen gets the clone made for it before. If global t is passed as a,
	 * then t and a map to one clone, not two.
	 */
	private static HashMap<String, CycleArray> copyArrays(Map<String, CycleArray> arrays,
			Map<CycleArray, CycleArray> arrayCopies) {
		HashMap<String, CycleArray> copy = new HashMap<String, CycleArray>();
		for (Map.Entry<String, CycleArray> entry : arrays.entrySet())
			copy.put(entry.getKey(), arrayCopies.computeIfAbsent(entry.getValue(), CycleArray::clone));
		return copy;
	}

	/**
	 * Runs one node and returns the interpreters that go on: this one and the clones the node
	 * made. With an empty stack the path has ended and the list is empty; a path that reached
	 * maxStep nodes is dropped.
	 */
	public List<SymbolicInterpreter> executeNext(boolean silentMode) {
		if (!nodes.isEmpty()) {
			// Checked before the step is counted: with maxStep 100000 the 100001st node is never
			// run. The path is dropped without endExecution.
			if (currentStep >= maxStep)
				return new ArrayList<SymbolicInterpreter>();
			currentStep++;
			// Taken before the pop, so the history holds the node being run even when it splits
			// the path.
			history.add(nodes.peek());
			// Reset for each node, so the list holds only this step's results, with this
			// interpreter first.
			branches.clear();
			branches.add(this);
			nodes.pop().accept(this);
			for (SymbolicInterpreter si : branches)
				si.setSortKey(si.sortKeyStrategy.computeSortKey(si));
		} else {
			endExecution();
		}
		return computeInterpreterList();
	}

	/**
	 * Wraps each branch into a new interpreter, whose own branch list starts empty.
	 */
	protected List<SymbolicInterpreter> computeInterpreterList() {
		// The wrappers share state with the branches but start with empty branch lists. A wrapper
		// whose stack is empty therefore returns an empty list on its next call.
		List<SymbolicInterpreter> list = new ArrayList<SymbolicInterpreter>();
		for (SymbolicInterpreter si : branches)
			list.add(new SymbolicInterpreter(si));
		return list;
	}

	/** Called once when the path has ended. */
	protected void endExecution() {
	}

	/**
	 * Starts the execution at the named function, in a new frame.
	 */
	public void addFunctinToStack(String functionName) {
		// The function must be in the map; an unknown name ends in a NullPointerException.
		LinkedList<InterpretableNode> instructions = new InstructionVisitor()
				.getParseTreeList(functionMap.get(functionName).getNode());
		// The frame is opened before the body is pushed.
		prepareLocalVariablesForNewFunction();
		appendListToStack(instructions);
	}

	/**
	 * Explores every path from this interpreter with the dispatcher; returns when all have ended.
	 */
	public void startDispatch(Dispatch dispatch) {
		// Kept so that clones made during the run share this dispatcher.
		this.dispatch = dispatch;
		dispatch.dispatch(this);
	}

	public PathCondition getPathCondition() {
		return pathCondition;
	}

	public SymboExecutor getSymSim() {
		return symSim;
	}

	public Dispatch getDispatch() {
		return dispatch;
	}

	public int getCurrentStep() {
		return currentStep;
	}

	public int getId() {
		return id;
	}

	public int getMaxStep() {
		return maxStep;
	}

	public SortKeyStrategy getSortKeyStrategy() {
		return sortKeyStrategy;
	}

	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}
}
