package crim.analyzer.concrete;

/**
 * Shared monitor for console output; once done, debug output stops.
 */
public class DisplayLock {

	private static final DisplayLock instance = new DisplayLock();

	/**
	 * volatile, so a change made by one thread is seen by the others without locking.
	 */
	private volatile boolean done = false;

	public static DisplayLock getInstance() {
		return instance;
	}

	public boolean isDone() {
		return done;
	}
}
