/*
 * Callback that opens a chosen file with a charset name and supplies the file chooser's filter.
 */
package com.fenrovik.exaplus.gui.content;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public interface OpenFileHandler {

    void open(File file, String charset);
    FileFilter getFileFilter();
}
