package crim.analyzer.visitors;

import crim.analyzer.Function;
import crim.analyzer.parser.CBaseVisitor;
import crim.analyzer.parser.CParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * The Class FunctionDefinitionVisitor.
 */
public class FunctionDefinitionVisitor extends CBaseVisitor<Void> {
	
	/** The function we'll store to. */
	private Function function = null;
	
	/** The last type parsed. */
	private String lastType;
	
	/** The last name parsed. */
	private String lastName;
	
	/** Was the last token parsed a variable or an array ? */
	private boolean lastIsArray;
	
	/**
	 * Retrieve function.
	 *
	 * @param f the function to parse
	 * @param node the node to parse in the parse tree
	 */
	public void retrieveFunction(Function f, ParseTree node) {
		this.function = f;
		node.accept(this);
	}
	

	@Override public Void visitCompoundStatement(CParser.CompoundStatementContext ctx) {
		// The function body is stored and not visited, so declarations inside it are never taken
		// as parameters.
		function.setNode(ctx);
		return null;
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitFunctionDeclarator(crim.analyzer.parser.CParser.FunctionDeclaratorContext)
	 */
	@Override
	public Void visitFunctionDeclarator(CParser.FunctionDeclaratorContext ctx) {
		// The first child is taken as the function name.
		function.setName(ctx.getChild(0).getText());
		// More than three children means a parameter list sits at child 2; "f()" has only three
		// and adds no parameters.
		if(ctx.getChildCount() > 3) {
			ctx.getChild(2).accept(this);
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitFunctionDeclarator2(crim.analyzer.parser.CParser.FunctionDeclarator2Context)
	 */
	@Override
	public Void visitFunctionDeclarator2(CParser.FunctionDeclarator2Context ctx) { 
		function.setName(ctx.getChild(0).getText());
		if(ctx.getChildCount() > 3) {
			ctx.getChild(2).accept(this);
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitIdDeclarator(crim.analyzer.parser.CParser.IdDeclaratorContext)
	 */
	@Override public Void visitIdDeclarator(CParser.IdDeclaratorContext ctx) { 
		// A plain identifier marks the parameter as a scalar.
		lastName = ctx.getText();
		lastIsArray = false;
		return null;
	}
	
	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitBracketDeclarator1(crim.analyzer.parser.CParser.BracketDeclarator1Context)
	 */
	@Override public Void visitBracketDeclarator1(CParser.BracketDeclarator1Context ctx) {
		// A bracket declarator such as "t[]" keeps only the name and marks it as an array.
		lastName = ctx.getChild(0).getText();
		lastIsArray = true;
		return null;
	}

	/* (non-Javadoc)
	 * @see crim.analyzer.parser.CBaseVisitor#visitParameterDeclaration(crim.analyzer.parser.CParser.ParameterDeclarationContext)
	 */
	@Override public Void visitParameterDeclaration(CParser.ParameterDeclarationContext ctx) { 
		// A lone "void" means no parameters, so nothing is added.
		if(ctx.getText().toLowerCase().compareTo("void") == 0) return null;
		lastType = ctx.getChild(0).getText();
		// Visiting the declarator sets lastName and lastIsArray, which must happen before
		// addParameter reads them.
		ctx.getChild(1).accept(this);
		function.addParameter(lastType, lastName, lastIsArray);
		return null; 
	}
	
	
}
