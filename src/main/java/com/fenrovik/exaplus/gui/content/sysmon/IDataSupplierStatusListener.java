/*
 * Receives notice when a DataSupplier starts, stops or has updated its data.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

public interface IDataSupplierStatusListener {
	public void dataSupplierStopped(DataSupplier supplier);
	public void dataSupplierStarted(DataSupplier supplier);
	public void dataUpdated(DataSupplier supplier);
	
}
