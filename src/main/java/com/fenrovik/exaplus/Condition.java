/*
 * A counting signal: waitFor blocks until signal has added a pending count, then consumes one.
 */
package com.fenrovik.exaplus;

public class Condition {
	
	private int have = 0;
	
	public synchronized void waitFor() {
		while (have == 0) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		have--;
	}
	
	public synchronized void signal() {
		have++;
		notifyAll();
	}

}
