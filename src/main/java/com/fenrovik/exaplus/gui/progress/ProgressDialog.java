/*
 * Base class for the modal, non-resizable progress dialogs. Subclasses add full-width rows with
 * the shared GridBag constraints and implement updateProgress. showProgress starts a daemon timer
 * that calls updateProgress, and close cancels the timer and hides the dialog. Clicking the
 * window's close button is ignored, so close is the only way the dialog hides itself.
 */
package com.fenrovik.exaplus.gui.progress;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

public abstract class ProgressDialog extends JDialog {

    /**
     * Each component added with this constraint takes a whole row and stretches horizontally.
     */
    final static GridBagConstraints line;

    /**
     * Like line, but it also claims the remaining rows and the extra vertical space.
     */
    final static GridBagConstraints lastLine;

    GridBagLayout layout =  new GridBagLayout();

    private Timer progressTimer;

    static {
       line = new GridBagConstraints();
       line.fill = GridBagConstraints.BOTH;
       line.gridwidth = GridBagConstraints.REMAINDER;
       line.weightx = 1;

       lastLine = new GridBagConstraints();

       lastLine.fill = GridBagConstraints.BOTH;
       lastLine.gridwidth = GridBagConstraints.REMAINDER;
       lastLine.gridheight = GridBagConstraints.REMAINDER;
       lastLine.weightx = 1;
       lastLine.weighty = 1;
    }

    /**
     * Walks up the parent chain, starting with comp itself, and returns the first Frame or Dialog.
     * It returns null if there is none or if comp is null.
     */
    public static Component getFrameOrDialog(Component comp) {
        while (comp != null) {
            if (comp instanceof Frame) {
                return comp;
            }
            if (comp instanceof Dialog) {
                return comp;
            }
            comp = ((Component) comp).getParent();
        }
        return null;
    }

    public ProgressDialog(Dialog owner) throws HeadlessException {
        super(owner);
        setLayout(layout);
        // A modal setVisible(true) blocks the calling thread until the dialog is hidden, so a
        // caller on that thread has to start showProgress before showing the dialog.
        setModal(true);
        setResizable(false);
    }

    public ProgressDialog(Frame owner) throws HeadlessException {
        super(owner);
        setLayout(layout);
        setModal(true);
        setResizable(false);

    }

    /**
     * Progress updates start after 2 seconds and repeat every 500 ms on a java.util.Timer thread,
     * not the Swing event thread; the timer is cancelled by close().
     */
    public void showProgress() {
        // Cancelling the earlier timer keeps repeated calls from leaving several threads updating
        // the same widgets.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // A daemon thread, so a timer that is never cancelled does not keep the JVM running.
        progressTimer = new java.util.Timer(true);
        progressTimer.schedule(
                new TimerTask(){
                    @Override
                    public void run() {
                        updateProgress();
                    }
                },
                2000, 500);
    }

    /**
     * Centers over the owner, or over the screen if there is none, and clamps at 0. With an owner
     * at (100,50) sized 800x600 and a dialog of 300x100, the result is (350,300).
     */
    public void center() {
        Point location = new Point(0,0);
        Dimension ownerSize =  Toolkit.getDefaultToolkit().getScreenSize();
        Dimension ownSize = getSize();
        if (getOwner() != null) {
            ownerSize = getOwner().getSize();
            location = getOwner().getLocation();
        }
        setLocation(Math.max(0, location.x + (ownerSize.width-ownSize.width)/2),
                    Math.max(0, location.y + (ownerSize.height-ownSize.height)/2));
    }

    public void close() {
        if (progressTimer != null) {
            progressTimer.cancel();
            // Set to null so a later showProgress starts a fresh timer.
            progressTimer = null;
        }
        setVisible(false);
    }

    @Override
    protected void processEvent(AWTEvent e) {
        // WINDOW_CLOSING is swallowed, so the user cannot close the dialog while work is running.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            return;
        }
        super.processEvent(e);
    }

    protected abstract void updateProgress();

}
