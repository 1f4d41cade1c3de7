package crim.analyzer.visitors;

import crim.analyzer.Function;
import crim.analyzer.parser.CBaseVisitor;
import crim.analyzer.parser.CParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * The Class FunctionVisitor is created to retrieve all the functions in a parse tree.
 */
public class FunctionVisitor extends CBaseVisitor<Void> {
	
	/** The map containing the functions. */
	private Map <String, Function> functions = new HashMap<String, Function>();
	
	/** The function name not to retrieve */
	private Set<String> excludedFunctions;
	
	/**
	 * Instantiates a new function visitor.
	 *
	 * @param excludedFunction the function name not to retrieve
	 */
	public FunctionVisitor(Set<String> excludedFunction) {
		this.excludedFunctions = excludedFunction;
	}
	
	/**
	 * Gets the functions.
	 *
	 * @param node the root node to parse for functions
	 * @return the functions
	 */
	public Map <String, Function> getFunctions(ParseTree node) {
		// The map is cleared on each call, and the same map instance is returned, so results from
		// an earlier call change.
		functions.clear();
		node.accept(this);
		return functions;
	}

	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitFunctionDefinition(crim.analyzer.parser.CParser.FunctionDefinitionContext)
	 */
	@Override
	public Void visitFunctionDefinition(CParser.FunctionDefinitionContext ctx) { 
		Function f = new Function();
		FunctionDefinitionVisitor fdv = new FunctionDefinitionVisitor();
		// Each definition gets a fresh FunctionDefinitionVisitor so parameter state does not leak
		// between functions.
		fdv.retrieveFunction(f, ctx);
		
		// A null exclusion set keeps every function; duplicate names overwrite earlier entries.
		if(excludedFunctions == null || !excludedFunctions.contains(f.getName())) {
			functions.put(f.getName(), f);
		}
		
		return null; 
	}
	
	
	
}
