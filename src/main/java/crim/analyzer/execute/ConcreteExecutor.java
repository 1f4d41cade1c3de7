package crim.analyzer.execute;

import crim.analyzer.concrete.Interpreter;

/**
 * Runs the main function of the C file named by the Cfile key of the configuration.
 */
public class ConcreteExecutor extends SymboExecutor {

	public static void main(String[] args) {
		// args[0] names the configuration file; with no arguments this throws
		// ArrayIndexOutOfBoundsException.
		new ConcreteExecutor(args[0]).execute();
	}

	public ConcreteExecutor(String configFile) {
		super(configFile);
	}

	@Override
	public void execute() {
		// Without a Cfile key, the name "NoFile" is passed on.
		new Interpreter().interpreteFile(ConfigProperties.getProperty("Cfile", "NoFile"));
	}
}
