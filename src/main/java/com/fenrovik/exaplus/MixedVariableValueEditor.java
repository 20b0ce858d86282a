package com.fenrovik.exaplus;

import javax.swing.JComponent;

/**
 * This interface should be implemented by class which provide ability to edit MixedVariable.
 */
public interface MixedVariableValueEditor<T> {
	/**
	 * Editor component for the custom value of a MixedVariable.
	 */
	public void setEnabled(boolean enabled);
	
	public T getValue();
	
	public JComponent getVisualisation();
}
