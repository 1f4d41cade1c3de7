package crim.analyzer.symbolic;

import java.util.ArrayList;
import java.util.List;

/**
 * Symbolic interpreter of the functions of a cyclic program. An ended path is reported, unless
 * silent, as CycleSymbolicInterpreter_2 reports it.
 */
public class CycleSymbolicInterpreter extends SymbolicInterpreter {

	public CycleSymbolicInterpreter() {
		super();
	}

	public CycleSymbolicInterpreter(SymbolicInterpreter inter) {
		super(inter);
	}

	@Override
	public List<SymbolicInterpreter> executeNext(boolean silentMode) {
		// A path has ended when no node is left; it is reported before the superclass step runs.
		if (nodes.isEmpty())
			new CycleSymbolicInterpreter_2(this, false).printExec(silentMode);
		return super.executeNext(silentMode);
	}

	@Override
	protected List<SymbolicInterpreter> computeInterpreterList() {
		List<SymbolicInterpreter> list = new ArrayList<SymbolicInterpreter>();
		for (SymbolicInterpreter si : branches)
			list.add(new CycleSymbolicInterpreter(si));
		return list;
	}
}
