/*
 * Shows a modal two-step progress dialog for a CSV import. During step 1 a second bar shows how
 * many bytes of the file have been loaded, using setFileSize and loadPosition. commitStep switches
 * to step 2: it removes the load widgets and sets the step bar to 4 of 5. The base class timer
 * calls updateProgress, which refreshes the load bar only while step 1 is active and the file size
 * is known.
 */
package com.fenrovik.exaplus.gui.progress;

import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ImportCSVProgressDialog extends ProgressDialog {

    JProgressBar stepBar = new JProgressBar();
    boolean                         load            = true;
    JLabel                          loadFillProgessLabel
            = new JLabel(I18nHandler.i18n.tr("Loading and process file:"));
    JProgressBar                    loadFillProgessBar
            = new JProgressBar(0, 1000);
    long                            fileSize        = -1;
    long                            loadPosition;

    /**
     * Picks the constructor from the nearest Frame or Dialog ancestor. Anything that is not a
     * Frame, including null when no window ancestor exists, goes to the Dialog branch.
     */
    public static ImportCSVProgressDialog getImportCSVProgressDialog(Component parent) {
        Component compOwner =  getFrameOrDialog(parent);

        if (compOwner instanceof Frame) {
            return new ImportCSVProgressDialog((Frame) compOwner);
        } else {
            return new ImportCSVProgressDialog((Dialog) compOwner);
        }

    }

    public ImportCSVProgressDialog(Dialog owner) throws HeadlessException {
        super(owner);
        initImportCSVProgressDialog();
    }

    public ImportCSVProgressDialog(Frame owner) throws HeadlessException {
        super(owner);
        initImportCSVProgressDialog();
    }

    protected void initImportCSVProgressDialog() {
        setTitle(I18nHandler.i18n.tr("Import CSV Progress"));

        stepBar.setStringPainted(true);
        loadFillProgessBar.setStringPainted(true);
        add(new JLabel(I18nHandler.i18n.tr("Importing Step:")), line);
        add(stepBar, line);
        // Runs before pack so that the first size already includes the load label and bar.
        setLoadFile();
        pack();
        center();
    }

    protected void setLoadFile() {
        stepBar.setString(I18nHandler.i18n.tr("Load and process (Step 1 of 2)"));
        add(loadFillProgessLabel, line);
        add(loadFillProgessBar, line);
    }

    /**
     * Packs again so the dialog shrinks once the two load rows are gone.
     */
    protected void removeLoadFile() {
        remove(loadFillProgessLabel);
        remove(loadFillProgessBar);
        pack();
    }

    public void setFileSize(long size) {
        fileSize = size;
    }

    public void loadPosition(long position) {
        loadPosition = position;
    }

    /**
     * Clearing load first stops updateProgress from writing to the removed load bar. A value of 4
     * of a maximum of 5 shows the step bar at 80%.
     */
    public void commitStep() {
        load = false;
        removeLoadFile();
        stepBar.setMaximum(5);
        stepBar.setValue(4);
        stepBar.setString(I18nHandler.i18n.tr("Commit (Step 2 of 2)"));
    }

    @Override
    protected void updateProgress() {
        if (load && fileSize != -1)  {
            loadFillProgessBar.setString(format(loadPosition) + " of " +format(fileSize));
            // Per-mille fill: 300 of 1200 bytes gives 250. A zero file size shows 0 instead of
            // dividing by zero.
            loadFillProgessBar.setValue(fileSize == 0 ? 0 : (int) (loadPosition * 1000 / fileSize));
        }
    }

    String units[] = {
            "B", "KiB", "MiB", "GiB", "TiB", "PiB", "EiB", "ZiB", "YiB"
    };

    /**
     * Same reduction in steps of 1024, with byte suffixes: 1536000 becomes 1500 and then 1, so
     * "1MiB".
     */
    protected String format(long size) {
        int i=0;
        while (size >= 1024) {
            size /=1024;
            i++;
        }
        return size + units[i];
    }

}
