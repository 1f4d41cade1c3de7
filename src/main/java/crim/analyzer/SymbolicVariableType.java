package crim.analyzer;

/**
 * Where a symbolic variable comes from.
 */
public enum SymbolicVariableType {
	/**
	 * SymbolicVariable takes a kind in its constructor but does not store it.
	 */
	SYMBOLICINPUT, GLOBALVARIABLE
}
