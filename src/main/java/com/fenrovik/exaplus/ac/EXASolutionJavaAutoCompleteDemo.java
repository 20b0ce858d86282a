package com.fenrovik.exaplus.ac;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * This Class shows an EXASolutionJavaCompletion Demo and should give a simple
 * example of how to install the Java AutoCompletion on an RSyntaxTextArea object.
 */
public class EXASolutionJavaAutoCompleteDemo extends JFrame {

    private static final long serialVersionUID = 1L;

    public EXASolutionJavaAutoCompleteDemo() {

        // This is overridden by EXIT_ON_CLOSE further down, so closing the demo ends the JVM.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel cp = new JPanel(new BorderLayout());
        RSyntaxTextArea textArea = new RSyntaxTextArea(20, 60);
        textArea.setSyntaxEditingStyle("text/java");
        cp.add(new RTextScrollPane(textArea));

        // Create a CompletionProvider and install it.
        CompletionProvider provider = createCompletionProvider();
        AutoCompletion ac = new AutoCompletion(provider);
        ac.setShowDescWindow(true);
        ac.setParameterAssistanceEnabled(true);
        ac.install(textArea);

        setContentPane(cp);
        setTitle("EXASolutionJava AutoComplete Demo");
        // This replaces the DISPOSE_ON_CLOSE set at the start of the constructor.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Create the CompletionProvider installed on this text area.
     *
     * @return The completion provider.
     */
    private CompletionProvider createCompletionProvider() {
        return new EXASolutionJavaCompletionProvider();
    }

    public static void main(String[] args) {

        // The Swing frame is created and shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {}

                JFrame app = new EXASolutionJavaAutoCompleteDemo();
                app.setVisible(true);
            }
        });
    }

}
