/*
 * Renders template tree rows by letting the given default renderer build the label and then
 * changing it: directories get their own icon at tree size, other templates get a readable label
 * and an HTML tooltip.
 */
package com.fenrovik.exaplus.gui.content.templates;

import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.Utils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class TemplateTreeCellRenderer implements TreeCellRenderer {
    final TreeCellRenderer defaultCellRenderer;
    final EXAplusEnvironment env;

    public TemplateTreeCellRenderer(TreeCellRenderer defaultCellRenderer, EXAplusEnvironmentGUI env, JTree tree) {
        this.defaultCellRenderer = defaultCellRenderer;
        this.env = env;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean isExpanded,
            boolean leaf, int row, boolean hasFocus) {
        // The cast requires every tree value to be a Template, and the JLabel cast below requires
        // the default renderer to return a label.
        Template template = (Template) value;
        Component component = defaultCellRenderer.getTreeCellRendererComponent(tree, value, selected, isExpanded, leaf,
                row, hasFocus);
        JLabel rcomp = (JLabel) component;
        // Set icon
        if (value instanceof Directory) {
            rcomp.setIcon(((Directory) value).getIcon().getIcon(IconProviderUtils.TREE_DIM));
        } else {
            // Set text
            if (template.getName() != null) {
                // A template is labeled by its name; if it has no name, its statement is shown
                // instead.
                rcomp.setText(Utils.unescapeHTML(template.getName()));
            } else {
                rcomp.setText(Utils.unescapeHTML(template.getStatement()));
            }
        }
        // The tooltip shows the statement in bold above the comment; directories get no tooltip
        // set here.
        if (value instanceof Template && !(value instanceof Directory)) {
            rcomp.setToolTipText(
                    "<html> <b>" + template.getStatement() + "</b><br/>" + template.getComment() + "</html>");
        }
        return component;
    }
}
