/*
 * Callbacks that a PointedHistory makes on the thread that changed it, after it has released its
 * own lock.
 */
package com.fenrovik.exaplus.history;

import java.util.EventListener;

/**
 * Receives the changes of a {@link PointedHistory}.
 */
public interface HistoryListener extends EventListener {

	void blockAdded(HistoryEvent historyEvent);

	void blockRemoved(HistoryEvent historyEvent);

	/**
	 * Also sent after loading or copying a history; the event then has no block and its index is
	 * -1.
	 */
	void cleared(HistoryEvent historyEvent);

	void commandAdded(HistoryEvent historyEvent);

	void commandRemoved(HistoryEvent historyEvent);
}
