/*
 * Lays out the directory form on a GridBagLayout: a "Name" label in column 0 and the name field
 * spanning three columns in row 0, with the warning label below in column 0. The shortcut buttons
 * from the base panel are not placed.
 */
package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class DirectoryEditPanel extends AbstractEditPanel {
    public DirectoryEditPanel(ExecutorHolder executorHolder, EXAplusEnvironmentGUI env) {
        super(executorHolder,env);

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        int row = 0;

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = row;
        c.ipadx = 10;
        add(new JLabel(I18nHandler.i18n.tr("Name")), c);

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 0;
        // One constraints object is reused for every add, so width and padding are reset before
        // the next component.
        c.gridwidth = 3;
        c.gridx = 1;
        c.gridy = row;
        c.ipadx = 0;
        row++;
        add(nameField, c);

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = row;
        c.ipadx = 10;
        add(warning, c);

    }

}
