/*
 * Declares an empty class with no fields or methods.
 */
package crim.analyzer.learning;

public class EnvironmentState {

}
