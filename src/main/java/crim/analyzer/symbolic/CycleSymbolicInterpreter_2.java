/*
 * Symbolic interpreter whose reaction to branching statements is set by a flag fixed at
 * construction. When the flag is set, if, while, do, for and switch statements with a symbolic
 * condition fork into two interpreters; when it is clear, the parent's handling is used.
 * executeNext drives one step: it records and pops the next node, resets branches to hold only
 * this interpreter, and lets the node call back into the visit methods, which may add forked
 * clones. Each branch then gets a fresh sort key, and computeInterpreterList wraps all branches in
 * new instances with the same flag. When no nodes remain, the run ends and, unless silent, a
 * satisfiable path is reported.
 */
package crim.analyzer.symbolic;

import crim.analyzer.ExpressionValue;
import crim.analyzer.node.DoNode;
import crim.analyzer.node.ForNode;
import crim.analyzer.node.IfNode;
import crim.analyzer.node.InterpretableNode;
import crim.analyzer.node.SwitchNode;
import crim.analyzer.node.WhileNode;
import crim.analyzer.smt.SolverSolution;
import crim.analyzer.visitors.InstructionVisitor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CycleSymbolicInterpreter_2 extends SymbolicInterpreter{
	
	/**
	 * Variables indicating the way the interpreter 
	 * reacts to branching instructions.
	 * Aggressive => branch
	 * not Agressive => !branch
	 */
	private boolean agressive;

	
	/**
	 * Starts a fresh interpreter; the flag chosen here is handed to every successor built by
	 * computeInterpreterList.
	 */
	public CycleSymbolicInterpreter_2(boolean agressive) {
		super();
		this.agressive = agressive;
	}

	/**
	 * Rebuilds an interpreter from another's full state, passing its node stack, variables,
	 * arrays, counters, history, path condition, dispatch, step counters and sort settings to the
	 * parent constructor, then sets the branching flag.
	 */
	public CycleSymbolicInterpreter_2(SymbolicInterpreter inter, boolean agressive) {
		super(
				inter.getNodes(), inter.getGlobalVariables(), inter.getAssignedVariables(),
				inter.getLocalVariables(), inter.getGlobalArrays(), inter.getLocalArrays(),
				inter.getSymbolicVarCounters(), inter.getFunctionMap(), inter.getHistory(),
				inter.getPathCondition(), inter.getSymSim(), inter.getDispatch(),
				inter.getCurrentStep(), inter.getId(),
				inter.getMaxStep(), inter.getSortKeyStrategy(), inter.getSortKey() 
		);
		this.agressive = agressive;
	}
	
	

	@Override
	protected void visitIfNode(ExpressionValue conditionVal, IfNode ctx) {
	    
		// Each visit override only dispatches on the flag; the aggressive variants still defer to
		// the parent when the value turns out to be concrete.
		if(agressive){
			visitIfNode_agressive(conditionVal, ctx);
		}
		else{
			super.visitIfNode(conditionVal, ctx);
		}

	}
	
	@Override
	protected void visitWhileNode(ExpressionValue conditionVal, WhileNode ctx) {
	    
		if(agressive){
			visitWhileNode_agressive(conditionVal, ctx);
		}
		else{
			super.visitWhileNode(conditionVal, ctx);
		}

	}
	
	@Override
	protected void visitDoNode(ExpressionValue conditionVal, DoNode ctx) {
	    
		if(agressive){
			visitDoNode_agressive(conditionVal, ctx);
		}
		else{
			super.visitDoNode(conditionVal, ctx);
		}
	    
	}
	
	
	@Override
	protected void visitForNode(ExpressionValue conditionVal, ForNode ctx) {

		if(agressive){
			visitForNode_agressive(conditionVal, ctx);
		}
		else{
			super.visitForNode(conditionVal, ctx);
		}
	    
	}
	
	@Override
	protected void visitSwitchNode(Number caseConstante, ExpressionValue SwitchVariable, SwitchNode ctx, int currCase) {
		
		if(agressive){
			visitSwitchNode_agressive(caseConstante, SwitchVariable, ctx, currCase);
		}
		else{
			super.visitSwitchNode(caseConstante, SwitchVariable, ctx, currCase);
		}
	    
	}
	

	
	/**
	 * conditionVal is appended directly to both path conditions. For example, with a symbolic x >
	 * 0, this path stacks the then-body under x > 0, and the clone, taken before any change, gets
	 * its negation.
	 */
	protected void visitIfNode_agressive(ExpressionValue conditionVal, IfNode ctx) {
	    
	    if (conditionVal.isConcrete()) {
	    	super.visitIfNode(conditionVal, ctx);
	    }
	    
	    else {
			        
		    SymbolicInterpreter elseBranch = deepClone();
	    	
	    	InstructionVisitor instVisitor = new InstructionVisitor();
		    LinkedList<InterpretableNode> thenInstructionList = 
		    		instVisitor.getParseTreeList(ctx.getChild(4));
		    appendListToStack(thenInstructionList);
		    
		    getPathCondition().append(conditionVal);
		    elseBranch.getPathCondition().appendNegated(conditionVal);
		    
		    // Only the clone stacks the else-body; without an else part it continues after the if.
		    if(ctx.getChildCount() >= 6){
		        LinkedList<InterpretableNode> elseInstructionList = 
		        		instVisitor.getParseTreeList(ctx.getChild(6));
		        elseBranch.appendListToStack(elseInstructionList);
		    }
		    branches.add(elseBranch);
	    
	    }
	    
	}
	
	protected void visitWhileNode_agressive(ExpressionValue conditionVal, WhileNode ctx) {
	    
	    if (conditionVal.isConcrete()) {
	    	super.visitWhileNode(conditionVal, ctx);
	    }
	    
	    else {
	    
		    
		    InstructionVisitor instVisitor = new InstructionVisitor();
		    
		    // Cloning before nodes.push(ctx) keeps the loop node off the clone's stack, so the
		    // clone exits the loop with the negated condition.
		    SymbolicInterpreter elseBranch = deepClone();
		    
		    // The loop node goes back on the stack along with the body, so this path reaches the
		    // loop again and forks each time its condition stays symbolic.
		    nodes.push(ctx);        
		    getPathCondition().append(conditionVal);
		    ctx.clearCondition();
		    LinkedList<InterpretableNode> thenInstructionList = instVisitor.getParseTreeList(ctx.getChild(4));
		    appendListToStack(thenInstructionList);
		    
		    elseBranch.getPathCondition().appendNegated(conditionVal);
		    branches.add(elseBranch);
		    
	    }
	    
	}
	
	
	/**
	 * No body is stacked here; this path re-enters the do node with the condition cleared and
	 * appended, and the cleared executed flag makes it run the body again.
	 */
	protected void visitDoNode_agressive(ExpressionValue conditionVal, DoNode ctx) {
	    
	    if (conditionVal.isConcrete()) {
	    	super.visitDoNode(conditionVal, ctx);
	    }
	    
	    else {
	    
		    // The clone is taken before the node is pushed back, so only the current interpreter
		    // goes round the do loop again.
		    SymbolicInterpreter elseBranch = deepClone();
		    
		    nodes.push(ctx);
		    getPathCondition().append(conditionVal);
		    ctx.clearCondition();
		    
		    elseBranch.getPathCondition().appendNegated(conditionVal);
		    branches.add(elseBranch);
	    
	    }
	    
	}
	
	
	protected void visitForNode_agressive(ExpressionValue conditionVal, ForNode ctx) {

	    if (!conditionVal.isConcrete()) {
	    	
	    	InstructionVisitor instVisitor = new InstructionVisitor();
	    
		    // As in the while case, the clone is taken before the loop node is pushed, so it is
		    // the path that leaves the loop.
		    SymbolicInterpreter elseBranch = deepClone();
	    
		    nodes.push(ctx);
		    ctx.clearCondition();
		    getPathCondition().append(conditionVal);
		    
		    LinkedList<InterpretableNode> bodyInstructionList = 
		    		instVisitor.getParseTreeList(ctx.getChild(8));
		    
		    LinkedList<InterpretableNode> incInstructionList = 
		    		instVisitor.getParseTreeList(ctx.getChild(6));
		    
		    // The increment instructions are appended after the body, so on this path each pass
		    // runs the body and then the increment.
		    for (InterpretableNode in : incInstructionList) {
		    	bodyInstructionList.addLast(in);
		    }
		    
		    appendListToStack(bodyInstructionList);
		    
		    elseBranch.getPathCondition().appendNegated(conditionVal);
		    branches.add(elseBranch);
	    
	    }
	    
	    else {
	    	super.visitForNode(conditionVal, ctx);
	    }
	}
	
	
	protected void visitSwitchNode_agressive(Number caseConstante, ExpressionValue SwitchVariable, SwitchNode ctx, int currCase) {

	    if (SwitchVariable.isConcrete()) {
	    	super.visitSwitchNode(caseConstante, SwitchVariable, ctx, currCase);
	    }
	    
	    else {
	    
	    	InstructionVisitor instVisitor = new InstructionVisitor();
	        
		    SymbolicInterpreter elseBranch = deepClone();
	    
	        // Only the case at index currCase is entered; its instructions are child 3 of that
	        // case node.
	        LinkedList<InterpretableNode> caseInstuctionList = 
	        		instVisitor.getParseTreeList(ctx.getCaseNodes().get(currCase).getChild(3));
	        
	        appendListToStack(caseInstuctionList);
	    	// The switch is marked as matched only on this path's side of the fork, after the
	    	// clone was taken.
	    	ctx.setConditionVerified();
	        
	        // For example, with caseConstante 3 and a symbolic s, this path gets s == 3 and the
	        // clone gets s != 3.
	        getPathCondition().appendEquality(SwitchVariable, new ExpressionValue(caseConstante));
		    elseBranch.getPathCondition().appendInEquality(SwitchVariable, new ExpressionValue(caseConstante));
		    branches.add(elseBranch);
	    
	    }
	}
	
	
	protected List<SymbolicInterpreter> computeInterpreterList() {
		List<SymbolicInterpreter> list = new ArrayList<>();
		
		for (SymbolicInterpreter si : branches) {
			// Each branch, including this interpreter when the step kept it in branches, becomes a
			// new instance with the same flag.
			list.add(new CycleSymbolicInterpreter_2(si, agressive));
		}
		
		return list;
	}
	
	@Override
	public List<SymbolicInterpreter> executeNext(boolean silentMode) {
		if (!nodes.isEmpty()) {
			// The node is recorded in history before it is popped, so history lists the visited
			// nodes in order.
			history.add(nodes.peek());
			// At the start of each step, branches holds only this interpreter; the visit methods
			// add forked clones, so a step without a fork returns one successor.
			branches.clear();
			branches.add(this);
			
			//new Node
			InterpretableNode node = this.nodes.pop();
			
			// The node calls back into the matching visit method above, which may fork.
			node.accept(this);
			
			// Sort keys are recomputed for every branch, including the new clones, with each
			// branch's own strategy.
			for (SymbolicInterpreter si : branches) {
				si.setSortKey(si.sortKeyStrategy.computeSortKey(si));
			}
		} else {
			// endExecution is an empty hook here; a finished path is then reported.
			endExecution();
			printExec(silentMode);
		}

		return computeInterpreterList();
	}
	
	protected void endExecution() { };
	
	
	/**
	 * Reports a finished path only when not silent and only when its path condition is
	 * satisfiable; unsatisfiable paths are neither counted nor printed.
	 */
	void printExec(boolean silentMode) {
		if (!silentMode) {
			// Locking dispatch lets only one interpreter at a time run this block among those that
			// lock the same object, so their counter updates and printed lines do not interleave.
			synchronized (dispatch) {
				SolverSolution sol = pathCondition.solve();
				if (sol.isSat()) {
					dispatch.addEffectiveBranchNumber();
					System.out.print("\n\nExecution " + id + " terminates with the valuation of variables:  ");
					// The global variables' final values are printed first, then the path
					// condition, then the solver's value for each symbol in the solution.
					for (String key : globalVariables.keySet()) {
						System.out.print(key + "=" + globalVariables.get(key).toString() + " ");
					}
					System.out.print("\nPath condition: ");
					System.out.println(pathCondition);
					System.out.println("Solution to the path condition: ");
					for (String key: sol.getSolution().keySet()) {
						System.out.println(key + " = " + sol.getSolution().get(key));
					}
					System.out.println();
				}
			}
		}
	}
}
