package com.fenrovik.exaplus.gui.content.sysmon;

/**
 * General Interface to accesss a nice Label in ComboBoxes or similar experiments.
 */
public interface IComboLabel {
	/**
	 * Text shown for this entry in a combo box.
	 */
	public String getLabel();
}
