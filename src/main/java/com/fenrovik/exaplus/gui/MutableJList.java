/*
 * A JList built on a DefaultListModel, which getContent returns so callers can add and remove
 * items directly.
 */
package com.fenrovik.exaplus.gui;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class MutableJList extends JList {

	public MutableJList() {
		super(new DefaultListModel());
	}

	public DefaultListModel getContent() {
		return (DefaultListModel)getModel();
	}

}
