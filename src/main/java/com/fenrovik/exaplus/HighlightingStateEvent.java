/*
 * Event carrying the environment whose syntax highlighting changed and whether it was activated or
 * deactivated.
 */
package com.fenrovik.exaplus;

public class HighlightingStateEvent {
	final EXAplusEnvironment source;
	final HighlightingStateEventType type;
	
	public static enum HighlightingStateEventType {Activated, Deactivated}
	
	public HighlightingStateEvent(EXAplusEnvironment source,HighlightingStateEventType type){
		this.source=source;
		this.type=type;
	}

	public EXAplusEnvironment getSource() {
		return source;
	}

	public HighlightingStateEventType getType() {
		return type;
	}
	
	
}
