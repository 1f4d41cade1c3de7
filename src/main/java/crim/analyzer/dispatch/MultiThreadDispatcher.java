/*
 * dispatch puts the root into a priority queue, starts nbThreads workers and joins them. Each
 * worker takes the lowest-key interpreter under the queue's monitor and runs one executeNext
 * outside it. It then puts the returned interpreters back, so paths fork into the queue as they
 * branch. The running counter and an empty queue together tell the workers when to stop.
 */
package crim.analyzer.dispatch;

import crim.analyzer.symbolic.SymbolicInterpreter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the interpreters of a symbolic execution on several threads, one node per call, taking
 * them in sort-key order.
 */
public class MultiThreadDispatcher implements Dispatch {

	private final int nbThreads;
	private final boolean silentMode;
	private final AtomicInteger effectiveBranchNumber = new AtomicInteger();
	private final PriorityQueue<SymbolicInterpreter> waiting = new PriorityQueue<SymbolicInterpreter>(
			Comparator.comparingInt(SymbolicInterpreter::getSortKey));
	/** Interpreters taken by a thread and not handed back yet. */
	private int running = 0;

	public MultiThreadDispatcher(int nbThreads, boolean silentMode) {
		this.nbThreads = nbThreads;
		this.silentMode = silentMode;
	}

	@Override
	public void addEffectiveBranchNumber() {
		effectiveBranchNumber.incrementAndGet();
	}

	@Override
	public void dispatch(SymbolicInterpreter root) {
		waiting.add(root);
		List<Thread> threads = new ArrayList<Thread>();
		for (int i = 0; i < nbThreads; i++) {
			Thread t = new Thread(this::work);
			threads.add(t);
			t.start();
		}
		for (Thread t : threads) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void work() {
		while (true) {
			SymbolicInterpreter next;
			synchronized (waiting) {
				// An empty queue with a path still running is not the end, since that path may add
				// branches, so the worker waits for the notifyAll that follows its step.
				while (waiting.isEmpty() && running > 0) {
					try {
						waiting.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// Nothing waits and nothing runs: every path has ended.
				if (waiting.isEmpty())
					return;
				next = waiting.poll();
				running++;
			}
			// Starts empty so that, if executeNext throws, the finally block still decrements
			// running and wakes the others without adding anything.
			List<SymbolicInterpreter> continuing = new ArrayList<SymbolicInterpreter>();
			try {
				continuing = next.executeNext(silentMode);
			} finally {
				synchronized (waiting) {
					waiting.addAll(continuing);
					running--;
					waiting.notifyAll();
				}
			}
		}
	}
}
