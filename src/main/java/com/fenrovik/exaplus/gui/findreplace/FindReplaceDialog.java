/*
 * Builds the find dialog, or the find/replace dialog, over the main window and forwards every
 * search setting to a FindReplaceEngine, which does the matching and replacing. The find text, the
 * replace text and the option checkboxes feed the engine through configureEngine or through its
 * single setters. The buttons call the engine and then set their enabled state and the feedback
 * label from its result. The recent find and replace strings and the option flags live in the
 * window configuration and are written back on each search and on each checkbox change. Replace
 * and Replace / Find become enabled only after a successful find and are disabled again whenever
 * configureEngine runs.
 */
package com.fenrovik.exaplus.gui.findreplace;

import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.color._EDC;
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * The mode is chosen at construction: in find-only mode replaceText, replaceFindButton,
 * replaceButton and replaceAllButton stay null, so every use of them is guarded by !searchOnly, by
 * a null check or by being reachable only from the replace buttons.
 */
public class FindReplaceDialog extends JDialog {

    /**
     * Datenmember
     */
    private JComboBox findText;
    private JComboBox replaceText;
    private JCheckBox matchCase;
    private JCheckBox matchEntireWord;
    private JCheckBox searchBackwards;
    private JCheckBox wrapAround;
    private JCheckBox highlightOption;
    private JButton findButton;
    private JButton replaceButton;
    private JButton replaceFindButton;
    private JButton replaceAllButton;
    private JButton closeButton;

    private JLabel feedback;

    private final MainWindow mainWindow;
    private final FindReplaceEngine searchEngine;

    /**
     * Upper bound for the recent find and replace lists: when a list holds exactly this many
     * entries, its last entry is dropped before a new string is inserted.
     */
    protected final static int MAX_COMBO_BOX_SIZE = 8;

    /**
     * Set only by the four-argument constructor, before init runs; init reads it to choose the
     * size, modality, title and which controls exist.
     */
    private boolean searchOnly = false;

    private String initialSearchString = null;

    /**
     * Konstruktor zum Erstellen eines nur Such-Dialogs
     */
    public FindReplaceDialog(MainWindow mainWindow, String initialSearchString, FindReplaceEngine searchEngine, boolean searchOnly) {
        super(mainWindow);
        this.searchOnly = searchOnly;
        this.mainWindow = mainWindow;
        this.initialSearchString = initialSearchString;
        this.searchEngine = searchEngine;
        init();
    }
    //---------------------------------------------------------------------------------------------

    /**
     * Konstruktor zum Erstellen eines Such und Ersetz-Dialogs
     */
    public FindReplaceDialog(MainWindow mainWindow, String initialSearchString, FindReplaceEngine searchEngine) {
        super(mainWindow);
        this.mainWindow = mainWindow;
        this.initialSearchString = initialSearchString;
        this.searchEngine = searchEngine;
        init();
    }
    //---------------------------------------------------------------------------------------------

    private void init() {
        setLocationRelativeTo(mainWindow);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        if (!searchOnly) {
            // The replace variant is taller because it adds the replace row and a second row of
            // buttons; size, maximum size and preferred size are kept equal and resizing is off,
            // so the pack at the end keeps these sizes.
            setSize(new Dimension(370,280));
            setMaximumSize(new Dimension(370,280));
            setPreferredSize(new Dimension(370,280));
        } else {
            setSize(new Dimension(370,220));
            setMaximumSize(new Dimension(370,220));
            setPreferredSize(new Dimension(370,220));
        }
        setResizable(false);

        setLayout(new BorderLayout());

        // Find/replace blocks input to the other windows of its document until it is closed, while
        // find-only stays modeless.
        if (!searchOnly) {
            setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        } else {
            setModalityType(Dialog.ModalityType.MODELESS);
        }

        if (searchOnly) {
            setTitle(I18nHandler.i18n.tr("Find"));
        } else {
            setTitle(I18nHandler.i18n.tr("Find / Replace"));
        }

        JPanel searchPanel = new JPanel(new GridBagLayout());
        // y counts grid rows and is reset to 0 for each new panel.
        int y = 0;
        searchPanel.add(new JLabel(I18nHandler.i18n.tr("Find: ")), GUIUtils.LABEL(0,y));

        // The history list from the window configuration seeds the drop-down; preFind later
        // reorders this same list object in place.
        List<String> findTexte = mainWindow.getEnvironment().getWindowConfiguration().getRecentFindStrings();    // Rohdaten der Konfiguration

        this.findText = new JComboBox(findTexte.toArray());
        this.findText.setEditable(true);

        // The initial text is set before the document listener is attached, so this setText cannot
        // run configureEngine before the buttons and checkboxes it reads exist; the matching
        // enable state is applied by hand near the end of init.
        if (initialSearchString != null && initialSearchString.length() > 0) {
            ((JTextField)this.findText.getEditor().getEditorComponent()).setText(initialSearchString);
        }
        ((JTextField)this.findText.getEditor().getEditorComponent()).selectAll();


        ((JTextField)this.findText.getEditor().getEditorComponent()).getDocument().addDocumentListener(new com.fenrovik.common.GUIUtils.DocumentUpdateListener() {

            @Override
            public void update() {
                // Each edit of the find text enables or disables Find (and Replace All) depending
                // on whether the text is empty, then pushes the text to the engine, which also
                // disables the single-replace buttons until the next successful find.
                if (((JTextField)findText.getEditor().getEditorComponent()).getText().length() > 0) {
                    findButton.setEnabled(true);
                    if (!searchOnly) {
                        replaceAllButton.setEnabled(true);
                    }
                } else {
                    findButton.setEnabled(false);
                    if (!searchOnly) {
                        replaceAllButton.setEnabled(false);
                    }
                }
                configureEngine();
            }
        });

        ((JTextField)this.findText.getEditor().getEditorComponent()).addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter in the find field acts as a click on Find; while Find is disabled because
                // the text is empty, doClick fires no action.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    findButton.doClick();
                }
            }

            @Override
            public void keyReleased(KeyEvent arg0) {
            }

            @Override
            public void keyTyped(KeyEvent arg0) {
            }
        });

        searchPanel.add(this.findText, GUIUtils.FIELD(1, y, 3));

        y++;
        if (!searchOnly) {

            searchPanel.add(new JLabel(I18nHandler.i18n.tr("Replace with: ")), GUIUtils.LABEL(0,y));

            List<String> replaceTexte = mainWindow.getEnvironment().getWindowConfiguration().getRecentReplaceStrings();    // Rohdaten der Konfiguration

            this.replaceText = new JComboBox(replaceTexte.toArray());
            this.replaceText.setEditable(true);
            ((JTextField)this.replaceText.getEditor().getEditorComponent()).setText("");


            ((JTextField)this.replaceText.getEditor().getEditorComponent()).getDocument().addDocumentListener(new com.fenrovik.common.GUIUtils.DocumentUpdateListener() {

                @Override
                public void update() {
                    // Replace text goes straight to the engine through setReplaceText rather than
                    // configureEngine, so typing here leaves the replace buttons enabled.
                    searchEngine.setReplaceText(((JTextField)replaceText.getEditor().getEditorComponent()).getText());
                }
            });

            searchPanel.add(this.replaceText, GUIUtils.FIELD(1, y, 3));


            ((JTextField)this.replaceText.getEditor().getEditorComponent()).addKeyListener(new KeyListener() {

                @Override
                public void keyPressed(KeyEvent e) {
                    // Enter in the replace field performs a single Replace only when a prior find
                    // has enabled that button.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        if (replaceButton.isEnabled()) {
                            replaceButton.doClick();
                        }
                    }
                }

                @Override
                public void keyReleased(KeyEvent arg0) {
                }

                @Override
                public void keyTyped(KeyEvent arg0) {
                }
            });
        }

        JPanel optionsPanel = new JPanel(new GridBagLayout());
        optionsPanel.setBorder(new TitledBorder(I18nHandler.i18n.tr("Options")));

        y = 0;
        // Each option starts from the value stored in the window configuration and writes its new
        // state back on change, so the next dialog built from that configuration starts with the
        // same choices.
        this.matchCase = new JCheckBox(I18nHandler.i18n.tr("Match case"), mainWindow.getEnvironment().getWindowConfiguration().isMatchCase());
        this.matchCase.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                // Match case, entire word and wrap around reconfigure the whole engine, which also
                // disables the replace buttons; search backwards and highlight use their own
                // setters and leave those buttons as they are.
                configureEngine();
                mainWindow.getEnvironment().getWindowConfiguration().setMatchCase(matchCase.isSelected());
            }
        });

        optionsPanel.add(this.matchCase, GUIUtils.FIELD(0, y));

        this.matchEntireWord = new JCheckBox(I18nHandler.i18n.tr("Match entire word"), mainWindow.getEnvironment().getWindowConfiguration().isMatchEntireWord());
        this.matchEntireWord.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                configureEngine();
                mainWindow.getEnvironment().getWindowConfiguration().setMatchEntireWord(matchEntireWord.isSelected());
            }
        });

        optionsPanel.add(this.matchEntireWord, GUIUtils.FIELD(1, y));

        y++;
        this.searchBackwards = new JCheckBox(I18nHandler.i18n.tr("Search backwards"), mainWindow.getEnvironment().getWindowConfiguration().isSearchBackwards());
        this.searchBackwards.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                // Only the direction is changed on the engine, so a match already found can still
                // be replaced.
                searchEngine.setSearchBackwards(searchBackwards.isSelected());
                mainWindow.getEnvironment().getWindowConfiguration().setSearchBackwards(searchBackwards.isSelected());
            }
        });

        optionsPanel.add(this.searchBackwards, GUIUtils.FIELD(0, y));

        this.wrapAround = new JCheckBox(I18nHandler.i18n.tr("Wrap around"), mainWindow.getEnvironment().getWindowConfiguration().isWrapAround());
        this.wrapAround.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                configureEngine();
                mainWindow.getEnvironment().getWindowConfiguration().setWrapAround(wrapAround.isSelected());
            }
        });
        optionsPanel.add(this.wrapAround, GUIUtils.FIELD(1, y));

        y++;

        this.highlightOption = new JCheckBox(I18nHandler.i18n.tr("Highlight"), mainWindow.getEnvironment().getWindowConfiguration().isHighlight());
        this.highlightOption.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                // Highlighting is switched on the engine directly, without a full reconfigure.
                searchEngine.setHighlighting(highlightOption.isSelected());
                mainWindow.getEnvironment().getWindowConfiguration().setHighlight(highlightOption.isSelected());

            }
        });

        optionsPanel.add(this.highlightOption, GUIUtils.FIELD(0, y));

        JPanel buttonPanel = new JPanel(new GridBagLayout());

        y = 0;
        this.findButton = new JButton(I18nHandler.i18n.tr("Find"));
        this.findButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // preFind runs first, so the searched string moves to the front of the find
                // history even when nothing is found.
                preFind();

                try {
                    // Besides a successful Replace / Find, a successful find is the only path that
                    // enables the single-replace buttons; a miss disables them and shows the
                    // not-found text in the _EDC.ERROR colour.
                    if (searchEngine.findNext()) {
                        if (!searchOnly) {
                            replaceFindButton.setEnabled(true);
                            replaceButton.setEnabled(true);
                        }
                        // Resetting the label to the dialog's own foreground undoes the error
                        // colour left by an earlier miss.
                        feedback.setForeground(getForeground());
                        feedback.setText("");
                    } else {
                        if (!searchOnly) {
                            replaceFindButton.setEnabled(false);
                            replaceButton.setEnabled(false);
                        }
                        feedback.setForeground(_EDC.ERROR);
                        feedback.setText(I18nHandler.i18n.tr("String not found."));
                    }
                } catch (FindReplaceException e) {
                }
            }
        });

        // Starts disabled; the check after the layout and the find-text listener enable it once
        // the field holds text.
        this.findButton.setEnabled(false);
        buttonPanel.add(this.findButton, GUIUtils.FIELD(0, y));

        if (!searchOnly) {
            this.replaceFindButton = new JButton(I18nHandler.i18n.tr("Replace / Find"));
            this.replaceFindButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {
                    try {
                        // preReplace updates both histories before the engine replaces the current
                        // match and searches for the next one; the buttons then follow whether
                        // another match was found.
                        preReplace();
                        if (searchEngine.replaceAndFind()) {
                            replaceFindButton.setEnabled(true);
                            replaceButton.setEnabled(true);
                            feedback.setForeground(getForeground());
                            feedback.setText("");
                        } else {
                            replaceFindButton.setEnabled(false);
                            replaceButton.setEnabled(false);
                            feedback.setForeground(_EDC.ERROR);
                            feedback.setText(I18nHandler.i18n.tr("String not found."));
                        }
                    } catch (FindReplaceException e) {
                    }
                }
            });

            this.replaceFindButton.setEnabled(false);
            buttonPanel.add(this.replaceFindButton, GUIUtils.FIELD(1, y));
            y++;

            this.replaceButton = new JButton(I18nHandler.i18n.tr("Replace"));
            this.replaceButton.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent event) {
                    preReplace();
                    // After a single replace, both replace buttons are disabled, so each further
                    // replace needs a new Find first; this path does not ask the engine for the
                    // next match.
                    searchEngine.replace();
                    replaceFindButton.setEnabled(false);
                    replaceButton.setEnabled(false);
                }
            });

            this.replaceButton.setEnabled(false);
            buttonPanel.add(this.replaceButton, GUIUtils.FIELD(0, y));

            this.replaceAllButton = new JButton(I18nHandler.i18n.tr("Replace All"));
            this.replaceAllButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {
                    try {
                        preReplace();
                        // replaceAll returns the number of replacements: for example, 3 fills the
                        // {0} placeholder as "3 matches replaced.", while 0 shows the not-found
                        // message. Either way the single-replace buttons end up disabled.
                        int nrReplacements = searchEngine.replaceAll();
                        if (nrReplacements > 0) {
                            replaceFindButton.setEnabled(false);
                            replaceButton.setEnabled(false);
                            feedback.setForeground(getForeground());
                            feedback.setText(I18nHandler.i18n.tr("{0} matches replaced.", nrReplacements));
                        } else {
                            replaceFindButton.setEnabled(false);
                            replaceButton.setEnabled(false);
                            feedback.setForeground(_EDC.ERROR);
                            feedback.setText(I18nHandler.i18n.tr("String not found."));
                        }
                    } catch (FindReplaceException e) {
                        e.printStackTrace();
                    }
                }
            });

            this.replaceAllButton.setEnabled(false);
            buttonPanel.add(this.replaceAllButton, GUIUtils.FIELD(1, y));
            y++;
        }

        this.closeButton = new JButton(I18nHandler.i18n.tr("Close"));
        this.closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });

        // In replace mode y is 2 here, so Close goes to column 0 below Replace with the label
        // beside it; in find-only mode y is still 0, so Close sits beside Find and the label moves
        // to row 1.
        if (!searchOnly) {
            buttonPanel.add(this.closeButton, GUIUtils.FIELD(0, y));
        } else {
            buttonPanel.add(this.closeButton, GUIUtils.FIELD(1, y));
        }

        this.feedback = new JLabel();
        if (!searchOnly) {
            buttonPanel.add(this.feedback, GUIUtils.LABEL(1, y));
        } else {
            y++;
            buttonPanel.add(this.feedback, GUIUtils.LABEL(0, y));
        }

        add(searchPanel, BorderLayout.NORTH);
        add(optionsPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);


        // Repeats the find-text listener's enable logic once for the prefilled text, because that
        // text was set before the listener was attached.
        if (((JTextField)findText.getEditor().getEditorComponent()).getText().length() > 0) {
            findButton.setEnabled(true);
            if (!searchOnly) {
                replaceAllButton.setEnabled(true);
            }
        } else {
            findButton.setEnabled(false);
            if (!searchOnly) {
                replaceAllButton.setEnabled(false);
            }
        }

        // configureEngine must follow the creation of all checkboxes because it reads each of
        // them; calling it here gives the engine the initial text and the stored options.
        pack();
        configureEngine();

        // Listeners are attached only after every component is in place, because the recursion
        // walks the current component tree; the keyListener field is already set, since field
        // initialisers run before the constructor body calls init.
        addKeyyListeners(this);

        addWindowListener(new WindowListener() {

            @Override
            public void windowActivated(WindowEvent event) {
            }

            @Override
            public void windowClosed(WindowEvent event) {
            }

            @Override
            public void windowClosing(WindowEvent event) {
                // Closing through the window frame takes the same closeWindow path as the Close
                // button.
                closeWindow();
            }

            @Override
            public void windowDeactivated(WindowEvent event) {
            }

            @Override
            public void windowDeiconified(WindowEvent event) {
            }

            @Override
            public void windowIconified(WindowEvent event) {
            }

            @Override
            public void windowOpened(WindowEvent event) {
            }
        });
    }

    /**
     * Key-Listener für das sprunghafte Reagieren der GUI auf Tastatureingaben
     * (ESC schließt das Fenster)
     */
    private KeyListener keyListener = new KeyListener(){

        @Override
        public void keyPressed(KeyEvent e) {
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // Key char 27 is ESC; reusing the Close button's click keeps a single path for
            // closing.
            if (e.getKeyChar() == 27) { // ESC -> Schließen des Fensters
                closeButton.doClick();
            }
        }
    };

    /**
     * Rekursiv füge einen Key-Listener jedem Unterelement hinzu
     */
    private void addKeyyListeners(Container c) {

        // Depth-first walk over the children: each Container is descended into, and each AWT or
        // Swing text component, checkbox or button gets the one shared listener. A component can
        // match at most one of the four tests, so no component gets the listener twice.
        for (Component comp : c.getComponents()) {

            if (comp instanceof Container) {
                addKeyyListeners((Container)comp);
            }

            if (comp instanceof TextComponent) {
                comp.addKeyListener(keyListener);
            }

            if (comp instanceof JTextComponent) {
                comp.addKeyListener(keyListener);
            }

            if (comp instanceof JCheckBox) {
                comp.addKeyListener(keyListener);
            }

            if (comp instanceof JButton) {
                comp.addKeyListener(keyListener);
            }
        }
    }

    /**
     * Vorgänge vor einem Ersetzungsvorgang
     * Aktualisieren der Combo-Box zur Vorschlagliste
     */
    private void preReplace() {

        // Calling preFind first means a replace also records the current find string in the find
        // history.
        preFind();  // Zum Aktualisieren der Such-Vorschlagliste

        String newText = ((JTextField)replaceText.getEditor().getEditorComponent()).getText();
        // An empty replace text is not added to the history, but the caller still goes on to
        // replace with it.
        if (newText.length() == 0) {
            return;
        }

        List<String> replaceTexte = mainWindow.getEnvironment().getWindowConfiguration().getRecentReplaceStrings();    // Rohdaten der Konfiguration

        // Most-recently-used order: with history [x, y, z], replacing with y gives [y, x, z], and
        // a new w gives [w, x, y, z], or drops z first when the list already holds
        // MAX_COMBO_BOX_SIZE entries.
        if (!replaceTexte.contains(newText)) {
            if (replaceTexte.size() == MAX_COMBO_BOX_SIZE) {
                replaceTexte.remove(replaceTexte.size()-1);
            }
            replaceTexte.add(0, newText);
        } else {
            replaceTexte.remove(newText);
            replaceTexte.add(0, newText);
        }

        // A fresh model built from the reordered list makes the drop-down show the new order.
        replaceText.setModel(new DefaultComboBoxModel(replaceTexte.toArray()));

    }

    /**
     * Vorgänge vor einem Suchvorgang
     * aktualisieren des DropDown-Boxen
     */
    private void preFind() {

        // Empty find text leaves the history unchanged; the caller's engine call still runs
        // afterwards.
        String newText = ((JTextField)findText.getEditor().getEditorComponent()).getText();
        if (newText.length() == 0) {
            return;
        }

        List<String> findTexte = mainWindow.getEnvironment().getWindowConfiguration().getRecentFindStrings();    // Rohdaten der Konfiguration

        // Same update as preReplace: an existing string moves to the front, and a new one is
        // inserted at the front after trimming, so a full list of 8 stays at 8.
        if (!findTexte.contains(newText)) {
            if (findTexte.size() == MAX_COMBO_BOX_SIZE) {
                findTexte.remove(findTexte.size()-1);
            }

            findTexte.add(0, newText);

        } else {
            findTexte.remove(newText);
            findTexte.add(0, newText);

        }

        findText.setModel(new DefaultComboBoxModel(findTexte.toArray()));

    }


    /**
     * Initialisiere den Such-Engine
     */
    private void configureEngine() {

        // All current texts and checkbox states are pushed in one call; in find-only mode the
        // replace string is null because no replace field exists.
        searchEngine.configureEngine(
                ((JTextField)findText.getEditor().getEditorComponent()).getText(),
                replaceText != null ?
                    ((JTextField)replaceText.getEditor().getEditorComponent()).getText()
                    : null,
                matchCase.isSelected(),
                matchEntireWord.isSelected(),
                searchBackwards.isSelected(),
                wrapAround.isSelected(),
                highlightOption.isSelected());

        // Any reconfiguration disables the single-replace buttons, so Replace and Replace / Find
        // act only after a find made with the current settings.
        if (!searchOnly) {
            replaceFindButton.setEnabled(false);
            replaceButton.setEnabled(false);
        }
    }
    //---------------------------------------------------------------------------------------------

    /**
     * Schließe das Fenster
     */
    private void closeWindow() {
        // Shared by the Close button, the ESC listener and the window-closing event.
        this.setVisible(false);
        this.dispose();
    }
    //---------------------------------------------------------------------------------------------
}
