/*
 * Explores both outcomes of if, while, do, for and switch statements whose condition is symbolic;
 * concrete conditions still go to the superclass. Each symbolic decision forks the interpreter. A
 * clone is taken, the current interpreter follows the true or matching-case path with the
 * condition appended to its path condition, and the clone carries the negated condition or an
 * inequality and is added to branches. computeInterpreterList then wraps every entry of branches
 * in a new instance of this class, so successors keep forking the same way.
 */
package crim.analyzer.symbolic;

import crim.analyzer.ExpressionValue;
import crim.analyzer.TreeNode;
import crim.analyzer.node.DoNode;
import crim.analyzer.node.ForNode;
import crim.analyzer.node.IfNode;
import crim.analyzer.node.InterpretableNode;
import crim.analyzer.node.SwitchNode;
import crim.analyzer.node.WhileNode;
import crim.analyzer.visitors.InstructionVisitor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CycleSymbolicInterpreterAggressive extends CycleSymbolicInterpreter {
	
	public CycleSymbolicInterpreterAggressive() {
		super();
	}

	/**
	 * Builds an interpreter from an existing one through the parent constructor;
	 * computeInterpreterList uses it to wrap each branch produced by a step.
	 */
	public CycleSymbolicInterpreterAggressive(SymbolicInterpreter inter) {
		super(inter);
	}

	@Override
	protected void visitIfNode(ExpressionValue conditionVal, IfNode ctx) {
	    
	    if (conditionVal.isConcrete()) {
	    	super.visitIfNode(conditionVal, ctx);
	    }
	    
	    else {
	    
		    // The clone is taken before the then-body is stacked and the condition appended, so
		    // the else path starts from the state before this decision.
		    SymbolicInterpreter elseBranch = deepClone();
	    	
	    	InstructionVisitor instVisitor = new InstructionVisitor();
		    LinkedList<InterpretableNode> thenInstructionList = 
		    		instVisitor.getParseTreeList(ctx.getChild(4));
		    appendListToStack(thenInstructionList);
		    
		    // The condition is converted once and the same node is used for both paths, plain for
		    // this one and negated for the clone.
		    TreeNode conditionNode = changeCondition(conditionVal);
		    
		    getPathCondition().append(conditionNode);
		    elseBranch.getPathCondition().appendNegated(conditionNode);
		    
		    // Only the clone stacks the else-body; when there is no else part, the clone just
		    // continues after the if under the negated condition.
		    if(ctx.getChildCount() >= 6){
		        LinkedList<InterpretableNode> elseInstructionList = 
		        		instVisitor.getParseTreeList(ctx.getChild(6));
		        elseBranch.appendListToStack(elseInstructionList);
		    }
		    branches.add(elseBranch);
	    
	    }
	    
	}
	
	@Override
	protected void visitWhileNode(ExpressionValue conditionVal, WhileNode ctx) {
	    
	    if (conditionVal.isConcrete()) {
	    	super.visitWhileNode(conditionVal, ctx);
	    }
	    
	    else {
	    
		    TreeNode conditionNode = changeCondition(conditionVal);
		    
		    InstructionVisitor instVisitor = new InstructionVisitor();
		    
		    // Cloning before the loop node is pushed back keeps it off the clone's stack, so the
		    // clone leaves the loop under the negated condition.
		    SymbolicInterpreter elseBranch = deepClone();
		    
		    // Pushing the loop node back makes this path meet the loop again after the body, where
		    // a still-symbolic condition forks once more, adding one exit path per iteration.
		    nodes.push(ctx);        
		    getPathCondition().append(conditionNode);
		    ctx.clearCondition();
		    LinkedList<InterpretableNode> thenInstructionList = instVisitor.getParseTreeList(ctx.getChild(4));
		    appendListToStack(thenInstructionList);
		    
		    elseBranch.getPathCondition().appendNegated(conditionNode);
		    branches.add(elseBranch);
		    
	    }
	    
	}
	
	@Override
	protected void visitDoNode(ExpressionValue conditionVal, DoNode ctx) {
	    
	    if (conditionVal.isConcrete()) {
	    	super.visitDoNode(conditionVal, ctx);
	    }
	    
	    else {
	    
		    TreeNode conditionNode = changeCondition(conditionVal);
		    
		    SymbolicInterpreter elseBranch = deepClone();
		    
		    // Only the node is pushed back and no body is stacked here: clearing the condition also
		    // clears the executed flag, so this path re-enters the do node and runs the body again.
		    nodes.push(ctx);
		    getPathCondition().append(conditionNode);
		    ctx.clearCondition();
		    
		    elseBranch.getPathCondition().appendNegated(conditionNode);
		    branches.add(elseBranch);
		    
	    }
	    
	}
	
	@Override
	protected void visitForNode(ExpressionValue conditionVal, ForNode ctx) {

	    if (!conditionVal.isConcrete()) {
	    	
	    	TreeNode conditionNode = changeCondition(conditionVal);
	    	
	        InstructionVisitor instVisitor = new InstructionVisitor();
	    
		    // As with while, the clone is taken before the loop node is pushed, so it is the path
		    // that leaves the loop.
		    SymbolicInterpreter elseBranch = deepClone();
	    
		    nodes.push(ctx);
		    ctx.clearCondition();
		    getPathCondition().append(conditionNode);
		    
		    LinkedList<InterpretableNode> bodyInstructionList = 
		    		instVisitor.getParseTreeList(ctx.getChild(8));
		    
		    LinkedList<InterpretableNode> incInstructionList = 
		    		instVisitor.getParseTreeList(ctx.getChild(6));
		    
		    // The increment instructions follow the body in one list, so on this path the
		    // increment runs after each pass through the body.
		    for (InterpretableNode in : incInstructionList) {
		    	bodyInstructionList.addLast(in);
		    }
		    
		    appendListToStack(bodyInstructionList);
		    
		    elseBranch.getPathCondition().appendNegated(conditionNode);
		    branches.add(elseBranch);
	    
	    }
	    
	    else {
	    	super.visitForNode(conditionVal, ctx);
	    }
	}
	
	
	@Override
	protected void visitSwitchNode(Number caseConstante, ExpressionValue SwitchVariable, SwitchNode ctx, int currCase) {
		
	    if (SwitchVariable.isConcrete()) {
	    	super.visitSwitchNode(caseConstante, SwitchVariable, ctx, currCase);
	    }
	    
	    else {
	    
	    	InstructionVisitor instVisitor = new InstructionVisitor();
	        
		    SymbolicInterpreter elseBranch = deepClone();
	    
	        // Only the case at index currCase is entered here, and its instructions are child 3 of
	        // that case node. For example, with caseConstante 3 and a symbolic x, this path gets x
	        // == 3 and the clone gets x != 3.
	        LinkedList<InterpretableNode> caseInstuctionList = 
	        		instVisitor.getParseTreeList(ctx.getCaseNodes().get(currCase).getChild(3));
	        
	        appendListToStack(caseInstuctionList);
	    	ctx.setConditionVerified();
	        
	        getPathCondition().appendEquality(SwitchVariable, new ExpressionValue(caseConstante));
		    elseBranch.getPathCondition().appendInEquality(SwitchVariable, new ExpressionValue(caseConstante));
		    branches.add(elseBranch);
	    
	    }
	}
	
	@Override
	protected List<SymbolicInterpreter> computeInterpreterList() {
		List<SymbolicInterpreter> list = new ArrayList<>();
		
		// Every entry of branches becomes a fresh instance of this class, so the forking behavior
		// carries over to the next step.
		for (SymbolicInterpreter si : branches) {
			list.add(new CycleSymbolicInterpreterAggressive(si));
		}
		
		return list;
	}
}
