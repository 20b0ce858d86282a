package com.fenrovik.exaplus.gui.content;

import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Static helpers for save and open dialogs that remember the last directory and encoding in the
 * window configuration.
 */
public class ContentUtils {

    /**
     * Save the contents of a SaveableObject. This method will take care for
     * optaining a File to save to, eventually popping up a FileChooser dialog.
     *
     * @param parent
     *            parent component of the dialogs
     * @param environment
     *            environment holding the window configuration
     * @param dialogTitle
     *            title of the file chooser dialog
     * @param saveable
     *            object to save
     * @param forceDialog
     *            Force saveable to pop up a dialog, even if the saveable has
     *            previously selected a file somewhere in the filesystem (if
     *            this is false, then the current attached file is used)
     * @return the file saved to, or null if canceled or not successful
     */
    public static File saveFile(Component parent,
            EXAplusEnvironment environment, String dialogTitle,
            SaveableObject saveable, boolean forceDialog) {
        return saveFile(parent, environment, dialogTitle, saveable, forceDialog, null);
    }


    /**
     * Save the contents of a SaveableObject. This method will take care for
     * optaining a File to save to, eventually popping up a FileChooser dialog.
     *
     * @param parent
     *            parent component of the dialogs
     * @param environment
     *            environment holding the window configuration
     * @param dialogTitle
     *            title of the file chooser dialog
     * @param saveable
     *            object to save
     * @param forceDialog
     *            Force saveable to pop up a dialog, even if the saveable has
     *            previously selected a file somewhere in the filesystem (if
     *            this is false, then the current attached file is used)
     * @param defaultFileName
     *            The filename which should appear as default in the file chooser. 
     * @return the file saved to, or null if canceled or not successful
     */
    public static File saveFile(Component parent,
            EXAplusEnvironment environment, String dialogTitle,
            SaveableObject saveable, boolean forceDialog, String defaultFileName) {
        // An encoding already set on the saveable is kept; the configured default is used only
        // when none is set.
        File f = saveable.getAttachedFile();
        String encoding = saveable.getEncoding();

        // With an attached file and no forced dialog, the file is saved straight away with no
        // overwrite prompt and no change to the configuration.
        if (forceDialog || f == null) {

            if (encoding == null) {
                encoding = environment.getWindowConfiguration().getLoadSaveEncoding();
            }

            FileEncodingSupportingFileChooser jfc =
                new FileEncodingSupportingFileChooser(encoding);

            if (f != null) {
                // A previously attached file takes precedence over defaultFileName as the
                // preselected name.
                jfc.setSelectedFile(f);
            } else if (defaultFileName != null) {
                jfc.setSelectedFile(new File(defaultFileName));
            }

            jfc.setDialogType(JFileChooser.SAVE_DIALOG);

            // Setting the directory after setSelectedFile may change which directory the chooser
            // shows first.
            jfc.setCurrentDirectory(new File(environment
                    .getWindowConfiguration().getLoadSaveDir()));
        	jfc.setDialogTitle(dialogTitle);
            jfc.setFileFilter(saveable.getFileFilter());
        	if (jfc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
        		return null;
        	}
        	f = jfc.getSelectedFile();

            String fileEnding = saveable.getPreferredFileEnding();
            if (fileEnding != null) {
                int index = f.getName().lastIndexOf('.');
                // An extension is appended only when the name has no dot or ends with one. For
                // example "query" becomes "query.sql" and "query." becomes "query.sql", while
                // "query.txt" is left as it is.
                if ((index < 0) || (index == f.getName().length() - 1)) {
                    // either file ending does not contain a dot, or it ends
                    // with a dot
                    String withoutEnding = null;
                    // An index of 0 (a name like ".") is not cut, so the whole name is kept and
                    // gets the ending appended.
                    if (index > 0) {
                        // file still has some name ending
                        withoutEnding = f.getName().substring(0, index);
                    } else {
                        withoutEnding = f.getName();
                    }
                    String newFilename = withoutEnding + '.' + fileEnding;
                    f = new File(f.getParent(), newFilename);
                }
            }

            // The encoding picked in the chooser replaces the saveable's own encoding for this
            // save.
            encoding = jfc.getCurrentEncoding();

            // The directory and encoding are remembered even if the user later declines to
            // overwrite, or the save fails.
            environment.getWindowConfiguration().setLoadSaveDir(
                    f.getParent());
            environment.getWindowConfiguration().setLoadSaveEncoding(
                    jfc.getCurrentEncoding());

            // The overwrite check happens after the extension is added, so it tests the file that
            // will really be written.
            if (f.exists() && JOptionPane.YES_OPTION != JOptionPane
                    .showOptionDialog(
                            parent,
                            I18nHandler.i18n.tr("File exists. Do you want to overwrite it?"),
                            I18nHandler.i18n.tr("Confirm overwrite"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, null,
                            null)) {
                return null; // canceled
            }
        }
        if (saveable.save(f, encoding)) {
            return f;
        } else {
            return null; // not successful
        }
    }


    /**
     * Pop up a dialog for selecting one or more files to load.
     *
     * @param parent
     *            parent component of the dialog
     * @param environment
     *            environment holding the window configuration
     * @return the selected files, or null if canceled
     */
    public static File[] openFiles(Component parent,
            EXAplusEnvironment environment) {

        FileEncodingSupportingFileChooser jfc =
            new FileEncodingSupportingFileChooser(environment.getWindowConfiguration()
                    .getLoadSaveEncoding());
        jfc.setMultiSelectionEnabled(true);
        jfc.setDialogTitle(I18nHandler.i18n.tr("Open SQL file(s)"));
        jfc.setCurrentDirectory(new File(environment
                .getWindowConfiguration().getLoadSaveDir()));
        jfc.addChoosableFileFilter(PYTHON_FILTER);
        jfc.addChoosableFileFilter(R_FILTER);
        // SQL/LUA is the preselected filter; Python and R remain choosable as alternatives.
        jfc.setFileFilter(SQL_LUA_FILTER);
        if (jfc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            // canceled
            return null;
        }
        // Only the encoding is stored; the load directory is not updated after opening.
        environment.getWindowConfiguration().setLoadSaveEncoding(jfc.getCurrentEncoding());
        return jfc.getSelectedFiles();
    }

    public static final FileFilter SQL_LUA_FILTER = new FileFilter() {
        @Override
        public boolean accept(File f) {
            // Directories are accepted so the user can still navigate through them.
            if (f.isDirectory()) {
                return true;
            }
            // Matching is done on the full path, uppercased, so any case of the extension passes,
            // for example "a.Sql".
            return f.toString().toUpperCase().endsWith(".SQL") || f.toString().toUpperCase().endsWith(".LUA");
        }

        @Override
        public String getDescription() {
            return I18nHandler.i18n
            .tr("SQL and LUA Files");
        }
    };
    public static final FileFilter PYTHON_FILTER = new FileFilter() {
        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            return f.toString().toUpperCase().endsWith(".PY");
        }

        @Override
        public String getDescription() {
            return I18nHandler.i18n
            .tr("PYTHON Files");
        }
    };

    public static final FileFilter R_FILTER = new FileFilter() {
        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            return f.toString().toUpperCase().endsWith(".R");
        }

        @Override
        public String getDescription() {
            return I18nHandler.i18n
            .tr("R Files");
        }
    };

    
    public static final FileFilter TXT_FILTER = new FileFilter() {
        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            return f.toString().toUpperCase().endsWith(".TXT");
        }

        @Override
        public String getDescription() {
            return I18nHandler.i18n
            .tr("Text Files");
        }
    };
    
}
