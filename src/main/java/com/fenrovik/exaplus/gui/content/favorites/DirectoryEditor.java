/*
 * Shows a modal OK/Cancel dialog around a DirectoryEditPanel to add or edit a directory. The
 * dialog yields a new Directory carrying the entered name, or null on cancel, and the edit entry
 * point copies that result onto the existing node.
 */
package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class DirectoryEditor {

    /**
     * The dialog is seeded with dir's name; on OK the returned directory's fields are copied onto
     * dir, and on cancel dir is left alone.
     */
    public static void editDirectory(Component anchor, ExecutorHolder executorHolder, EXAplusEnvironmentGUI env, Directory dir) {
        Directory d = editDirectory(anchor, executorHolder, env, dir.getName(), dir.getKeystroke(), I18nHandler.i18n.tr("Edit directory"));
        if (d != null) {
            d.copyTo(dir);
        }
    }

    public static Directory addDirectory(Component anchor, ExecutorHolder executorHolder, EXAplusEnvironmentGUI env) {
        return editDirectory(anchor, executorHolder, env, "", null, I18nHandler.i18n.tr("Add directory"));
    }

    public static Directory editDirectory(Component anchor, ExecutorHolder executorHolder, EXAplusEnvironmentGUI env, String name, KeyStroke keyStroke, String title) {
        DirectoryEditPanel addP = new DirectoryEditPanel(executorHolder, env);
        addP.setFavoriteName(name);

        // Walks up the parents to the enclosing window, if there is one.
        Component ftf = anchor;
        while (ftf != null && !(ftf instanceof Window)) {
            ftf = ftf.getParent();
        }
        if (ftf != null) {
            // Width is 80% of the window width minus 200, clamped to 200..350: a 600 px window
            // gives 280, a 1000 px window gives 350 and a 400 px window gives 200.
            int addPwidth = Math.max(Math.min(350, (int) (((Window) ftf).getWidth() * 0.80) - 200), 200);
            addP.setPreferredSize(new Dimension(addPwidth, addP.getPreferredSize().height));
        } else {
            addP.setPreferredSize(new Dimension(300, 400));
        }

        int result = JOptionPane.showConfirmDialog(anchor,
                addP,
                title,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                Directory.directoryIcon.getIcon(new Dimension(48, 48)));

        // Only the name is read back from the panel.
        if (result == JOptionPane.OK_OPTION) {
            Directory ret = new Directory();
            ret.setName(addP.getFavoriteName());
            return ret;
        }
        return null;
    }
}
