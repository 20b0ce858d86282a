package com.fenrovik.exaplus.gui;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Dimension;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class UIManagerCustomizations {

    /**
     * Install customizations to UIManager (icons, labels, ...)
     *
     * @param useIconPainters <code>true</code> if MyIconPainter is to be used, <code>false</code> else
     */
    static public void installUIManagerCustomizations(boolean useIconPainters) {
        // take the icon size from the current default information icon
        final Icon informationIcon = UIManager.getIcon("OptionPane.informationIcon");
        // All four replacement icons are requested at this size, so they match the look and feel's
        // default dialog icon dimensions.
        final Dimension icd = new Dimension(informationIcon.getIconWidth(), informationIcon.getIconHeight());

        IconProvider info = IconProviderUtils.getIconshockIconProvider("about");
        IconProvider error = IconProviderUtils.getIconshockIconProvider("close");
        // Error and warning both use the "close" icon, so the two dialog types show the same
        // image.
        IconProvider warning = IconProviderUtils.getIconshockIconProvider("close");
        IconProvider question = IconProviderUtils.getIconshockIconProvider("help");

        if(useIconPainters)
        {
            // the painter class is loaded by name; if it cannot be created the defaults are kept
            try {
                // The painter class is loaded by name, and any failure to find or construct it is
                // swallowed, leaving the look and feel's own painters in place.
                Class<?> print = Class.forName("com.fenrovik.exaplus.gui.utils.MyIconPainter");
                // This takes the first public constructor and passes it a single Icon; if that
                // constructor expects different arguments, newInstance throws
                // IllegalArgumentException, which is caught.
                Constructor<?> constructor = print.getConstructors()[0];
                // The painter keys are used instead of the plain icon keys, which the else branch
                // sets.
                UIManager.put("OptionPane[Enabled].informationIconPainter", constructor.newInstance(info.getIcon(icd))  );
                UIManager.put("OptionPane[Enabled].errorIconPainter", constructor.newInstance(error.getIcon(icd))  );
                UIManager.put("OptionPane[Enabled].warningIconPainter", constructor.newInstance(warning.getIcon(icd))  );
                UIManager.put("OptionPane[Enabled].questionIconPainter", constructor.newInstance(question.getIcon(icd))  );
            } catch (ClassNotFoundException | IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            }
        } else {
            // Without painters, the icons replace the standard OptionPane icons directly.
            UIManager.put("OptionPane.informationIcon",info.getIcon(icd));
            UIManager.put("OptionPane.errorIcon",error.getIcon(icd));
            UIManager.put("OptionPane.warningIcon",warning.getIcon(icd));
            UIManager.put("OptionPane.questionIcon",question.getIcon(icd));
        }

        // The button labels are set after the icons and whatever the painter step did, so they are
        // applied even when painter creation fails.
        UIManager.put("OptionPane.yesButtonText", I18nHandler.i18n.tr("Yes")); //i18n: dialog buttons
        UIManager.put("OptionPane.noButtonText", I18nHandler.i18n.tr("No")); //i18n: dialog buttons
        UIManager.put("OptionPane.cancelButtonText", I18nHandler.i18n.tr("Cancel")); //i18n: dialog buttons
        UIManager.put("OptionPane.okButtonText", I18nHandler.i18n.tr("Ok")); //i18n: dialog buttons

        // don't consume the mouse click that closes a popup menu
        UIManager.put("PopupMenu.consumeEventOnClose", Boolean.FALSE);
    }

    /**
     * Tests the code
     */
    static public void main(String[] args) {
        // The look and feel is set before the dialogs are shown so that they pick up the installed
        // UIManager values.
        MainWindow.setlaf();

        JOptionPane.showConfirmDialog(null, "confirm", "Confirm?", JOptionPane.OK_CANCEL_OPTION);
        JOptionPane.showInputDialog(null, "Whats your name?", "Type your name", JOptionPane.QUESTION_MESSAGE);
        JOptionPane.showMessageDialog(null, "warning", "I warn YOU", JOptionPane.WARNING_MESSAGE);
        JOptionPane.showMessageDialog(null, "Error 14125", "Error during execution", JOptionPane.ERROR_MESSAGE);
    }

}
