/*
 * Gets separate callbacks for autocompletion being switched on and off.
 */
package com.fenrovik.exaplus;

public interface AutocompletionStateListener {
	public void autocompletionActivated(AutocompletionStateEvent evt);
	public void autocompletionDeactivated(AutocompletionStateEvent evt);
}
