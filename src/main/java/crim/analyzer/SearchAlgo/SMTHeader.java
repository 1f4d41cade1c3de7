package crim.analyzer.SearchAlgo;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The interface of a function for the search: the variables its summaries read and write, each
 * with its SMT sort.
 */
public class SMTHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * TreeMap keeps variables sorted by name, so iteration order does not depend on insertion
	 * order.
	 */
	private Map<String, String> read = new TreeMap<String, String>();
	private Map<String, String> written = new TreeMap<String, String>();

	public Map<String, String> getRead() {
		return read;
	}

	public Map<String, String> getWritten() {
		return written;
	}
}
