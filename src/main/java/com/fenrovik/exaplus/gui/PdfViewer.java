/*
 * Opens the file at a given path with the desktop's default application and reports failures in
 * error dialogs parented to the given component, with texts from the connection-pool I18nHandler.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.connectionpool.multilang.I18nHandler;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public class PdfViewer {
    private final String path;
    private final Component parentComponent;

    public PdfViewer(final Component parentComponent,final String path)
    {
        this.path = path;
        this.parentComponent = parentComponent;
    }

    public void showPdf()
    {
        File file = new File(path);
        // A missing file and a platform without Desktop support both lead to the doesn't-exist
        // message in the else branch; an IOException from open shows the failed-to-open message
        // instead.
        if (file.exists() && Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().open(file);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(parentComponent, I18nHandler.i18n
                        .tr("Failed to open {0}.",path), I18nHandler.i18n
                        .tr("Failed to open pdf"), JOptionPane.ERROR_MESSAGE);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(parentComponent, I18nHandler.i18n
                    .tr("File {0} doesn't exist.",path), I18nHandler.i18n
                    .tr("Failed to open pdf"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
