/*
 * Shows a modal progress dialog for a CSV export, with one bar that counts entries written against
 * a known total. The caller sets the total with setResultSetSize and keeps reporting the current
 * count with setPosition. The base class timer calls updateProgress regularly, and that refreshes
 * the bar's text and fill from these two fields.
 */
package com.fenrovik.exaplus.gui.progress;

import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ExportCSVProgressDialog extends ProgressDialog {
    /**
     * The range of 0 to 1000 gives a per-mille fill: 250 of 1000 entries gives a value of 250.
     */
    JProgressBar                    progressBar       = new JProgressBar(0, 1000);
    /**
     * A value of -1 means the total is not known yet, so updateProgress leaves the bar untouched
     * until setResultSetSize is called.
     */
    long                            resultSetSize     = -1;
    long                            position;

    public ExportCSVProgressDialog(Dialog owner) throws HeadlessException {
        super(owner);
        initImportCSVProgressDialog();
    }

    public ExportCSVProgressDialog(Frame owner) throws HeadlessException {
        super(owner);
        initImportCSVProgressDialog();
    }

    protected void initImportCSVProgressDialog() {
        setTitle(I18nHandler.i18n.tr("Export CSV Progress"));

        progressBar.setStringPainted(true);
        add(new JLabel(I18nHandler.i18n.tr("Entries written:")), line);
        add(progressBar, line);
        pack();
        center();
    }

    public void setResultSetSize(long size) {
        resultSetSize = size;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    protected void updateProgress() {
        if (resultSetSize != -1)  {
            progressBar.setString(format(position) + " of " +format(resultSetSize));
            // The zero check avoids dividing by zero when the result set is empty.
            progressBar.setValue(resultSetSize == 0 ? 0 : (int) (position * 1000 / resultSetSize));
        }
    }

    String units[] = {
            "", "Ki", "Mi", "Gi", "Ti", "Pi", "Ei", "Zi", "Yi"
    };

    /**
     * Divides by 1024 until the value is below 1024 and picks the matching suffix, truncating each
     * time: 5000 gives 4 with index 1, so "4Ki".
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
