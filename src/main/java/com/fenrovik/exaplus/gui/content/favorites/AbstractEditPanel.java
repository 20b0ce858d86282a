/*
 * Provides the shared form state for editing an entry of the favorites tree: a name field, a
 * shortcut capture button with a delete button, and a warning label that clears itself. On
 * construction it collects every key stroke bound in the input maps of the latest main window's
 * component tree, so a captured shortcut can be refused when it clashes. Clicking the capture
 * button installs a global key event dispatcher that records qualifying key presses into
 * keyStroke, and losing focus removes it again. Subclasses lay out the fields, and callers seed
 * and read values through the name and key stroke accessors.
 */
package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.color._EDC;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class AbstractEditPanel extends JPanel {
    JTextField nameField = new JTextField();
    JButton deleteKeyStrokeButton = new JButton();
    JButton keyStrokeButton = new JButton();
    /**
     * The chosen shortcut; null means none, which shows the "Add" label and hides the delete
     * button.
     */
    KeyStroke keyStroke = null;
    JLabel warning = new JLabel();
    final EXAplusEnvironmentGUI env;
    /**
     * Strokes already bound somewhere in the main window, filled once by the constructor.
     */
    final Set<KeyStroke> protectedKeyStrokes;
    /**
     * Registered only while capturing. Every branch returns false, so each key event still reaches
     * its normal target as well.
     */
    protected KeyEventDispatcher keyEventDispatcher = new KeyEventDispatcher() {
        public boolean dispatchKeyEvent(KeyEvent e) {
            // Events without a key character are skipped, for example a press of a lone modifier
            // key.
            if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
                return false;
            }
            // Key-typed events carry a key code of 0, so they are skipped here and only pressed or
            // released events go on.
            if (e.getKeyCode() == 0) {
                return false;
            }

            // A stroke is refused when its modifier value equals none, Shift alone or AltGr alone;
            // Ctrl+Shift gives a different value and passes.
            if (e.getModifiers() == 0 || e.getModifiers() == KeyEvent.SHIFT_MASK ||
                    e.getModifiers() == KeyEvent.SHIFT_DOWN_MASK || e.getModifiers() == KeyEvent.ALT_GRAPH_DOWN_MASK) {

                warning(I18nHandler.i18n.tr("At least one of the modifiers ctrl, alt or alt gr is required!"));

                return false;
            }

            // Built from the same key code and modifiers, so it compares equal to an input-map
            // entry for the same combination.
            KeyStroke currentKeyStroke = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers());

            if (protectedKeyStrokes.contains(currentKeyStroke)) {
                warning(I18nHandler.i18n.tr("The shortcut {0} is already in use.",
                        formatKeyStroke(currentKeyStroke)));
                return false;
            }

            // The dispatcher stays installed until the button loses focus, so a later qualifying
            // press overwrites this value.
            keyStroke = currentKeyStroke;

            setKeyStrokeButtonDefaultLabel();
            return false;
        }
    };
    /**
     * Number of warnings still shown. Only the timer that brings it back to 0 clears the label, so
     * an older timer never wipes a newer message.
     */
    int warningCounter = 0;

    /**
     * Shows msg in the error colour and starts a thread that waits three seconds before posting
     * the decrement back to the event thread. For example, two warnings one second apart raise the
     * counter to 2; the first timer lowers it to 1 and leaves the second message, and the second
     * timer lowers it to 0 and clears the label.
     */
    protected void warning(String msg) {
        warningCounter++;

        warning.setForeground(_EDC.ERROR);
        warning.setText(msg);

        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }

                // Counter and label are changed on the event dispatch thread, as Swing requires.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        warningCounter--;
                        if (warningCounter == 0) {
                            warning.setText("");
                        }
                    }
                });
                super.run();
            }
        }.start();
    }

    /**
     * Styles the delete button as a bare 20x20 icon, scans the main window for bound strokes, then
     * sets the initial button label.
     */
    public AbstractEditPanel(ExecutorHolder executorHolder, EXAplusEnvironmentGUI env) {
        this.env = env;

        IconProviderUtils.getIconshockIconProvider("clear").applyToButton(deleteKeyStrokeButton,
                new Dimension(20, 20));
        deleteKeyStrokeButton.setContentAreaFilled(false);
        deleteKeyStrokeButton.setBorder(null);
        deleteKeyStrokeButton.setBorderPainted(false);

        deleteKeyStrokeButton.setToolTipText(I18nHandler.i18n.tr("Delete shortcut"));

        // The scan runs once, so bindings added to the window after construction are not in the
        // set.
        protectedKeyStrokes = recInputMapAnalyse(env.getLatestMainWindow());
        setKeyStrokeButtonDefaultLabel();

        keyStrokeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removing before adding keeps the dispatcher registered at most once when the
                // button is clicked repeatedly.
                KeyboardFocusManager.getCurrentKeyboardFocusManager()
                        .removeKeyEventDispatcher(keyEventDispatcher);
                setKeyStrokeButtonEnterStrokeLabel();
                KeyboardFocusManager.getCurrentKeyboardFocusManager()
                        .addKeyEventDispatcher(keyEventDispatcher);
            }
        });

        keyStrokeButton.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            // Leaving the button ends capture and restores the label to the current stroke or
            // "Add".
            public void focusLost(FocusEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager()
                        .removeKeyEventDispatcher(keyEventDispatcher);
                setKeyStrokeButtonDefaultLabel();
            }
        });

        deleteKeyStrokeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                keyStroke = null;
                setKeyStrokeButtonDefaultLabel();
            }
        });

    }

    /**
     * Returns the union of keys from the three input-map kinds of every JComponent below cont;
     * cont itself is not examined.
     */
    protected Set<KeyStroke> recInputMapAnalyse(Container cont) {
        Set<KeyStroke> ks = new HashSet();
        recInputMapAnalyse(cont, ks);
        return ks;
    }

    protected void recInputMapAnalyse(Container cont, Set<KeyStroke> ks) {
        for (Component cld : cont.getComponents()) {
            if (cld instanceof Container) {
                recInputMapAnalyse((Container) cld, ks);
            }
            if (cld instanceof JComponent) {
                int[] iMapTypes = { JComponent.WHEN_IN_FOCUSED_WINDOW, JComponent.WHEN_FOCUSED,
                        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT };
                for (int iMapType : iMapTypes) {
                    InputMap iMap = ((JComponent) cld).getInputMap(iMapType);
                    if (iMap != null) {
                        // allKeys also returns the keys of the map's parent maps.
                        KeyStroke[] strokes = iMap.allKeys();
                        if (strokes != null) {
                            for (KeyStroke k : strokes) {
                                ks.add(k);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void setKeyStrokeButtonEnterStrokeLabel() {
        keyStrokeButton.setText(I18nHandler.i18n.tr("Capture"));
    }

    protected void setKeyStrokeButtonDefaultLabel() {
        if (keyStroke == null) {
            keyStrokeButton.setText(I18nHandler.i18n.tr("Add"));
        } else {
            keyStrokeButton.setText(formatKeyStroke(keyStroke));
        }

        deleteKeyStrokeButton.setVisible(keyStroke != null);
    }

    /**
     * Lists modifier names in the fixed order Ctrl, Alt, Shift, Meta, Alt Gr, appends the key name
     * and joins them with "+".
     */
    private String formatKeyStroke(KeyStroke keyStroke) {
        List<String> keys = new ArrayList();

        // Both the extended and the older mask constants are tested, so either style of modifier
        // value is shown.
        if ((keyStroke.getModifiers() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK ||
                (keyStroke.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
            keys.add(I18nHandler.i18n.tr("Ctrl"));
        }

        if ((keyStroke.getModifiers() & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK ||
                (keyStroke.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK) {
            keys.add(I18nHandler.i18n.tr("Alt"));
        }

        if ((keyStroke.getModifiers() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK ||
                (keyStroke.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK) {
            keys.add(I18nHandler.i18n.tr("Shift"));
        }

        if ((keyStroke.getModifiers() & KeyEvent.META_DOWN_MASK) == KeyEvent.META_DOWN_MASK) {
            keys.add(I18nHandler.i18n.tr("Meta"));
        }

        if ((keyStroke.getModifiers() & KeyEvent.ALT_GRAPH_DOWN_MASK) == KeyEvent.ALT_GRAPH_DOWN_MASK) {
            keys.add(I18nHandler.i18n.tr("Alt Gr"));
        }

        // If the reflective lookup fails, the stack trace is printed and the label holds only the
        // modifier names.
        try {
            // the key name lookup in AWTKeyStroke is not public
            Method method = AWTKeyStroke.class.getDeclaredMethod("getVKText", new Class[] { int.class });
            method.setAccessible(true);

            keys.add((String) method.invoke(null, new Object[] { keyStroke.getKeyCode() }));

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return I18nHandler.i18n.simpleIteration((String[]) keys.toArray(new String[keys.size()]), "+", true);
    }

    public void setFavoriteName(String name) {
        nameField.setText(name);
    }

    public String getFavoriteName() {
        return nameField.getText();
    }

    /**
     * Removes the entry's own shortcut from the protected set, so capturing it again is not
     * reported as already in use.
     */
    public void setKeyStroke(KeyStroke keyStroke) {
        this.protectedKeyStrokes.remove(keyStroke);
        this.keyStroke = keyStroke;
        setKeyStrokeButtonDefaultLabel();
    }

    public KeyStroke getKeyStroke() {
        return keyStroke;
    }
}
