package com.fenrovik.exaplus.gui.content;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;

/**
 * {@link ConnectionListModel} with a selected connection, for a combo box. The selection is set by
 * the owner of the combo box only.
 */
public class ConnectionComboBoxModel extends ConnectionListModel implements ComboBoxModel {

    Object selectedItem;

    public ConnectionComboBoxModel(ExecutorHolder executorHolder) {
        super(executorHolder);
    }

    /**
     * A changed selection is announced as a change of the contents at index -1, which makes the
     * combo box fire its item events.
     */
    @Override
    public void setSelectedItem(Object anItem) {
        if ((selectedItem != null && !selectedItem.equals(anItem)) || (selectedItem == null && anItem != null)) {
            selectedItem = anItem;
            fireChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1));
        }
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }
}
