/*
 * Builds a document-modal dialog that collects settings for a file import: the source path,
 * encoding, row separator, column separator and delimiter, rows to skip and the reject limit. Each
 * input's listener copies the current text into a field of the dialog and writes it back to the
 * window configuration, so the next dialog starts with the last values used. After each edit,
 * updateExportButton enables Import only when the file name, column separator and column delimiter
 * are non-empty. The caller shows the dialog, then checks startImport() and reads the getters once
 * it is hidden.
 */
package com.fenrovik.exaplus.gui.exaimport;

import com.fenrovik.common.GUIUtils;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.color._EDC;
import com.fenrovik.exaplus.gui.content.FileEncodingSupportingFileChooser;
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

public class ImportFromFileDialog extends JDialog  {

    private MainWindow mainWindow;

    private JButton exportButton;
    private JButton cancelButton;

    /**
     * Becomes true only when the Import button fires. Cancel, Escape and closing the window leave
     * it false.
     */
    private boolean startExport = false;

    private String fileName;
    private String encoding;
    private String rowSeparator;
    private String columnDelimiter;
    private String columnSeparator;
    private int skip = 0;
    /**
     * -1 is what the reject limit field stores when the user types UNLIMITED.
     */
    private int rejectLimit = -1;

    private JTextField columnSeparatorField;
    private JTextField columnDelimiterField;
    private JTextField fileNameField;
    private JTextField skipField;
    private JTextField rejectLimitField;

    /**
     * The encoding is seeded from the configured load/save encoding. It changes only when the file
     * chooser is used.
     */
    public ImportFromFileDialog(MainWindow mainWindow){
        super(mainWindow);
      
        this.mainWindow = mainWindow;
        
        this.encoding = mainWindow.getEnvironment().getWindowConfiguration().getLoadSaveEncoding();
        
        init();
    }

    /**
     * setTitle runs after init, so the given title replaces the translated default title.
     */
    public ImportFromFileDialog(MainWindow mainWindow, String title){
        this(mainWindow);
        setTitle(title);
    }

    private void init(){
        setLocationRelativeTo(mainWindow);
        setSize(new Dimension(310, 280));
        setMaximumSize(new Dimension(310, 280));
        setPreferredSize(new Dimension(310, 280));
        setResizable(false);
        setLayout(new BorderLayout());
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        
        setTitle(I18nHandler.i18n.tr("Import from file"));

        // ----- Begin import panel
        int currentRow = 0;

        // Panel with import fields
        JPanel sourcePanel = new JPanel(new GridBagLayout());
        
        JLabel sourcePathLabel = new JLabel(I18nHandler.i18n.tr("Source file"));
        fileNameField = new JTextField(mainWindow.getEnvironment().getWindowConfiguration().getExportFileName());
        // The listener is attached after the field is filled, so fileName is seeded here rather
        // than by the listener. Later edits are copied over only when the field is non-empty; an
        // empty field turns red and keeps the previous fileName.
        fileName = fileNameField.getText();
        fileNameField.getDocument().addDocumentListener(new GUIUtils.DocumentUpdateListener() {
            public void update() {
                if (fileNameField.getText().length() > 0){
                    fileNameField.setBackground(_EDC.TEXTFIELD_DEFAULT);
                    fileName = fileNameField.getText();
                    mainWindow.getEnvironment().getWindowConfiguration().setExportFileName(fileNameField.getText());
                }else{
                    fileNameField.setBackground(_EDC.ERROR);
                }
                updateExportButton();
            }
        });
        JButton browseButton = new JButton("...");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                
                EXAplusEnvironmentGUI env = mainWindow.getEnvironment();

                FileEncodingSupportingFileChooser fileChooser = new FileEncodingSupportingFileChooser(env.getWindowConfiguration().getLoadSaveEncoding());
                fileChooser.setDialogTitle(I18nHandler.i18n.tr("Choose source file for import"));
                fileChooser.setCurrentDirectory(new File(env.getWindowConfiguration().getLoadSaveDir()));
                fileChooser.setApproveButtonText(I18nHandler.i18n.tr("Choose"));

                // showOpenDialog blocks until the chooser closes. Only APPROVE_OPTION changes any
                // state.
                int val = fileChooser.showOpenDialog(ImportFromFileDialog.this);

                if (val == JFileChooser.APPROVE_OPTION){
                    File selectedFile = fileChooser.getSelectedFile();

                    // If resolving the canonical path throws, fileName and the field keep their
                    // previous values, but the encoding and directory below are still saved.
                    // setText fires the field's listener, which also stores the path as the
                    // configured file name.
                    try {
                        fileName = fileChooser.getSelectedFile().getCanonicalPath();
                        fileNameField.setText(fileChooser.getSelectedFile().getCanonicalPath());
                    } catch (IOException e1) {
                    }

                    // The encoding comes from the chooser's own setting, not from the file. It is
                    // saved to the configuration so the next chooser and dialog start with it.
                    encoding = fileChooser.getCurrentEncoding();

                    env.getWindowConfiguration().setLoadSaveDir(selectedFile.getParent());
                    env.getWindowConfiguration().setLoadSaveEncoding(fileChooser.getCurrentEncoding());
                }
            }
        });
        browseButton.setSelected(true);
        
        // Grid columns: label at 0, text field at 1, browse button at 2, all in the single row of
        // this panel.
        sourcePanel.add(sourcePathLabel, com.fenrovik.exaplus.gui.utils.GUIUtils.LABEL(0, currentRow));
        sourcePanel.add(fileNameField, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(1, currentRow));
        sourcePanel.add(browseButton, com.fenrovik.exaplus.gui.utils.GUIUtils.LABEL(2, currentRow));
        
        // Panel with import options
        currentRow = 0;
        JPanel optionsPanel = new JPanel(new GridBagLayout());
        optionsPanel.setBorder(new TitledBorder(I18nHandler.i18n.tr("Options")));

        // Row separator
        JLabel rowSepLabel = new JLabel(I18nHandler.i18n.tr("Row separator"));
        // The items are names (LF, CR, CRLF), not the characters themselves. The dialog passes the
        // chosen name on unchanged through getRowSeparator.
        JComboBox rowSepCombo = new JComboBox(new String[] {"LF", "CR", "CRLF"});
        rowSepCombo.setSelectedItem(mainWindow.getEnvironment().getWindowConfiguration().getRowSeparator());
        rowSeparator = mainWindow.getEnvironment().getWindowConfiguration().getRowSeparator();
        // JComboBox fires one event for deselecting the old item and one for selecting the new
        // item, in that order. Because both events store e.getItem(), the value left in
        // rowSeparator and the configuration is the newly selected name.
        rowSepCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                mainWindow.getEnvironment().getWindowConfiguration().setRowSeparator((String)e.getItem());
                rowSeparator = (String)e.getItem();
            }
        });
        optionsPanel.add(rowSepLabel, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(0, currentRow));
        optionsPanel.add(rowSepCombo, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(1, currentRow));
        currentRow++;
        
        // Column separator
        JLabel columnSepLabel = new JLabel(I18nHandler.i18n.tr("Column separator"));
        columnSeparatorField = new JTextField();
        // The listener is attached before setText below, so loading the configured value runs it
        // once. That initial run sets columnSeparator or marks an empty value red.
        columnSeparatorField.getDocument().addDocumentListener(new GUIUtils.DocumentUpdateListener() {
            public void update() {
                if (columnSeparatorField.getText().length() > 0){
                    columnSeparatorField.setBackground(_EDC.TEXTFIELD_DEFAULT);
                    columnSeparator = columnSeparatorField.getText();
                    mainWindow.getEnvironment().getWindowConfiguration().setColumnSeparator(columnSeparatorField.getText());
                }else{
                    columnSeparatorField.setBackground(_EDC.ERROR);
                }
                updateExportButton();
            }
        });
        // Filling the field here triggers the listener above, which seeds columnSeparator from the
        // configuration.
        columnSeparatorField.setText(mainWindow.getEnvironment().getWindowConfiguration().getColumnSeparator());
        optionsPanel.add(columnSepLabel, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(0, currentRow));
        optionsPanel.add(columnSeparatorField, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(1, currentRow));
        currentRow++;
        
        // Column delimiter
        JLabel columnDelimLabel = new JLabel(I18nHandler.i18n.tr("Column delimiter"));
        columnDelimiterField = new JTextField();
        // Unlike the separator, any text is accepted here, including empty, and is stored at once
        // without a red background. An empty delimiter only disables Import, through
        // updateExportButton.
        columnDelimiterField.getDocument().addDocumentListener(new GUIUtils.DocumentUpdateListener() {
            public void update() {
                
                columnDelimiter = columnDelimiterField.getText();
                mainWindow.getEnvironment().getWindowConfiguration().setColumnDelimiter(columnDelimiterField.getText());

                updateExportButton();
            }
        });
        columnDelimiterField.setText(mainWindow.getEnvironment().getWindowConfiguration().getColumnDelimiter());
        optionsPanel.add(columnDelimLabel, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(0, currentRow));
        optionsPanel.add(columnDelimiterField, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(1, currentRow));
        currentRow++;
        
        // Skip rows
        JLabel skipLabel = new JLabel(I18nHandler.i18n.tr("Skip rows"));
        skipField = new JTextField();
        // The background is reset before parsing and set to red again only if parsing fails. A
        // failed parse leaves skip and the configured value unchanged. For example, typing "12"
        // sets skip to 12, and editing it to "1a" marks red while skip stays 12. Empty text also
        // fails to parse. Negative numbers are accepted as typed.
        skipField.getDocument().addDocumentListener(new GUIUtils.DocumentUpdateListener() {
            public void update() {
                
                try{

                    skipField.setBackground(_EDC.TEXTFIELD_DEFAULT);

                    skip = Integer.parseInt(skipField.getText());

                    mainWindow.getEnvironment().getWindowConfiguration().setSkipValue(skip);

                } catch (NumberFormatException e) {

                    // incorrect input, mark background as error
                    skipField.setBackground(_EDC.ERROR);
                }
                
                
                updateExportButton();
            }
        });
        // The configured int is turned into text so that the listener parses it back and seeds
        // skip.
        skipField.setText(""+mainWindow.getEnvironment().getWindowConfiguration().getSkipValue());
        optionsPanel.add(skipLabel, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(0, currentRow));
        optionsPanel.add(skipField, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(1, currentRow));
        currentRow++;
        
        // Reject Limit
        JLabel rejectLabel = new JLabel(I18nHandler.i18n.tr("Reject limit"));
        rejectLimitField = new JTextField();
        rejectLimitField.getDocument().addDocumentListener(new GUIUtils.DocumentUpdateListener() {
            public void update() {
                
                try{

                    rejectLimitField.setBackground(_EDC.TEXTFIELD_DEFAULT);

                    // The keyword is trimmed and compared ignoring case, so " unlimited " maps to
                    // -1. The numeric branch below parses the untrimmed text, so " 5" fails and is
                    // marked red.
                    if(rejectLimitField.getText().trim().equalsIgnoreCase("UNLIMITED")) {
                        rejectLimit = -1;
                    } else {
                        rejectLimit = Integer.parseInt(rejectLimitField.getText());
                    }

                    mainWindow.getEnvironment().getWindowConfiguration().setRejectLimit(rejectLimit);
                    
                } catch (NumberFormatException e) {

                    // incorrect input, mark background as error
                    rejectLimitField.setBackground(_EDC.ERROR);
                }
                
                updateExportButton();
            }
        });
        // The configured value is shown as a number, so an unlimited limit appears as "-1" rather
        // than UNLIMITED. Both parse to -1.
        rejectLimitField.setText(""+mainWindow.getEnvironment().getWindowConfiguration().getRejectLimit());
        optionsPanel.add(rejectLabel, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(0, currentRow));
        optionsPanel.add(rejectLimitField, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(1, currentRow));
        currentRow++;
        
        // OK/Cancel panel
        JPanel okCancelPanel = new JPanel(new GridBagLayout());
        
        cancelButton = new JButton(I18nHandler.i18n.tr("Cancel"));
        
        // Cancel hides and disposes the dialog without setting startExport. startImport() then
        // reports false.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        okCancelPanel.add(cancelButton, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(0, 0));
        
        exportButton = new JButton(I18nHandler.i18n.tr("Import"));
        
        // Import only hides the dialog, so the caller can still read the collected values through
        // the getters.
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startExport  = true;
                setVisible(false);
            }
        });
        okCancelPanel.add(exportButton, com.fenrovik.exaplus.gui.utils.GUIUtils.FIELD(1, 0));
        
        // Add panels to main dialog panel
        add(sourcePanel, BorderLayout.NORTH);
        add(optionsPanel, BorderLayout.CENTER);
        add(okCancelPanel, BorderLayout.SOUTH);

        // Initial processing
        updateExportButton();
        
        // Runs after every panel is added, because the recursive walk reaches only components that
        // are already present.
        addKeyyListeners(this);

        // The preferred size is fixed above, so pack settles on 310 by 280.
        pack();
    }

    /**
     * Import requires a non-empty file name, column delimiter and column separator. The skip and
     * reject limit fields are not checked, so a red number field does not block Import, and its
     * last valid value is used. The null check is needed because the field listeners run during
     * init, which can happen before exportButton is created.
     */
    protected void updateExportButton(){

        if (fileNameField.getText().length() == 0 
                || columnDelimiterField.getText().length() == 0
                || columnSeparatorField.getText().length() == 0){
            if (exportButton != null) exportButton.setEnabled(false);
        }else{
            if (exportButton != null) exportButton.setEnabled(true);
        }
    }
    
    /**
     * keyTyped is used because it delivers characters. 27 is the Escape character and 10 is the
     * newline delivered for Enter. doClick goes through the button model, so Enter does nothing
     * while Import is disabled.
     */
    private KeyListener keyListener = new KeyListener() {
        public void keyTyped(KeyEvent e) {
            // on ESC button dispose the dialog window
            if(e.getKeyChar() == 27) {
                cancelButton.doClick();
            }
            if(e.getKeyChar() == 10) {
                exportButton.doClick();
            }
        }
        public void keyPressed(KeyEvent e) {
        }
        public void keyReleased(KeyEvent e) {
        }
    };
    
    /**
     * Walks the component tree depth first from the dialog. It attaches the shared key listener to
     * every AWT or Swing text component, check box and button it reaches. Each matching component
     * gets the listener once per call, so this should run only once.
     */
    private void addKeyyListeners(Container container) {
        Component[] comps = container.getComponents();
        for (Component component : comps) {
            if (component instanceof Container) {
                addKeyyListeners((Container) component);
            }
            if (component instanceof TextComponent) {
                component.addKeyListener(keyListener);
            }
            if (component instanceof JTextComponent) {
                component.addKeyListener(keyListener);
            }
            if (component instanceof JCheckBox) {
                component.addKeyListener(keyListener);
            }
            if (component instanceof JButton) {
                component.addKeyListener(keyListener);
            }
        }
    }
    
    /**
     * Returns the flag set by the Import button. The getters below return the last accepted values
     * whether or not it is true.
     */
    public boolean startImport(){
        return startExport;
    }

    /**
     * This is the canonical path when the file came from the chooser. Otherwise it is the last
     * non-empty text typed into the field.
     */
    public String getFileName() {
        return fileName;
    }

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

    public int getSkip() {
        return skip;
    }

    public int getRejectLimit() {
        return rejectLimit;
    }

}
