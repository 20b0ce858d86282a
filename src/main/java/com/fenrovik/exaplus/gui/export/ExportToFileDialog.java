/*
 * Shows a document-modal form for exporting a query result to a file, and holds the chosen target
 * file, encoding, row separator, column separator, column delimiter, delimit mode and column-name
 * flag. Each control's listener writes its value into a dialog field and also into the
 * environment's window configuration, so the next dialog opens with the last choices. The caller
 * shows the dialog, which blocks until Export or Cancel hides it, then checks startExport() and
 * reads the getters. Export only hides the dialog and sets the flag, so the values stay readable.
 * Cancel hides and disposes it and leaves the flag false.
 */
package com.fenrovik.exaplus.gui.export;

import com.fenrovik.common.GUIUtils.DocumentUpdateListener;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.color._EDC;
import com.fenrovik.exaplus.gui.content.FileEncodingSupportingFileChooser;
import com.fenrovik.exaplus.gui.utils.GUIUtils;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

public class ExportToFileDialog extends JDialog {

    private MainWindow mainWindow;
    private JButton exportButton;
    private JButton cancelButton;
    /**
     * Becomes true only in the Export button's handler; callers use it to tell Export from Cancel,
     * closing by key or closing by window.
     */
    private boolean startExport = false;

    private String fileName;
    private String encoding;
    private String rowSeparator;
    private String columnDelimiter;
    private String columnSeparator;
    private boolean withColumnNames;
    private String delimit;

    private JTextField columnSeparatorField;
    private JTextField columnDelimiterField;
    private JTextField fileNameField;

    public ExportToFileDialog(MainWindow mainWindow) {
        super(mainWindow);
        this.mainWindow = mainWindow;

        // Starts from the configured load/save encoding; the browse chooser can replace it.
        this.encoding = mainWindow.getEnvironment().getWindowConfiguration().getLoadSaveEncoding();

        init();
    }

    public ExportToFileDialog(MainWindow mainWindow, String title) {
        this(mainWindow);
        this.setTitle(title);
    }

    private void init() {

        // Width, maximum size and preferred size are all 310x270, so the pack() at the end of init
        // keeps the dialog at that fixed size.
        this.setLocationRelativeTo(this.mainWindow);

        this.setSize(new Dimension(310, 270));
        this.setMaximumSize(new Dimension(310, 270));
        this.setPreferredSize(new Dimension(310, 270));

        this.setResizable(false);

        this.setLayout(new BorderLayout());
        this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

        this.setTitle(I18nHandler.i18n.tr("Export query result"));

        int y = 0;
        JPanel filePanel = new JPanel(new GridBagLayout());
        JLabel targetFileLabel = new JLabel(I18nHandler.i18n.tr("Target file"));
        fileNameField = new JTextField(mainWindow.getEnvironment().getWindowConfiguration().getExportFileName());
        fileName = fileNameField.getText();
        // This listener is added after the field already holds its initial text, so fileName is
        // read from the field above and the listener keeps it current when the user edits the text.
        fileNameField.getDocument().addDocumentListener(new DocumentUpdateListener() {
            @Override
            public void update() {
                if (fileNameField.getText().length() > 0) {
                    fileNameField.setBackground(_EDC.TEXTFIELD_DEFAULT);
                    fileName = fileNameField.getText();
                    mainWindow.getEnvironment().getWindowConfiguration().setExportFileName(
                            fileNameField.getText());
                }
                else
                    fileNameField.setBackground(_EDC.ERROR);
                updateExportButton();
            }
        });

        JButton browseButton = new JButton("...");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reads and writes the configuration through the environment directly, so the
                // chosen directory and encoding carry over to later file choosers.
                EXAplusEnvironmentGUI enviroment = mainWindow.getEnvironment();

                FileEncodingSupportingFileChooser fc = new FileEncodingSupportingFileChooser(
                        enviroment.getWindowConfiguration().getLoadSaveEncoding());
                fc.setDialogTitle(I18nHandler.i18n.tr("Choose target file for export"));
                fc.setCurrentDirectory(new File(enviroment.getWindowConfiguration().getLoadSaveDir()));
                fc.setApproveButtonText(I18nHandler.i18n.tr("Choose"));

                //In response to a button click:
                int returnVal = fc.showOpenDialog(ExportToFileDialog.this);
                // Cancelling or closing the chooser returns here and leaves file name and encoding
                // unchanged.
                if (returnVal != JFileChooser.APPROVE_OPTION)
                    return;

                File file = fc.getSelectedFile();
                try {
                    // If resolving the canonical path throws, the empty catch leaves both fileName
                    // and the text field at their previous values. The chooser's encoding and
                    // directory are still stored below.
                    fileName = fc.getSelectedFile().getCanonicalPath();
                    // Setting the text also fires the field's document listener, which copies the
                    // path into fileName and the configuration again and rechecks the Export
                    // button.
                    fileNameField.setText(fc.getSelectedFile().getCanonicalPath());
                }
                catch (IOException e1) {}
                encoding = fc.getCurrentEncoding();

                enviroment.getWindowConfiguration().setLoadSaveDir(file.getParent());
                enviroment.getWindowConfiguration().setLoadSaveEncoding(fc.getCurrentEncoding());
            }
        });
        browseButton.setSelected(true);

        filePanel.add(targetFileLabel, GUIUtils.LABEL(0, y));
        filePanel.add(fileNameField, GUIUtils.FIELD(1, y));
        filePanel.add(browseButton, GUIUtils.LABEL(2, y));

        JPanel optionsPanel = new JPanel(new GridBagLayout());
        optionsPanel.setBorder(new TitledBorder((I18nHandler.i18n.tr("Options"))));
        int yOptions = 0;

        JLabel rowSeparatorLabel = new JLabel(I18nHandler.i18n.tr("Row separator"));
        JComboBox rowSeparatorCombo = new JComboBox(new String[] { "LF", "CR", "CRLF" });
        rowSeparatorCombo.setSelectedItem(mainWindow.getEnvironment().getWindowConfiguration().getRowSeparator());
        // Read from the configuration, not from the combo. If the stored value is not LF, CR or
        // CRLF, the non-editable combo ignores it and shows LF while this field keeps the stored
        // value.
        rowSeparator = mainWindow.getEnvironment().getWindowConfiguration().getRowSeparator();

        // A selection change fires one event for the deselected item and then one for the selected
        // item. Both are stored, so the selected item, written last, is what remains.
        rowSeparatorCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                mainWindow.getEnvironment().getWindowConfiguration().setRowSeparator((String) e.getItem());
                rowSeparator = (String) e.getItem();
            }
        });

        optionsPanel.add(rowSeparatorLabel, GUIUtils.FIELD(0, yOptions));
        optionsPanel.add(rowSeparatorCombo, GUIUtils.FIELD(1, yOptions));
        yOptions++;

        JLabel columnSeparatorLabel = new JLabel(I18nHandler.i18n.tr("Column separator"));
        columnSeparatorField = new JTextField();
        // The listener is attached before the setText below, so setting the configured text runs
        // update() and sets columnSeparator; otherwise the field would stay null until the user
        // typed.
        columnSeparatorField.getDocument().addDocumentListener(new DocumentUpdateListener() {
            @Override
            public void update() {
                // An empty separator turns the field red and is not stored, so columnSeparator
                // keeps its last non-empty value while updateExportButton disables Export.
                if (columnSeparatorField.getText().length() > 0) {
                    columnSeparatorField.setBackground(_EDC.TEXTFIELD_DEFAULT);
                    columnSeparator = columnSeparatorField.getText();
                    mainWindow.getEnvironment().getWindowConfiguration().setColumnSeparator(
                            columnSeparatorField.getText());
                }
                else
                    columnSeparatorField.setBackground(_EDC.ERROR);
                updateExportButton();
            }
        });
        columnSeparatorField.setText(mainWindow.getEnvironment().getWindowConfiguration()
                .getColumnSeparator());
        optionsPanel.add(columnSeparatorLabel, GUIUtils.FIELD(0, yOptions));
        optionsPanel.add(columnSeparatorField, GUIUtils.FIELD(1, yOptions));
        yOptions++;

        JLabel columnDelimiterLabel = new JLabel(I18nHandler.i18n.tr("Column delimiter"));
        columnDelimiterField = new JTextField();
        columnDelimiterField.getDocument().addDocumentListener(new DocumentUpdateListener() {
            @Override
            public void update() {
                // Unlike the separator, an empty delimiter is stored as is. Export still stays
                // disabled while this field is empty, because updateExportButton checks its
                // length.
                columnDelimiter = columnDelimiterField.getText();
                mainWindow.getEnvironment().getWindowConfiguration().setColumnDelimiter(
                        columnDelimiterField.getText());
                updateExportButton();
            }
        });
        columnDelimiterField
                .setText(mainWindow.getEnvironment().getWindowConfiguration().getColumnDelimiter());
        optionsPanel.add(columnDelimiterLabel, GUIUtils.FIELD(0, yOptions));
        optionsPanel.add(columnDelimiterField, GUIUtils.FIELD(1, yOptions));
        yOptions++;

        JLabel delimitLabel = new JLabel(I18nHandler.i18n.tr("Delimit"));
        JComboBox delimitCombo = new JComboBox(new String[] { "ALWAYS", "NEVER", "AUTO" });
        delimitCombo.setSelectedItem(mainWindow.getEnvironment().getWindowConfiguration().getDelimit());
        delimit = mainWindow.getEnvironment().getWindowConfiguration().getDelimit();
        delimitCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                mainWindow.getEnvironment().getWindowConfiguration().setDelimit((String) e.getItem());
                delimit = (String) e.getItem();
            }
        });
        optionsPanel.add(delimitLabel, GUIUtils.FIELD(0, yOptions));
        optionsPanel.add(delimitCombo, GUIUtils.FIELD(1, yOptions));
        yOptions++;

        JLabel withColumnNamesLabel = new JLabel(I18nHandler.i18n.tr("With column names"));
        // The box starts with the stored flag, and the listener reads isSelected() rather than the
        // event item, so either event direction stores the current state.
        final JCheckBox withColumnNamesCheckBox = new JCheckBox("", mainWindow.getEnvironment()
                .getWindowConfiguration().isWithColumnNames());
        withColumnNames = mainWindow.getEnvironment().getWindowConfiguration().isWithColumnNames();
        withColumnNamesCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                mainWindow.getEnvironment().getWindowConfiguration().setWithColumnNames(
                        withColumnNamesCheckBox.isSelected());
                withColumnNames = withColumnNamesCheckBox.isSelected();
            }
        });
        optionsPanel.add(withColumnNamesLabel, GUIUtils.FIELD(0, yOptions));
        optionsPanel.add(withColumnNamesCheckBox, GUIUtils.FIELD(1, yOptions));

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        cancelButton = new JButton(I18nHandler.i18n.tr("Cancel"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides and disposes without setting startExport, so a caller that waited for the
                // dialog sees false.
                setVisible(false);
                dispose();
            }
        });
        buttonPanel.add(cancelButton, GUIUtils.FIELD(0, 0));

        exportButton = new JButton(I18nHandler.i18n.tr("Export"));
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides but does not dispose, so the caller can still read the getters after the
                // modal show returns.
                startExport = true;
                setVisible(false);
            }
        });
        buttonPanel.add(exportButton, GUIUtils.FIELD(1, 0));

        this.add(filePanel, BorderLayout.NORTH);
        this.add(optionsPanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        // Sets the Export button's starting state now that it exists. Listener calls made while
        // init was still setting text could not reach the button.
        updateExportButton();

        // Runs after every panel is added, because the walk only reaches components present at
        // this time.
        addKeyyListeners(this);

        this.pack();
    }

    /**
     * Enables Export only when the file name, column delimiter and column separator texts are all
     * non-empty. For example, clearing the delimiter field disables it and typing one character
     * enables it again. The null checks cover calls made before init has assigned exportButton.
     */
    protected void updateExportButton() {
        if (fileNameField.getText().length() == 0
                || columnDelimiterField.getText().length() == 0
                || columnSeparatorField.getText().length() == 0) {
            if (exportButton != null)
                exportButton.setEnabled(false);
        }
        else if (exportButton != null)
            exportButton.setEnabled(true);
    }

    private KeyListener keyListener = new KeyListener() {
        @Override
        public void keyTyped(KeyEvent e) {
            // Compares typed characters to key codes. This works because the Escape and Enter
            // characters have the same numeric values as VK_ESCAPE and VK_ENTER.
            if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                cancelButton.doClick();
            }
            if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                exportButton.doClick();
            }
        }

        @Override
        public void keyPressed(KeyEvent e) {}

        @Override
        public void keyReleased(KeyEvent e) {}
    };

    /**
     * Walks the component tree depth-first and adds keyListener to text components, check boxes
     * and buttons. Swing components are also Containers, so the walk goes inside them too. A combo
     * box is not itself matched.
     */
    private void addKeyyListeners(Container _parent) {
        Component[] components = _parent.getComponents();
        for (Component comp : components) {
            if (comp instanceof Container)
                addKeyyListeners((Container) comp);
            if (comp instanceof TextComponent)
                comp.addKeyListener(keyListener);
            if (comp instanceof JTextComponent)
                comp.addKeyListener(keyListener);
            if (comp instanceof JCheckBox)
                comp.addKeyListener(keyListener);
            if (comp instanceof JButton)
                comp.addKeyListener(keyListener);
        }
    }

    /**
     * False until the Export button is clicked, including when the dialog was closed from the
     * window frame.
     */
    public boolean startExport() {
        return startExport;
    }

    /**
     * Each getter returns the value last stored by the matching control's listener, or its initial
     * value from the configuration. The separator and delimiter values come only from document
     * events on their fields.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Comes from the configured load/save encoding, or from the file chooser if a file was picked
     * with the browse button.
     */
    public String getEncoding() {
        return encoding;
    }

    public String getRowSeparator() {
        return rowSeparator;
    }

    public String getColumnDelimiter() {
        return columnDelimiter;
    }

    public String getColumnSeparator() {
        return columnSeparator;
    }

    public String getDelimit() {
        return delimit;
    }

    public boolean isWithColumnNames() {
        return withColumnNames;
    }
}
