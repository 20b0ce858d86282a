package com.fenrovik.connectionpool;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list whose renderer may draw the selected row in another size than the others (e.g. with more
 * lines): the row sizes are measured again whenever the selection changes.
 */
public class JListSelectionSizeChanging extends JList<Object> {

	private static final long serialVersionUID = 1L;

	public JListSelectionSizeChanging() {
		addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// the list UI measures the rows again when the fixed cell height changes
				int height = getFixedCellHeight();
				// Setting the same value fires no change, so the height is first moved to a
				// different value. For example, the default -1 goes to 0 and then back to -1.
				setFixedCellHeight(height == 0 ? 1 : 0);
				setFixedCellHeight(height);
				// The list's total height may have changed, so its parent is laid out again.
				revalidate();
				repaint();
			}
		});
	}
}
