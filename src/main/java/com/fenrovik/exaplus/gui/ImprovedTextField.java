/*
 * A text field that selects all of its content when it gains focus, clears the selection when it
 * loses focus, and can append text to the end of its document. Each constructor first runs the
 * superclass constructor, then installUmlautHack, then GUIUtils.remove_CTRL_H, and then adds the
 * focus listener. installUmlautHack registers the field as its own input-method and key listener
 * when a system property, or in auto mode the VM version and the OS, calls for it. When
 * registered, input-method text is consumed and a fixed set of non-ASCII characters is inserted on
 * key release.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.common.Util;
import com.fenrovik.exaplus.gui.utils.GUIUtils;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ImprovedTextField extends JTextField implements InputMethodListener, KeyListener {
	/**
	 * The calls inside resolve to the enclosing field. Selecting everything on focus makes the
	 * first typed character replace the whole value.
	 */
	FocusListener focusListener = new FocusListener() {
		@Override
		public void focusGained(FocusEvent e) {
			setSelectionStart(0);
			setSelectionEnd(getText().length());
		}

		@Override
		public void focusLost(FocusEvent e) {
			setSelectionStart(0);
			// Both ends at 0 collapse the selection and leave the caret at the start of the text.
			setSelectionEnd(0);
		}
	};

	public ImprovedTextField() {
		super();
		installUmlautHack();
		GUIUtils.remove_CTRL_H(this);
		addFocusListener(focusListener);
    }

    public ImprovedTextField(String text) {
		super(text);
		installUmlautHack();
		GUIUtils.remove_CTRL_H(this);
		addFocusListener(focusListener);
    }

    public ImprovedTextField(int cols) {
		super(cols);
		installUmlautHack();
		GUIUtils.remove_CTRL_H(this);
		addFocusListener(focusListener);
    }

    public ImprovedTextField(String text, int cols) {
		super(text, cols);
		installUmlautHack();
		GUIUtils.remove_CTRL_H(this);
		addFocusListener(focusListener);
    }
 
    public ImprovedTextField(Document doc, String txt, int cols) {
	    super(doc, txt, cols);
	    installUmlautHack();
	    GUIUtils.remove_CTRL_H(this);
	    addFocusListener(focusListener);
    }
    
    private void installUmlautHack() {
        String vmVersion = System.getProperty("java.vm.version");
        String osName = System.getProperty("os.name");
        String umlaut = System.getProperty("com.fenrovik.exaplus.umlauthack", "auto");
        // "on", in any letter case, enables the listeners unconditionally; "auto" depends on the
        // VM version and the OS; any other value leaves them off.
        if ("on".equalsIgnoreCase(umlaut)) {
    		// Self-registration means keyReleased and the input-method methods below see this
    		// field's own events.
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

    /**
     * A null string is ignored. Otherwise the text goes in after all existing content with no
     * attributes, and a BadLocationException is only printed.
     */
    public void append(String str) {
    	if (str != null) {
	    	Document doc = getDocument();
	    	try {
	    		doc.insertString(doc.getLength(), str, null);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
    	}
	}
    
    // inserts umlauts and other non-ASCII characters when their key is released
    @Override
    public void keyReleased(KeyEvent event) {
        // Unlike the text area, there is no editability check before the switch. Unlisted
        // characters fall to the default case and are not inserted here.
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
	 * With no selection this inserts at the caret; with a selection it overwrites the selected
	 * text.
	 */
	private void insert(String s) {
		replaceSelection(s);
	}
}
