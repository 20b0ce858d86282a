/*
 * Builds a two-column form of labels and editors in which every edit is written straight into the
 * shared OtherConfiguration, with no separate apply step. Numeric text fields are parsed on every
 * change; out-of-range or unparseable text turns the field to the error color and is not stored,
 * so the configuration keeps the last valid value. A recovery checkbox enables or disables the
 * retry spinners, and a color chooser sets the NULL cell color. The last rows depend on the
 * operating system: a memory limit field on macOS, a free-form Java options area elsewhere.
 */
package com.fenrovik.exaplus.configuration.gui;

import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;
import com.fenrovik.configurationserver.util.questions.ConfigurationQuestionType;
import com.fenrovik.exaplus.configuration.OtherConfiguration;
import com.fenrovik.exaplus.gui.color._EDC;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class OtherPanel extends ConfigurationPanel {

    /**
     * Target of every listener below; the panel keeps no copy of the values.
     */
    final OtherConfiguration otherConfiguration;

    public OtherPanel(final OtherConfiguration configuration) {
        otherConfiguration = configuration;
        // init must run after the field is assigned, because every editor reads its starting value
        // from it.
        init();
    }

    /**
     * Button showing the NULL value color; clicking it opens a color chooser and stores the picked color in the
     * configuration.
     */
    public class ColorEditor {
        Color currentColor;

        JButton button;

        JDialog dialog;

        protected static final String EDIT = "edit";

        /**
         * Before layout the button's size is 0 by 0, so the minimum is set to height 20 and the
         * first icon uses a fixed 100 by 20. On click the icon is rebuilt at the button's actual
         * size.
         */
        public ColorEditor(final Color color) {
            currentColor = color;
            button = new JButton();
            Dimension d = button.getSize();
            d.height = 20;
            button.setMinimumSize(d);
            button.setBackground(currentColor);
            button.setForeground(currentColor);
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.setIcon(new ColorIcon(currentColor, 100, 20));
            button.setActionCommand(EDIT);
            button.addActionListener(new ActionListener() {
                // editColor blocks until the modal chooser closes, so currentColor is already
                // updated, or unchanged on cancel, when the button is repainted.
                public void actionPerformed(final ActionEvent e) {
                    editColor();
                    button.setBackground(currentColor);
                    button.setForeground(currentColor);
                    Dimension d = button.getSize();
                    button.setIcon(new ColorIcon(currentColor, d.width, d.height));
                }
            });

            button.setBorderPainted(false);

        }

        public void setCurrentColor(final Color color) {
            currentColor = color;
            repainButton();
        }

        /**
         * Re-creates the icon at the current button size so the swatch fills the laid-out button.
         */
        public void repainButton() {
            button.setBackground(currentColor);
            button.setForeground(currentColor);
            Dimension d = button.getSize();
            button.setIcon(new ColorIcon(currentColor, d.width, d.height));

        }

        /*
         * Edit the color.
         */
        protected void editColor() {
            final JColorChooser colorChooser = new JColorChooser();
            // Only OK stores anything: it updates the button and writes the color to the
            // configuration.
            ActionListener okListener = new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    setCurrentColor(colorChooser.getColor());
                    otherConfiguration.setNullValueColor(currentColor);
                }
            };

            // Cancel gets no listener, so it leaves both values as they were. The dialog is modal,
            // so setVisible returns after it closes and it can be disposed at once.
            dialog = JColorChooser.createDialog(button, "Pick a Color", true, colorChooser, okListener, null); //$NON-NLS-1$
            colorChooser.setColor(currentColor);
            dialog.setVisible(true);
            dialog.dispose();
        }
    }

    /**
     * Routes insert, remove and attribute events to one changed method, so each field re-reads and
     * re-checks its whole text after any edit.
     */
    static abstract class DocumentChangedListener implements DocumentListener {
        public void changedUpdate(final DocumentEvent event) {
            changed();
        }

        public void insertUpdate(final DocumentEvent event) {
            changed();
        }

        public void removeUpdate(final DocumentEvent event) {
            changed();
        }

        abstract void changed();

    }

    private void init() {

        setLayout(new BorderLayout());
        final JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints cc;
        // Row counter: each form row takes gridy i++ and reuses the same constraints object,
        // switching between column 0 for the label and column 1 for the editor.
        int i = 0;

        cc = new GridBagConstraints();
        cc.gridx = 0;
        cc.gridy = i++;
        cc.anchor = GridBagConstraints.CENTER;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.insets = new Insets(2, 2, 2, 2);
        panel.add(new JLabel(I18nHandler.i18n.tr("Maximum number of open result tabs:                                ")), cc);
        cc.gridx = 1;
        final JTextField maxOpenResultsField = new JTextField("" + otherConfiguration.getMaxOpenResults(), 10);
        // Any positive int is accepted, with no upper limit; zero, negatives, empty text or
        // numbers too large for an int set the error color and leave the stored value alone.
        maxOpenResultsField.getDocument().addDocumentListener(new DocumentChangedListener() {
            void changed() {
                try {
                    int newMaxOpenResults = Integer.parseInt(maxOpenResultsField.getText());
                    if (newMaxOpenResults <= 0) {
                        maxOpenResultsField.setBackground(_EDC.ERROR);
                        return;
                    }
                    otherConfiguration.setMaxOpenResults(newMaxOpenResults);
                    maxOpenResultsField.setBackground(_EDC.TEXTFIELD_DEFAULT);
                } catch (NumberFormatException e) {
                    maxOpenResultsField.setBackground(_EDC.ERROR);
                }
            }
        });
        panel.add(maxOpenResultsField, cc);

        cc.gridx = 0;
        cc.gridy = i++;
        panel.add(new JLabel(I18nHandler.i18n.tr("Maximum number of lines in log:")), cc);
        cc.gridx = 1;
        final JTextField maxLogLinesField = new JTextField("" + otherConfiguration.getMaxLinesLog(), 10);
        maxLogLinesField.getDocument().addDocumentListener(new DocumentChangedListener() {
            void changed() {
                try {
                    int maxLinesLog = Integer.parseInt(maxLogLinesField.getText());
                    // Accepted range is 1 to 100000 lines; the text is parsed again for storing,
                    // which yields the same number.
                    if (maxLinesLog <= 0 || maxLinesLog > 100000) {
                        maxLogLinesField.setBackground(_EDC.ERROR);
                        return;
                    }
                    otherConfiguration.setMaxLinesLog(Integer.parseInt(maxLogLinesField.getText()));
                    maxLogLinesField.setBackground(_EDC.TEXTFIELD_DEFAULT);
                } catch (NumberFormatException e) {
                    maxLogLinesField.setBackground(_EDC.ERROR);
                }

            }
        });
        panel.add(maxLogLinesField, cc);

        cc.gridx = 0;
        cc.gridy = i++;
        panel.add(new JLabel(I18nHandler.i18n.tr("Maximum number of entries in history:")), cc);
        cc.gridx = 1;
        final JTextField maxHistoryField = new JTextField("" + otherConfiguration.getMaxHistoryEntries(), 10);
        maxHistoryField.getDocument().addDocumentListener(new DocumentChangedListener() {
            void changed() {
                try {
                    int maxHistoryEntries = Integer.parseInt(maxHistoryField.getText());
                    // Accepted range is 1 to 10000 entries.
                    if (maxHistoryEntries <= 0 || maxHistoryEntries > 10000) {
                        maxHistoryField.setBackground(_EDC.ERROR);
                        return;
                    }
                    otherConfiguration.setMaxHistoryEntries(Integer.parseInt(maxHistoryField.getText()));
                    maxHistoryField.setBackground(_EDC.TEXTFIELD_DEFAULT);
                } catch (NumberFormatException e) {
                    maxHistoryField.setBackground(_EDC.ERROR);
                }

            }
        });
        panel.add(maxHistoryField, cc);

        cc.gridx = 0;
        cc.gridy = i++;
        panel.add(new JLabel(I18nHandler.i18n.tr("Maximum number of recently used files:")), cc);
        cc.gridx = 1;
        final JTextField recentFilesField = new JTextField("" + otherConfiguration.getRecentFileLimit(), 10);
        recentFilesField.getDocument().addDocumentListener(new DocumentChangedListener() {
            void changed() {
                try {
                    int fileLimit = Integer.parseInt(recentFilesField.getText());
                    // Accepted range is 1 to 100. Typing 150 stores 1 and then 15 on the way, then
                    // shows the error on 150 while the configuration keeps 15.
                    if (fileLimit <= 0 || fileLimit > 100) {
                        recentFilesField.setBackground(_EDC.ERROR);
                        return;
                    }
                    otherConfiguration.setRecentFileLimit(Integer.parseInt(recentFilesField.getText()));
                    recentFilesField.setBackground(_EDC.TEXTFIELD_DEFAULT);
                } catch (NumberFormatException e) {
                    recentFilesField.setBackground(_EDC.ERROR);
                }

            }
        });
        panel.add(recentFilesField, cc);

        cc.gridx = 0;
        cc.gridy = i++;
        panel.add(new JLabel("<html>"+I18nHandler.i18n.tr("Close old connection automatically when opening new connection:")+"</html>"), cc);
        cc.gridx = 1;
        final ButtonGroup closeOldConnectionGroup = new ButtonGroup();
        final JPanel closeOldConnectionPanel = new JPanel(new FlowLayout());
        // One radio button per persistent option of the yes/no/always question type; the one equal
        // to the stored setting starts selected.
        final ConfigurationQuestion[] closeCombinations = ConfigurationQuestionType.YES_NO_ALWAYS.getPersistentOptions();
        ConfigurationQuestion selectedClose = otherConfiguration.getCloseOldConnection();
        for (int currentModelIndex = 0, arraySize = closeCombinations.length; currentModelIndex < arraySize; currentModelIndex++) {
            ConfigurationQuestion closeValue = closeCombinations[currentModelIndex];
            JRadioButton radio = null;
            if (closeValue.equals(selectedClose)) {
                radio = new JRadioButton(closeValue.toPrettyPrint(), true);
            } else {
                radio = new JRadioButton(closeValue.toPrettyPrint());
            }
            closeOldConnectionGroup.add(radio);
            radio.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent e) {
                    Enumeration<AbstractButton> buttons = closeOldConnectionGroup.getElements();
                    while (buttons.hasMoreElements()) {
                        JRadioButton jbutton = (JRadioButton) buttons.nextElement();
                        if (jbutton.isSelected()) {
                            // The label is matched against the pretty-printed form of every
                            // ConfigurationQuestion value, not only the offered options. The loop
                            // does not stop at a match, so if two values share a label, the last
                            // one is stored.
                            ConfigurationQuestion[] allValues = ConfigurationQuestion.values();
                            for (int buttonIndex = 0; buttonIndex < allValues.length; buttonIndex++) {
                                if (allValues[buttonIndex].toPrettyPrint().equals(jbutton.getText())) {
                                    otherConfiguration.setCloseOldConnection(allValues[buttonIndex]);
                                }
                            }
                            // Only one button in the group can be selected, so the search ends at
                            // the first selected one.
                            break;
                        }
                    }

                }
            });
            closeOldConnectionPanel.add(radio);
        }
        panel.add(closeOldConnectionPanel, cc);

        final JCheckBox hideTooltipsCheckBox = new JCheckBox("", otherConfiguration.getHideTooltips());
        hideTooltipsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                otherConfiguration.setHideTooltips(hideTooltipsCheckBox.isSelected());
            }
        });

        final JCheckBox recoverConnectionsCheckBox = new JCheckBox("", otherConfiguration.isRecoverConnections());
        recoverConnectionsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                otherConfiguration.setRecoverConnections(recoverConnectionsCheckBox.isSelected());
            }
        });

        // Custom model for the retry count in which -1 stands for no limit and is shown as the
        // translated word Unlimited; values are passed in and out as strings.
        final JSpinner retries = new JSpinner(new SpinnerModel() {
            private int val = otherConfiguration.getMaxRecoveryCycles();

            private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

            // Text that is not a number, such as the Unlimited label itself, and any negative
            // number both become -1. Listeners are notified even when the value is unchanged, so
            // the editor can redisplay the normalized text, for instance Unlimited after typing
            // -5. The configuration is written only on a real change.
            public void setValue(final Object value) {
                int newValue = -1;
                try {
                    newValue = Integer.parseInt(value.toString());
                    if (newValue < 0) newValue = -1;
                } catch (NumberFormatException e1) {
                }
                if (newValue == val) {
                    fireChange();
                    return;
                }
                val = newValue;

                fireChange();
                otherConfiguration.setMaxRecoveryCycles(val);
            }

            public void removeChangeListener(final ChangeListener l) {
                listeners.remove(l);
            }

            public Object getValue() {
                return convert(val);
            }

            private String convert(final int v) {
                if (v == -1) return I18nHandler.i18n.tr("Unlimited");
                return "" + v;
            }

            // Returning null stops the down arrow at Unlimited; stepping down from 0 gives
            // convert(-1), which is Unlimited.
            public Object getPreviousValue() {
                if (this.val == -1) return null;
                return convert(this.val - 1);
            }

            // Stepping up from Unlimited (-1) gives 0.
            public Object getNextValue() {
                return convert(this.val + 1);
            }

            public void addChangeListener(final ChangeListener l) {
                listeners.add(l);
            }

            // Listeners are called in the order they were added, on the thread that changed the
            // value.
            protected void fireChange() {
                ChangeEvent changeEvent = new ChangeEvent(this);
                for (ChangeListener listener : listeners) {
                    listener.stateChanged(changeEvent);
                }

            }
        });

        // The delay spinner gets its final model further down. The change listener is registered
        // on the spinner, not on a model, so it keeps working after setModel.
        final JSpinner retryDelay = new JSpinner();
        retryDelay.setValue(otherConfiguration.getRecoveryDelay());
        retryDelay.addChangeListener(new ChangeListener() {

            public void stateChanged(final ChangeEvent e) {
                // The cast to Long holds because the model set later is built from Long values.
                otherConfiguration.setRecoveryDelay((Long) ((SpinnerNumberModel) retryDelay.getModel()).getValue());

            }
        });

        // The retry spinners start disabled when recovery is off; the second checkbox listener
        // keeps them in step afterwards.
        if (!otherConfiguration.isRecoverConnections()) {
            retries.setEnabled(false);
            retryDelay.setEnabled(false);
        }
        // JSpinner.DefaultEditor makes its text field read-only, so it is made editable to let
        // users type a count directly.
        JSpinner.DefaultEditor editor = new JSpinner.DefaultEditor(retries);
        editor.getTextField().setEditable(true);
        retries.setEditor(editor);
        editor.getTextField().setHorizontalAlignment(JTextField.RIGHT);

        // Delay in milliseconds, at least 0 with no upper bound; the arrows step by 1000.
        retryDelay.setModel(new SpinnerNumberModel(new Long(otherConfiguration.getRecoveryDelay()), new Long(0), null,
                new Long(1000)));

        cc.gridx = 0;
        cc.gridy = i++;
        panel.add(new JLabel(I18nHandler.i18n.tr("Recover connections when lost:")), cc);
        cc.gridx = 1;
        // A second listener on the same checkbox: the first stores the setting, and this one
        // enables or disables the two spinners to match.
        recoverConnectionsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                boolean rc = recoverConnectionsCheckBox.isSelected();
                retries.setEnabled(rc);
                retryDelay.setEnabled(rc);
            }
        });
        panel.add(recoverConnectionsCheckBox, cc);
        cc.gridx = 0;
        cc.gridy = i++;
        panel.add(new JLabel(I18nHandler.i18n.tr("Set number of retries:")), cc);
        cc.gridx = 1;
        panel.add(retries, cc);
        cc.gridx = 0;
        cc.gridy = i++;
        panel.add(new JLabel("<html>"+I18nHandler.i18n.tr("Set minimal interval in milliseconds between reconnects:")+"</html>"), cc);
        cc.gridx = 1;
        panel.add(retryDelay, cc);

        cc.gridx = 0;
        cc.gridy = i++;
        // Starts from the configured NULL color; only the chooser's OK writes a new one back.
        ColorEditor colorEditor = new ColorEditor(otherConfiguration.getNullValueColor());

        panel.add(new JLabel(I18nHandler.i18n.tr("NULL value color in a result table:")), cc);
        cc.gridx = 1;
        panel.add(colorEditor.button, cc);

        cc.gridx = 0;
        cc.gridy = i++;
        panel.add(new JLabel(I18nHandler.i18n.tr("No tooltips in editor:")), cc);
        cc.gridx = 1;
        panel.add(hideTooltipsCheckBox, cc);

        // The system counts as macOS when the lower-cased OS name contains mac or the raw name
        // contains OS X.
        if ((System.getProperty("os.name").toLowerCase().indexOf("mac") > -1) || (System.getProperty("os.name").indexOf("OS X") > -1)) {
            // for MAC OS
            final JTextField tfMaxMemory = new JTextField("" + otherConfiguration.getMaxMemoryUsage(), 10);
            tfMaxMemory.setBackground(_EDC.TEXTFIELD_DEFAULT);
            tfMaxMemory.getDocument().addDocumentListener(new DocumentChangedListener() {
                @Override
                void changed() {
                    try {
                        // Empty text stores the default of 512 MB. Values below 128 or above
                        // MAX_MEMORY_USAGE are thrown as NumberFormatException so they share the
                        // error branch with unparseable text; for example, 64 turns the field red
                        // and stores nothing.
                        Integer newMemoryValue = 512;
                        if (!tfMaxMemory.getText().isEmpty()) {
                            newMemoryValue = Integer.parseInt(tfMaxMemory.getText());
                            if (newMemoryValue < 128) {
                                throw new NumberFormatException("Minimal memory usage is 128Mb ");
                            }
                            if (newMemoryValue > OtherConfiguration.MAX_MEMORY_USAGE) {
                                throw new NumberFormatException("Maximal memory usage is " + OtherConfiguration.MAX_MEMORY_USAGE + "Mb");
                            }
                        }
                        otherConfiguration.setMaxMemoryUsage(newMemoryValue);
                        tfMaxMemory.setBackground(_EDC.TEXTFIELD_DEFAULT);
                    } catch (NumberFormatException e) {
                        tfMaxMemory.setBackground(_EDC.ERROR);
                    }
                }
            });
            cc.gridx = 0;
            cc.gridy = i++;
            panel.add(new JLabel(I18nHandler.i18n.tr("Maximal memory usage by EXAplus, in MB (empty value - use default):")), cc);
            cc.gridx = 1;
            panel.add(tfMaxMemory, cc);
            panel.revalidate();
            panel.repaint();
        } else {
            // for all other operating systems
            JTextArea tfJavaProperties = new JTextArea("" + otherConfiguration.getJavaProperties());
            tfJavaProperties.setRows(9);
            tfJavaProperties.setBackground(_EDC.TEXTFIELD_DEFAULT);
            tfJavaProperties.getDocument().addDocumentListener(new DocumentChangedListener() {
                @Override
                void changed() {
                    String javaProperties;
                    // No validation here: an empty area stores -Xmx512m, anything else is stored
                    // as typed, and the background is always reset to the default.
                    if (tfJavaProperties.getText().isEmpty()) {
                        javaProperties = "-Xmx512m";
                    } else {
                        javaProperties = tfJavaProperties.getText();
                    }
                    otherConfiguration.setJavaProperties(javaProperties);
                    tfJavaProperties.setBackground(_EDC.TEXTFIELD_DEFAULT);
                }
            });
            cc.gridx = 0;
            cc.gridy = i++;
            panel.add(new JLabel(I18nHandler.i18n.tr("Java properties:")), cc);

            cc.gridx = 0;
            cc.gridy = i++;
            // gridwidth stays 2 from here on, so both the note and the text area span the label
            // and editor columns.
            cc.gridwidth = 2;
            panel.add(new JLabel(I18nHandler.i18n.tr("*Any new properties you add will not be effective until you restart the client")), cc);
            cc.gridx = 0;
            cc.gridy = i++;
            cc.gridwidth = 2;
            panel.add(tfJavaProperties, cc);
            panel.revalidate();
            panel.repaint();
        }

        // In the NORTH region the grid keeps its preferred height at the top instead of stretching
        // over the whole panel.
        add(panel, BorderLayout.NORTH);

    }

    public String getBannerText() {
        return I18nHandler.i18n.tr("Other");
    }

    public void addRebuildListener(final ActionListener listener) {
    }

    public void removeRebuildListener(final ActionListener listener) {
    }

    /**
     * Always false, even while a field shows the error color; such fields have simply not written
     * their text to the configuration.
     */
    public boolean hasInputErrors() {
        return false;
    }

    public void addChangedListener(ActionListener listener) {
    }

    public void removeChangedListener(ActionListener listener) {
    }
}
