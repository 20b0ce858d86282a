package com.fenrovik.common.executor;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The frames of an executor. The console frame lies at the bottom; every thread that runs texts
 * or scripts has its own frames above it, so runs of several threads do not mix their lines.
 */
public class FrameStack {

	private final ExecutionFrame root;

	private final ThreadLocal<Deque<ExecutionFrame>> frames = new ThreadLocal<Deque<ExecutionFrame>>() {
		@Override
		protected Deque<ExecutionFrame> initialValue() {
			return new ArrayDeque<ExecutionFrame>();
		}
	};

	FrameStack(ExecutionFrame root) {
		this.root = root;
	}

	/**
	 * @return the current thread's top frame, the console frame if it has none
	 */
	public ExecutionFrame peekEF() {
		ExecutionFrame f = frames.get().peek();
		return f == null ? root : f;
	}

	public ExecutionFrame getRoot() {
		return root;
	}

	void push(ExecutionFrame frame) {
		frames.get().push(frame);
	}

	/**
	 * Removes the current thread's top frame; the console frame is never removed.
	 */
	ExecutionFrame pop() {
		return frames.get().poll();
	}
}
