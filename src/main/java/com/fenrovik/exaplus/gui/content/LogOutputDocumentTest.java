/*
 * Opens a demo window that shows a LogOutputDocument limited to five lines, adding a coloured
 * "Line n" every half second. It first prints the elements and the i18n, RUN_DIRECTION and
 * multiByte properties of the RTF pane's own document, which are the keys
 * LogOutputDocument.getProperty answers.
 */
package com.fenrovik.exaplus.gui.content;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.font.TextAttribute;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class LogOutputDocumentTest {
    
    public static void main(String[] args) {
        
        JEditorPane pane1 = new JEditorPane();

        pane1.setContentType("text/rtf");
        // The pane's RTF document provides the default style used for the log's plain lines.
        final StyledDocument orgDocument = (StyledDocument) pane1.getDocument();
        Style style = orgDocument.getStyle("default");

        for (Element e : orgDocument.getRootElements()) {
            System.out.println(e.hashCode() + " RootElement " + e.getName() + " of type " + e.getClass().getSimpleName());            
        }
        
        Element elementParagraph = orgDocument.getParagraphElement(0);
        System.out.println(elementParagraph.hashCode() + " ParagraphElement " + elementParagraph.getName() + " of type " + elementParagraph.getClass().getSimpleName() + " parent " + elementParagraph.getParentElement() + " " + elementParagraph.getParentElement().hashCode());

        Element elementCharacter = orgDocument.getCharacterElement(0);
        System.out.println(elementCharacter.hashCode() + " CharacterElement " + elementCharacter.getName() + " of type " + elementCharacter.getClass().getSimpleName() + " parent " + elementCharacter.getParentElement() + " " + elementCharacter.getParentElement().hashCode());

        System.out.println("i18n" + orgDocument.getProperty("i18n").getClass().getSimpleName() + " " + orgDocument.getProperty("i18n").toString());
        Object runDirection = orgDocument.getProperty(TextAttribute.RUN_DIRECTION);
        if (runDirection != null) {
            System.out.println("RUN_DIRECTION " + runDirection.getClass().getSimpleName() + " " + runDirection.toString());
        } else {
            System.out.println("RUN_DIRECTION null");            
        }
        Object multiByteValue = orgDocument.getProperty("multiByte");
        if (multiByteValue != null) {
            System.out.println("multiByte " + multiByteValue.getClass().getSimpleName() + " " + multiByteValue.toString());
        } else {
            System.out.println("multiByte null");
        }
        
        // A limit of 5 gives a backing array of 10, so trimming starts with the fifth added line
        // and compaction follows soon after.
        final LogOutputDocument document = new LogOutputDocument(pane1, style) {
            
            @Override
            public int getMaxLines() {
                return 5;
            }
        };
        
        
        pane1.setDocument(document);
        
        new JEditorPane();
        JScrollPane scrollpane = new JScrollPane(pane1);

        // The colour is picked by counter modulo each array's length, so it repeats every 6 lines:
        // counter 0 is (0,0,0), 1 is (128,255,50) and 2 is (255,0,100).
        final int[] rs = new int[] {0, 128, 255};
        final int[] gs = new int[] {0, 255};
        final int[] bs = new int[] {0, 50, 100, 150, 200, 250};
        final java.util.Timer timer = new java.util.Timer();
        
        timer.schedule(new TimerTask() {
            
            int counter = 0;
            
            @Override
            public void run() {
                // The Thread is only used as a Runnable; invokeLater runs it on the event thread,
                // so addLines and counter++ happen there and the thread is never started.
                SwingUtilities.invokeLater(new Thread() {
                    
                    @Override
                    public void run() {
                        // Each line gets its own copy of the default style, so setting its colour
                        // leaves the shared style unchanged.
                        Style s = (Style) orgDocument.getStyle("default").copyAttributes();
                        StyleConstants.setForeground(s, new Color(rs[counter % rs.length], gs[counter % gs.length], bs[counter % bs.length]));
                        ((LogOutputDocument) document).addLines(s, "Line " + (counter++));
                    }
                });
            }
        }, 0, 500);

        JFrame frame = new JFrame();
        frame.pack();
        frame.setSize(400, 600);
        frame.setLayout(new BorderLayout());
        frame.add(scrollpane);
        frame.setVisible(true);

    }

}
