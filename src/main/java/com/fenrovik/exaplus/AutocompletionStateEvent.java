/*
 * Carries the EXAplusEnvironment whose autocompletion changed, and whether it was activated or
 * deactivated. Both fields are final, so an event stays fixed once built.
 */
package com.fenrovik.exaplus;

public class AutocompletionStateEvent {

	public enum AutocompletionStateEventType {
		Activated,
		Deactivated
	};

	final EXAplusEnvironment source;
	final AutocompletionStateEventType type;

	public AutocompletionStateEvent(EXAplusEnvironment source, AutocompletionStateEventType type){
		this.source = source;
		this.type = type;
	}

	public EXAplusEnvironment getSource() {
		return source;
	}

	public AutocompletionStateEventType getType() {
		return type;
	}
}
