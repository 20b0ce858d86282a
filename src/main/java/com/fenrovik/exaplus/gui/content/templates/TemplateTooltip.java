/*
 * Shows HTML content in a small owned window, used as a tooltip, whose text can be scrolled,
 * selected, dragged out and resized with a grip in the lower corner. setTooltip hides any current
 * display, loads the HTML, scrolls back to the start, moves the window and shows it again.
 * killTooltip, a focus loss of the HTML pane or a released Escape key hide it. The inner Resizer
 * panel paints the grip dots, and its mouse handler resizes the enclosing window in screen
 * coordinates. The handler keeps the last pointer position between drag events, so each event
 * applies only the movement since the previous one.
 */
package com.fenrovik.exaplus.gui.content.templates;

import com.fenrovik.exaplus.gui.TooltipEngine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicEditorPaneUI;
import javax.swing.text.html.HTMLDocument;

public class TemplateTooltip extends JWindow implements TooltipEngine {
    /**
     * HTMLPane which is used to show the tooltip. The text to be shown must be already set as text in HTML.
     */
    private JEditorPane htmlArea;
    private JScrollPane scrollPane;

    public TemplateTooltip(Frame owner) {
        super(owner);

        setup();
    }

    private void setup() {
        // The window itself never becomes the focused window, so showing it leaves keyboard focus
        // with the owner.
        setFocusableWindowState(false);

        JPanel contentPanel = new JPanel(new BorderLayout());
        // Null initial text: the pane starts empty and is filled by setTooltip.
        htmlArea = new JEditorPane("text/html", null);
        setupHTMlArea();
        scrollPane = new JScrollPane(htmlArea);
        // No extra border inside the scroll pane, and both its backgrounds match the pane, so
        // short content shows no differently colored area around it.
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        scrollPane.setBackground(htmlArea.getBackground());
        scrollPane.getViewport().setBackground(htmlArea.getBackground());
        contentPanel.add(scrollPane);

        // Bottom strip whose line-end side holds the grip; line end is the right side in
        // left-to-right layouts and the left side otherwise.
        JPanel westPanel = new JPanel(new BorderLayout());
        westPanel.add(new Resizer(), BorderLayout.LINE_END);
        contentPanel.add(westPanel, BorderLayout.SOUTH);
        setContentPane(contentPanel);

        // Only a released Escape key matters; every other key event is ignored.
        htmlArea.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    setVisible(false);
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });
        htmlArea.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                // When the pane loses focus, for example on a click elsewhere, the tooltip is
                // hidden.
                killTooltip();
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        });
        // Initial size of 350 by 250 pixels; the grip can change it later.
        setSize(350, 250);
    }

    private void setupHTMlArea() {
        htmlArea.setEditable(false);
        htmlArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // make the selection visible (even if the selection is not focused)
        htmlArea.getCaret().setSelectionVisible(true);
        // setUI resets the selection colors of the pane, so they are saved and restored afterwards
        Color selectionColor = htmlArea.getSelectionColor();
        Color selectedTextColor = htmlArea.getSelectedTextColor();
        htmlArea.setUI(new BasicEditorPaneUI());
        htmlArea.setSelectedTextColor(selectedTextColor);
        htmlArea.setSelectionColor(selectionColor);
        htmlArea.setForeground(SystemColor.text);
        // Uses the look and feel's "info" color as the background, with the system text color in
        // front of it.
        htmlArea.setBackground(UIManager.getColor("info"));
        // Set again because installing the UI above can replace the caret, which drops the earlier
        // setting.
        htmlArea.getCaret().setSelectionVisible(true);
        // set general font
        Font generalFont = UIManager.getFont("Label.font");
        ((HTMLDocument) htmlArea.getDocument()).getStyleSheet().addRule(
                "body { font-family: " + generalFont.getFamily() + "; font-size: " + generalFont.getSize() + "pt" + ";}");
        // set drag enabled
        htmlArea.setDragEnabled(true);
    }

    @Override
    public void setTooltip(String content, Point location, Component component) {
        if (isVisible()) {
            setVisible(false);
        }
        htmlArea.setText(content);
        // Caret at 0 scrolls the view back to the top for each new content.
        htmlArea.setCaretPosition(0);
        setLocation(location);
        setVisible(true);
    }

    @Override
    public void killTooltip() {
        setVisible(false);
    }

    @Override
    public void setSyntaxHighlightingMode(String syntaxHighlightingMode) {
    }

    /**
     * Grip component of 16 by 16 pixels that shows the diagonal resize cursor and sends press,
     * drag and release to a single MouseHandler.
     */
    class Resizer extends JPanel {
        public Resizer() {
            MouseHandler mouseHandler = new MouseHandler();
            addMouseListener(mouseHandler);
            addMouseMotionListener(mouseHandler);
            setPreferredSize(new Dimension(16, 16));
            setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // getSize returns a new Dimension, so the reductions below change only local values,
            // not the component.
            Dimension size = getSize();
            Color background = UIManager.getColor("Label.disabledShadow");
            Color foreground = UIManager.getColor("Label.disabledForeground");
            if (getComponentOrientation().isLeftToRight()) {
                // Dots sit 3 pixels in from the right and bottom edges; at 16 by 16, tw and th are
                // 13, so dots go at x 4, 8 and 12 on the bottom row, at 8 and 12 above it, and at
                // 12 on top, forming a triangle toward the bottom-right corner.
                int tw = size.width -= 3;
                int th = size.height -= 3;
                // Each dot is a 3x3 square in the shadow color, then covered by a 2x2 square in
                // the foreground color, leaving a one-pixel shadow at its right and bottom.
                g.setColor(background);
                g.fillRect(tw - 9, th - 1, 3, 3);
                g.fillRect(tw - 5, th - 1, 3, 3);
                g.fillRect(tw - 1, th - 1, 3, 3);
                g.fillRect(tw - 5, th - 5, 3, 3);
                g.fillRect(tw - 1, th - 5, 3, 3);
                g.fillRect(tw - 1, th - 9, 3, 3);
                g.setColor(foreground);
                g.fillRect(tw - 9, th - 1, 2, 2);
                g.fillRect(tw - 5, th - 1, 2, 2);
                g.fillRect(tw - 1, th - 1, 2, 2);
                g.fillRect(tw - 5, th - 5, 2, 2);
                g.fillRect(tw - 1, th - 5, 2, 2);
                g.fillRect(tw - 1, th - 9, 2, 2);
            } else {
                // Mirrored for right-to-left: the dots start at the left edge, at x 10, 6 and 2 on
                // the bottom row, so the triangle points toward the bottom-left corner.
                int th = size.height -= 3;
                g.setColor(background);
                g.fillRect(10, th - 1, 3, 3);
                g.fillRect(6, th - 1, 3, 3);
                g.fillRect(2, th - 1, 3, 3);
                g.fillRect(6, th - 5, 3, 3);
                g.fillRect(2, th - 5, 3, 3);
                g.fillRect(2, th - 9, 3, 3);
                g.setColor(foreground);
                g.fillRect(10, th - 1, 2, 2);
                g.fillRect(6, th - 1, 2, 2);
                g.fillRect(2, th - 1, 2, 2);
                g.fillRect(6, th - 5, 2, 2);
                g.fillRect(2, th - 5, 2, 2);
                g.fillRect(2, th - 9, 2, 2);
            }
        }

        private class MouseHandler extends MouseInputAdapter {
            /**
             * Last pointer position in screen coordinates: set on press, moved forward on each
             * drag, cleared on release.
             */
            private Point origPos;

            @Override
            public void mouseDragged(MouseEvent e) {
                Point newPos = e.getPoint();

                // Screen coordinates are used because the grip moves with the window while it
                // resizes, so component-relative points would shift under the pointer.
                SwingUtilities.convertPointToScreen(newPos, Resizer.this);

                int deltaX = newPos.x - origPos.x;
                int deltaY = newPos.y - origPos.y;

                int currentWindowWidth;
                int currentWindowHeight;

                Window window = SwingUtilities.getWindowAncestor(Resizer.this);
                if (window != null) {
                    // Example: a 350x250 window, with the pointer moving from screen (500, 400) to
                    // (520, 390), becomes 370x240, as long as the pointer stays right of and below
                    // the window's origin.
                    if (Resizer.this.getComponentOrientation().isLeftToRight()) {
                        // only resize while the pointer is not left of or above the window
                        currentWindowWidth = window.getWidth();
                        if (newPos.x >= window.getX()) {
                            currentWindowWidth += deltaX;
                        }
                        currentWindowHeight = window.getHeight();
                        if (newPos.y >= window.getY()) {
                            currentWindowHeight += deltaY;
                        }
                        window.setSize(currentWindowWidth, currentWindowHeight);
                    } else {
                        // With the grip on the left, moving right by deltaX narrows the window,
                        // and its left edge follows the pointer; width and height stay at least 1.
                        currentWindowWidth = Math.max(1, window.getWidth() - deltaX);
                        currentWindowHeight = Math.max(1, window.getHeight() + deltaY);

                        window.setBounds(newPos.x, window.getY(), currentWindowWidth, currentWindowHeight);
                    }
                    // Lays out the scroll pane and grip again for the new size.
                    window.invalidate();
                    window.validate();
                }
                // Moving the reference forward makes the next delta relative to this event rather
                // than to the press.
                origPos.setLocation(newPos);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                origPos = e.getPoint();
                SwingUtilities.convertPointToScreen(origPos, Resizer.this);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                origPos = null;
            }
        }
    }

    /**
     * Gives callers direct access to the pane, for example to read its selection or change its
     * styling.
     */
    public JEditorPane getHtmlArea() {
        return this.htmlArea;
    }
}
