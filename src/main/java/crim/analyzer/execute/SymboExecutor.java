/*
 * Loads configuration into one shared Properties table and gives subclasses parsers that turn
 * semicolon-separated text files into lists of function, global-variable, input and condition
 * records. Each parser drops the header row, splits every later line on semicolons and builds one
 * record per line. I/O errors are printed, and the parser returns whatever it collected. execute
 * reads the global-variable file named in the configuration. parseCFile runs the ANTLR C lexer and
 * parser over source text and hands the tree to a visitor that collects functions.
 */
package crim.analyzer.execute;

import crim.analyzer.Function;
import crim.analyzer.cycle.ConditionClauseCycle;
import crim.analyzer.cycle.CycleFunction;
import crim.analyzer.cycle.GlobalVarCycle;
import crim.analyzer.cycle.InputCycle;
import crim.analyzer.parser.CLexer;
import crim.analyzer.parser.CParser;
import crim.analyzer.visitors.FunctionVisitor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

public abstract class SymboExecutor {

	/**
	 * Static, so all instances share one table, and each new executor replaces it; if the file
	 * cannot be opened or read, the error is printed and the table stays empty or partly loaded.
	 */
	public static Properties ConfigProperties;

	protected List<GlobalVarCycle> globalVarList = new ArrayList<GlobalVarCycle>();

	public SymboExecutor(String configFile) {
		ConfigProperties = new Properties();
		try (FileInputStream in = new FileInputStream(configFile)) {
			ConfigProperties.load(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void execute() {
		// With no GlobalVarFile key the path falls back to noFile; unless a file with that name
		// exists, the parser prints the FileNotFoundException and an empty list replaces the
		// previous one.
		globalVarList = parseGlobalVarFile(ConfigProperties.getProperty(
				"GlobalVarFile", "noFile"));
	}

	protected List<CycleFunction> parseFunctionFile(String file) {
		List<CycleFunction> toReturnfunctionList = new ArrayList<CycleFunction>();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			// The first readLine consumes the header row without keeping it; the loop then
			// reassigns line, so a file holding only a header, or nothing, yields an empty list.
			String line = br.readLine();
			while ((line = br.readLine()) != null) {
				// Header is
				// functionFullName;nbVariable;hasReturnValue;hasNext
				String[] properties = line.split(";");
				// Missing columns throw ArrayIndexOutOfBoundsException and bad numbers throw
				// NumberFormatException; neither is caught here, so one malformed row aborts the
				// whole parse.
				toReturnfunctionList.add(new CycleFunction(properties[0],
						Integer.parseInt(properties[1]), Boolean
								.parseBoolean(properties[2]), Boolean
								.parseBoolean(properties[3])));
			}
			return toReturnfunctionList;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an I/O failure the rows read so far are returned, so a partial list is possible.
		return toReturnfunctionList;
	}

	protected List<GlobalVarCycle> parseGlobalVarFile(String file) {
		List<GlobalVarCycle> toReturnList = new ArrayList<GlobalVarCycle>();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line = br.readLine();
			while ((line = br.readLine()) != null) {
				// Header is
				// Name;function's name; array size; isConst;
				// constvalue...;
				String[] properties = line.split(";");
				// Values start at column 4 and arraySize of them are read, so the row
				// g;main;2;true;7;9 gives the list [7, 9]; extra trailing columns are ignored.
				int arraySize = Integer.parseInt(properties[2]);
				boolean isConst = Boolean.parseBoolean(properties[3]);
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < arraySize; i++) {
					list.add(properties[i + 4]);
				}
				toReturnList.add(new GlobalVarCycle(properties[0],
						properties[1], isConst, list));
			}
			return toReturnList;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return toReturnList;
	}

	protected List<InputCycle> parseInput(String file) {
		List<InputCycle> toReturnInputVarList = new ArrayList<InputCycle>();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line = br.readLine();
			while ((line = br.readLine()) != null) {
				// Header is Name;function's name;functionID;type;value
				String[] properties = line.split(";");
				toReturnInputVarList.add(new InputCycle(properties[0],
						properties[1], Integer.parseInt(properties[2]),
						properties[3], properties[4]));
			}
			return toReturnInputVarList;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return toReturnInputVarList;
	}

	protected List<ConditionClauseCycle> parseCondition(String file) {
		List<ConditionClauseCycle> toReturnConditionClauseList = new ArrayList<ConditionClauseCycle>();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line = br.readLine();
			while ((line = br.readLine()) != null) {
				// String.split drops trailing empty fields, so a row ending with an empty variable
				// list has only two fields and reading index 2 throws.
				String[] properties = line.split(";");
				// 0: isError; 1: condition description ; 2: list of involved
				// variables separated by spaces
				toReturnConditionClauseList.add(new ConditionClauseCycle(
						properties[0], properties[1], properties[2]));
			}
			return toReturnConditionClauseList;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return toReturnConditionClauseList;
	}

	protected Map<String, Function> parseCFile(String stream,
			Set<String> excludedFunctions) {
		// The stream argument is the C source text itself, not a file path; parsing starts at the
		// compilationUnit rule, and the visitor is given the excluded names.
		CharStream inputStream = new ANTLRInputStream(stream);
		CLexer lexer = new CLexer(inputStream);
		CommonTokenStream tStream = new CommonTokenStream(lexer);
		CParser parser = new CParser(tStream);
		ParseTree compilationUnit = parser.compilationUnit();
		FunctionVisitor funcVisitor = new FunctionVisitor(excludedFunctions);
		return funcVisitor.getFunctions(compilationUnit);
	}

}
