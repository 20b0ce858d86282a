package com.fenrovik.common.executor;

import com.fenrovik.common.commands.CommandExecution;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One input source of an executor: the console (root frame), a text ("Text") or a script file. It
 * holds the statement that is still pending (not yet terminated) in that source.
 */
public class ExecutionFrame {

	/**
	 * Index (as passed to the executor) of the first line of the current command.
	 */
	public int lineIndex;

	private final String name;

	private final URL url;

	private final String[] args;

	private final ExecutionFrame parent;

	private final boolean root;

	/** the live frame; this for a live frame */
	private final ExecutionFrame origin;

	private volatile Object contextInfo;

	private volatile CommandExecution commandExecution;

	/** lines of the pending statement, set by the executor after each line */
	private volatile List<String> pendingLines = Collections.emptyList();

	ExecutionFrame(String name, URL url, String[] args, ExecutionFrame parent) {
		this.name = name;
		this.url = url;
		this.args = args;
		this.parent = parent;
		// Only a frame without a parent is root, namely the console frame.
		this.root = parent == null;
		// A live frame is its own origin. Snapshots copy the origin, so even a snapshot of a
		// snapshot points at the live frame.
		this.origin = this;
	}

	private ExecutionFrame(ExecutionFrame live) {
		this.lineIndex = live.lineIndex;
		this.name = live.name;
		this.url = live.url;
		this.args = live.args;
		this.parent = live.parent;
		this.root = live.root;
		this.origin = live.origin;
		this.contextInfo = live.contextInfo;
		// These are copied at snapshot time; later changes to the live frame do not reach the
		// copy.
		this.commandExecution = live.commandExecution;
		// The list can be shared because setPendingLines always installs a new unmodifiable list
		// and never changes the current one.
		this.pendingLines = live.pendingLines;
	}

	/**
	 * @return a frozen copy of this frame; its {@link #getOrigin()} is the live frame
	 */
	public ExecutionFrame snapshot() {
		return new ExecutionFrame(this);
	}

	/**
	 * @return the live frame of a frozen copy, or this frame itself
	 */
	public ExecutionFrame getOrigin() {
		return origin;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return where the script was read from, or null
	 */
	public URL getURL() {
		return url;
	}

	/**
	 * @return the arguments; index n is substituted for &amp;n (index 0 is not used), may be null
	 */
	public String[] getArgs() {
		return args;
	}

	/**
	 * @return whether this is the executor's console frame, the bottom of its stack
	 */
	public boolean isRoot() {
		return root;
	}

	/**
	 * @return the frame that started this one; null for the frames of a top-level run (whose parent
	 *         is the console frame) and for the console frame
	 */
	public ExecutionFrame getParentFrame() {
		// The console frame is hidden as a parent, so a script run from the console reports none.
		if (parent == null || parent.root)
			return null;
		return parent;
	}

	public void setContextInfo(Object contextInfo) {
		this.contextInfo = contextInfo;
	}

	public Object getContextInfo() {
		return contextInfo;
	}

	public CommandExecution getCommandExecution() {
		return commandExecution;
	}

	void setCommandExecution(CommandExecution commandExecution) {
		this.commandExecution = commandExecution;
	}

	/**
	 * @return the lines of the pending statement (empty if none is pending)
	 */
	public List<String> getPendingLines() {
		return pendingLines;
	}

	void setPendingLines(List<String> lines) {
		// The list is copied so that later changes to the caller's list do not show. The volatile
		// field lets other threads read the newest list.
		this.pendingLines = Collections.unmodifiableList(new ArrayList<String>(lines));
	}

	/**
	 * @return the number of lines of the pending statement; 0 at the start of a statement
	 */
	public int getLinenum() {
		// After two lines of an unterminated statement this is 2.
		return getPendingLines().size();
	}

	@Override
	public String toString() {
		return name;
	}
}
