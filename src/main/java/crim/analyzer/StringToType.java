package crim.analyzer;

/**
 * Maps the C type names of the description files to a Type; the match is case-sensitive.
 */
public class StringToType {

	/**
	 * @return INT for "int", FLOAT for "float", BOOL for "bool", null for anything else
	 */
	public static Type getType(String type) {
		// The match is exact: null, "Int" or " int" all give null.
		if ("int".equals(type))
			return Type.INT;
		if ("float".equals(type))
			return Type.FLOAT;
		if ("bool".equals(type))
			return Type.BOOL;
		return null;
	}
}
