/*
 * Callback pair fired when result printing starts and when it stops.
 */
package com.fenrovik.exaplus.gui.content;

public interface SplitContentOutputListener
{

	void printResultStart();
	
	void printResultStop();

}
