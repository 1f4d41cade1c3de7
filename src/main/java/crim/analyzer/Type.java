package crim.analyzer;

/**
 * Types of the values and symbolic variables.
 */
public enum Type {
	/**
	 * BOOL is also the type TreeNode gives to comparisons and logical operators.
	 */
	INT, FLOAT, BOOL
}
