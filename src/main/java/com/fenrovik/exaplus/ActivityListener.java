/*
 * Callback that ActivityController calls for each mouse or key event.
 */
package com.fenrovik.exaplus;

public interface ActivityListener {
	public void userActivity(ActivityEvent evt);
}
