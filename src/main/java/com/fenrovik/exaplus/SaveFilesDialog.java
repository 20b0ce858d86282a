/*
 * Asks which editors with unsaved changes to save, listing each as a check box that starts checked
 * and drawing in red those whose file changed on disk since loading. showSaveFilesDialog builds
 * the dialog under the nearest Frame or Dialog ancestor and shows it in a loop. Save hides the
 * dialog and runs save, which sets saving and redisplay under the dialog's lock and then notifies,
 * so the loop waits for saving to end and reopens the dialog after a failed save. selected and
 * sync run parallel to saveableEditors and are trimmed with it. Unless finished ends true, the
 * caller gets CloseVetoException.
 */
package com.fenrovik.exaplus;

import com.fenrovik.exaplus.configuration.OtherConfiguration;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.color._EDC;
import com.fenrovik.exaplus.gui.content.CloseVetoException;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.utils.GUIUtils;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SaveFilesDialog extends JDialog
{
    /**
     * The caller's list itself, not a copy; after a failure save removes the entries before the
     * failed row from its front.
     */
    final List<EditorContent> saveableEditors;
    /**
     * Check state per row, index-aligned with saveableEditors; init fills it with true and a click
     * toggles one entry.
     */
    boolean[] selected = null;
    /**
     * Per row: true when the editor has no attached file or the file's modification time still
     * equals the one recorded on loading; false rows are drawn in the error colour.
     */
    boolean[] sync = null;
    /**
     * True after Discard All or after every save succeeded; any other way of closing leaves it
     * false and makes showSaveFilesDialog throw CloseVetoException.
     */
    boolean finished = false;
    final JList list = new JList();
    /**
     * Row under the mouse for rollover drawing, -1 for none.
     */
    int mouseRolloverIndex = -1;
    JPanel buttonPanel = new JPanel();
    JButton saveSelectedButton = new JButton(I18nHandler.i18n.tr("Save"));
    public JButton saveNoneButton = new JButton(I18nHandler.i18n.tr("Discard All"));
    JButton cancelButton = new JButton(I18nHandler.i18n.tr("Cancel"));
    
    /**
     * List model reading straight from saveableEditors, so every removal from that list has to be
     * announced through fireRemoved to keep the JList in step.
     */
    class SaveFilesDialogModel implements ListModel
    {
        List<ListDataListener> listeners = new ArrayList<ListDataListener>();
                
        public void addListDataListener(ListDataListener l)
        {
            listeners.add(l);
        }

        public Object getElementAt(int index)
        {
            return saveableEditors.get(index);
        }

        public int getSize()
        {
            return saveableEditors.size();
        }

        public void removeListDataListener(ListDataListener l)
        {
            listeners.remove(l);
        }
        
        protected void fireChanged(int... index)
        {
            for (int i : index) {
                if (i == -1) continue;
                for (ListDataListener l : listeners) {
                    l.contentsChanged(new ListDataEvent(list, 0, i, i));
                }
            }
        }

        /**
         * Sends ListDataEvent type 2, INTERVAL_REMOVED, for rows start to end inclusive.
         */
        public void fireRemoved(int start, int end)
        {
            for (ListDataListener l : listeners) {
                l.intervalRemoved(new ListDataEvent(list, 2, start, end));
            }
        }
    }
    
    /**
     * Text colours for rows in sync with their file and for rows whose file changed on disk.
     */
    private Color boxNormalTextColor = new Color(UIManager.getColor("Panel.foreground").getRGB());
    private Color boxAsyncTextColor = _EDC.ERROR;
    
    /**
     * Renders every row with one shared check box, so each call sets colour, text, rollover and
     * check state afresh; otherwise a row would keep the previous row's look.
     */
    class SaveFilesDialogCellRender implements ListCellRenderer
    {
        /** The single (pooled) check box instance */
        final JCheckBox box = new JCheckBox();

        SaveFilesDialogCellRender()
        {
            // Fully transparent background and a non-opaque box let the list's own background show
            // behind each row.
            box.setBackground(new Color(255, 255, 255, 0));
            box.setOpaque(false);
        }
        
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus)
        {
            EditorContent ec = (EditorContent)value;
            box.setForeground((sync[index] ? boxNormalTextColor : boxAsyncTextColor));
            box.setText(ec.getName());

            box.getModel().setSelected(isSelected);
            box.getModel().setRollover(index == mouseRolloverIndex);

            // The check mark shows selected[index], the user's save choice, rather than the JList
            // selection.
            box.setSelected(selected[index]);

            return box;
        }
    }

    SaveFilesDialogModel model = new SaveFilesDialogModel();
    SaveFilesDialogCellRender cellRenderer = new SaveFilesDialogCellRender();

    private boolean saving = false;
    private boolean redisplay = false;
    final OtherConfiguration otherConfiguration;
    private int asyncCount;

    public SaveFilesDialog(Dialog owner, OtherConfiguration otherConfiguration, List<EditorContent> saveableEditors)
    {
        super(owner);
        this.saveableEditors = saveableEditors;
        this.otherConfiguration = otherConfiguration;

        init();
    }

    public SaveFilesDialog(Frame owner, OtherConfiguration otherConfiguration, List<EditorContent> saveableEditors)
    {
        super(owner);
        this.saveableEditors = saveableEditors;
        this.otherConfiguration = otherConfiguration;

        init();
    }

    /**
     * Builds the parallel arrays, counts changed files and lays out the label, list and buttons.
     */
    private void init()
    {
        selected = new boolean[saveableEditors.size()];
        Arrays.fill(selected, true);

        asyncCount = 0;
        sync = new boolean[saveableEditors.size()];
        for (int i=0; i<saveableEditors.size(); i++) {
            EditorContent ec = saveableEditors.get(i);
            File f = ec.getAttachedFile();
            // Example: a file recorded at 1000 on loading that now reports 2000 gives false and
            // raises asyncCount to 1; File.lastModified returns 0 for a missing file, which also
            // differs unless 0 was recorded.
            sync[i] = (f == null ? true : ec.getLastModifiedOnLoading() == f.lastModified()); 
            if (!sync[i]) asyncCount++;
        }
        
        setSize(400, 250);
        setResizable(false);
        
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setModel(model);
        list.setCellRenderer(cellRenderer);
        
        JScrollPane scrollPane = new JScrollPane(list,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
                );
        
        list.addMouseMotionListener(new MouseMotionListener()
        {
            public void mouseMoved(MouseEvent e)
            {
                // Repaints only when the row changes, and repaints both the old and the new row so
                // the previous rollover highlight is cleared.
                int index=list.locationToIndex(e.getPoint());
                if (index == mouseRolloverIndex) return;
                int oldmouseRolloverIndex = mouseRolloverIndex;
                mouseRolloverIndex = index;
                repaintCells(oldmouseRolloverIndex, mouseRolloverIndex);
            }

            public void mouseDragged(MouseEvent e)
            {
            }
            
        });
        list.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
                // locationToIndex gives the nearest row, so a click below the last row toggles
                // that row; -1 comes only from an empty list.
                int index=list.locationToIndex(e.getPoint());
                if (index == -1) return;
                selected[index] = !selected[index];
                repaintCells(index);
            }

            public void mouseReleased(MouseEvent e)
            {
            }

            public void mousePressed(MouseEvent e)
            {
            }

            public void mouseEntered(MouseEvent e)
            {
            }

            public void mouseExited(MouseEvent e)
            {
            }
            
        });
        
        setTitle(EditorContent.saveChangesTitle());
        setLayout(new BorderLayout());
        // Save handles checked rows only; success or failure reaches showSaveFilesDialog through
        // saving, redisplay and finished.
        saveSelectedButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                save(true);
            }
        });
        saveNoneButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Discard All closes as finished without saving anything.
                finished = true;
                setVisible(false);
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Cancel leaves finished false, so the caller gets CloseVetoException.
                finished = false;
                setVisible(false);
            }
        });
        // Button order follows MainWindow.nimbus; Save stays the default button in both orders.
        if (MainWindow.nimbus) {
            buttonPanel.add(cancelButton);
            buttonPanel.add(saveNoneButton);
            buttonPanel.add(saveSelectedButton);
        } else {
            buttonPanel.add(saveSelectedButton);
            buttonPanel.add(saveNoneButton);
            buttonPanel.add(cancelButton);
        }
        
        String s = "<html>";
        // Example: asyncCount 3 picks the plural notice, 1 the singular one, and 0 no notice at
        // all.
        if (asyncCount >= 2) {
            s = s + "<b><font color=\"#FF0000\" size=\"-1\">" + I18nHandler.i18n.tr("The files from the editors marked with red have been changed on the filesystem.") + "</font></b>" + "<br>";
        } else if (asyncCount == 1) {
            s = s + "<b><font color=\"#FF0000\" size=\"-1\">" + I18nHandler.i18n.tr("The file from the editor marked with red has been changed on the filesystem.") + "</font></b>" + "<br>";
        }
        s = s + I18nHandler.i18n.tr("The following editors have unsaved changes:");
        s = s + "</html>";
        JLabel label = new JLabel(s);
        label.setBorder(new EmptyBorder(8, 8, 8, 0));
        add(label, BorderLayout.NORTH);
        add(scrollPane);
        add(buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(saveSelectedButton);
    }
    
    protected void save(boolean selectedOnly)
    {
        // saving is set under the lock before hiding, so a caller woken by the hidden dialog waits
        // for notify instead of reading finished or redisplay too early.
        synchronized (this) {
            saving = true;
            setVisible(false);
        }
        
        // i counts all rows, unchecked ones included, so the trimming below removes every row
        // before the failed one.
        for (int i=0; i<saveableEditors.size(); i++) {
            EditorContent ec = saveableEditors.get(i);
            if (selectedOnly && !selected[i]) continue;
            
            Component parent = ec.getComponent(); 
            // Walks up to the enclosing Frame or Dialog so that window can be raised before the
            // editor's content is shown and saved.
            while (parent != null && !(parent instanceof Dialog) && !(parent instanceof Frame))
                parent = parent.getParent();
            
            ec.showContent();
            
            if (parent instanceof Dialog) 
                ((Dialog)parent).toFront();
            if (parent instanceof Frame) 
                ((Frame)parent).toFront();
            
            if (!ec.saveFile(false)) {
                // A failure on the first row leaves nothing to trim; the dialog is simply shown
                // again.
                if (i == 0) {
                    synchronized (this) {
                        redisplay = true;
                        saving = false;
                        notify();
                    }
                    return;
                }
                // remove saved files (up to this one) from list
                boolean[] nSelected = new boolean[selected.length-i];
                // Example: five rows and a failure at i=2 copy selected and sync from index 2 into
                // arrays of length 3, remove two editors from the front and fire rows 0 to 1 as
                // removed, so the failed editor becomes row 0.
                System.arraycopy(selected, i, nSelected, 0, selected.length-i);
                selected = nSelected;
                boolean[] nIdentical = new boolean[sync.length-i];
                System.arraycopy(sync, i, nIdentical, 0, sync.length-i);
                sync = nIdentical;
                for (int j=0; j<i; j++) saveableEditors.remove(0);
                // Keeps the rollover row within the shortened list.
                if (mouseRolloverIndex >= saveableEditors.size()) mouseRolloverIndex = saveableEditors.size()-1;
                // Fired after the removals so listeners see the new size.
                model.fireRemoved(0, i-1);
                
                // saving stopped at this file, so the remaining files are offered again
                synchronized (this) {
                    redisplay = true;
                    saving = false;
                    notify();
                }
                return;
            }
        }
        
        // all files saved - close this dialog
        synchronized (this) {
            // Every requested save succeeded: finished lets the caller go ahead and notify wakes
            // its wait.
            saving = false;
            finished = true;
            notify();
        }
    }

    protected void repaintCells(int... index)
    {
        // Skips -1 so callers can pass an unset rollover index without checking.
        for (int i: index) {
            if (i == -1) continue;
            list.repaint();
            list.repaint(list.getCellBounds(i, i));
        }
    }

    /**
     * Shows the dialog until it ends with all saves done, Discard All or Cancel, reopening it
     * after each failed save; throws CloseVetoException unless finished.
     */
    public static void showSaveFilesDialog(Component parent, OtherConfiguration otherConfiguration, List<EditorContent> saveableEditors)
        throws CloseVetoException
    {
        Component relative = parent;
        // The nearest Frame or Dialog ancestor becomes the owner; without one the dialog gets a
        // null Dialog owner.
        while (relative != null && !(relative instanceof Dialog) && !(relative instanceof Frame))
            relative = relative.getParent();
        
        Component owner = null;
        
        SaveFilesDialog dialog;
        if (relative instanceof Frame) {
            dialog = new SaveFilesDialog((Frame) relative, otherConfiguration, saveableEditors);
        } else if (relative instanceof Dialog) {
            dialog = new SaveFilesDialog((Dialog) relative, otherConfiguration, saveableEditors);
        } else {
            dialog = new SaveFilesDialog((Dialog) null, otherConfiguration, saveableEditors);
        }
        if (parent!=null) dialog.setLocationRelativeTo(parent);
        // DOCUMENT_MODAL blocks input only to windows that share the owner's top-level document
        // root.
        dialog.setModalityType(ModalityType.DOCUMENT_MODAL);
        boolean repeatedDialog=false;
        do {
            // Returns once the dialog is hidden; the lock then waits out any save still running
            // before redisplay is read.
            dialog.setVisible(true);
            synchronized(dialog) {
                while (dialog.saving) {
                    try {
                        dialog.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                repeatedDialog=dialog.redisplay;
                // redisplay is cleared so a later round repeats only after a new failure.
                if (dialog.redisplay) dialog.redisplay=false;
            }
        } while (repeatedDialog);
        
        // Disposed only after the loop, since the same dialog instance is shown again on each
        // round.
        dialog.dispose();
        GUIUtils.cleanupCursorManager(dialog);
        GUIUtils.cleanupTooltipManager(dialog);
        if (!dialog.finished) throw new CloseVetoException();
    }
}
