/*
 * A text area with a small empty border, on which GUIUtils.remove_CTRL_H is called. It also has
 * the same optional workaround as the other improved fields: when a system property enables it, or
 * in auto mode when the VM version and the OS do, the area listens to its own input-method and key
 * events. It then consumes input-method text and inserts a fixed set of characters on key release.
 * Each of the six constructors calls setup after the superclass constructor.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.common.Util;
import com.fenrovik.exaplus.gui.utils.GUIUtils;

import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Document;

public class ImprovedTextArea extends JTextArea implements InputMethodListener, KeyListener {

    public ImprovedTextArea() { super(); setup(); }
    public ImprovedTextArea(String s) { super(s); setup(); }
    public ImprovedTextArea(int rows, int cols) { super(rows, cols); setup(); }
    public ImprovedTextArea(String s, int rows, int cols) { super(s, rows, cols); setup(); }
    public ImprovedTextArea(Document doc) { super(doc); setup(); }
    public ImprovedTextArea(Document doc, String txt, int rows, int cols) { super(doc, txt, rows, cols); setup(); }

    private void setup() {
        // EmptyBorder takes top, left, bottom, right, so this gives 2 pixels of padding above and
        // below the text and 3 pixels to its left and right, replacing the default border.
        setBorder(new EmptyBorder(2, 3, 2, 3));
        installUmlautHack();
        GUIUtils.remove_CTRL_H(this);
    }
    
    private void installUmlautHack() {
        String vmVersion = System.getProperty("java.vm.version");
        String osName = System.getProperty("os.name");
        String umlaut = System.getProperty("com.fenrovik.exaplus.umlauthack", "auto");
        // Same decision as in the other improved fields: "on" always enables, "auto" enables only
        // for the listed VM versions on Linux, and any other value disables.
        if ("on".equalsIgnoreCase(umlaut)) {
        	this.addInputMethodListener(this);
        	this.addKeyListener(this);
        } else {
	        if ( (Util.isPrefix("1.4.", vmVersion) || (Util.isPrefix("1.5.", vmVersion) )) 
	          && Util.isPrefix("Linux", osName)
	          && "auto".equalsIgnoreCase(umlaut)) {
	        	this.addInputMethodListener(this);
	        	this.addKeyListener(this);
	        }            
        }
    }
    
    @Override
    public void inputMethodTextChanged(InputMethodEvent event) {
    	// consume event
        event.consume();
    }

    @Override
    public void caretPositionChanged(InputMethodEvent event) {
    	// do nothing
    }

    @Override
    public void keyTyped(KeyEvent event) {
    	// do nothing
    }

    @Override
    public void keyPressed(KeyEvent event) {
    	// do nothing
    }

    // inserts umlauts and other non-ASCII characters when their key is released
    @Override
    public void keyReleased(KeyEvent event) {
    	// In a read-only area, every key except Enter returns here. Enter's key char matches no
    	// case below, so nothing is ever inserted into a read-only area.
    	if (!isEditable() && (event.getKeyCode() != KeyEvent.VK_ENTER)) {
			return;
		}
        switch (event.getKeyChar()) {
			case '\u00A2' : insert("\u00A2");
				break;
			case '\u00A3' : insert("\u00A3");
				break;
			case '\u00A7' : insert("\u00A7");
				break;
			case '\u00A9' : insert("\u00A9");
				break;
			case '\u00B0' : insert("\u00B0");
				break;
			case '\u00B2' : insert("\u00B2");
				break;
			case '\u00B3' : insert("\u00B3");
				break;
			case '\u00B4' : insert("\u00B4");
				break;
			case '\u00B5' : insert("\u00B5");
				break;
			case '\u00B8' : insert("\u00B8");
				break;
			case '\u00BC' : insert("\u00BC");
				break;
			case '\u00BD' : insert("\u00BD");
				break;
			case '\u00BE' : insert("\u00BE");
				break;
			case '\u00C4' : insert("\u00C4");
				break;
			case '\u00D6' : insert("\u00D6");
				break;
			case '\u00DC' : insert("\u00DC");
				break;
			case '\u00DF' : insert("\u00DF");
				break;
			case '\u00E4' : insert("\u00E4");
				break;
			case '\u00F6' : insert("\u00F6");
				break;
			case '\u00FC' : insert("\u00FC");
				break;
	    
			default:
				break;
        }
    }

	/**
	 * Replacing the selection inserts at the caret when nothing is selected and overwrites the
	 * selection otherwise; there is no position argument, unlike JTextArea.insert(String, int).
	 */
	private void insert(String s) {
		replaceSelection(s);
	}
}
