/*
 * A password field that selects all of its content when it gains focus, clears the selection when
 * it loses focus, and can append text to the end of its document. A system property decides
 * whether it also registers itself as its own input-method and key listener; in auto mode the VM
 * version and the OS decide. When registered, input-method text events are consumed, and a fixed
 * set of non-ASCII characters is inserted when their key is released. Every constructor calls
 * installUmlautHack and then adds the focus listener.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.common.Util;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPasswordField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ImprovedPasswordField extends JPasswordField implements InputMethodListener, KeyListener {
	/**
	 * The calls inside resolve to the enclosing field. Selecting from 0 to the text length selects
	 * everything, so the first key typed replaces the old password.
	 */
	FocusListener focusListener = new FocusListener() {
		@Override
		public void focusGained(FocusEvent e) {
			setSelectionStart(0);
			setSelectionEnd(getText().length());
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Setting both ends to 0 collapses the selection and puts the caret at the start.
			setSelectionStart(0);
			setSelectionEnd(0);
		}
	};

	public ImprovedPasswordField() {
		super();
		installUmlautHack();
		addFocusListener(focusListener);
    }

    public ImprovedPasswordField(String text) {
		super(text);
		installUmlautHack();
		addFocusListener(focusListener);
    }

    public ImprovedPasswordField(int cols) {
		super(cols);
		installUmlautHack();
		addFocusListener(focusListener);
    }

    public ImprovedPasswordField(String text, int cols) {
		super(text, cols);
		installUmlautHack();
		addFocusListener(focusListener);
    }
 
    public ImprovedPasswordField(Document doc, String txt, int cols) {
	    super(doc, txt, cols);
	    installUmlautHack();
	    addFocusListener(focusListener);
    }
    
    /**
     * The property com.fenrovik.exaplus.umlauthack takes "on", "auto" (the default) or anything else
     * for off; "auto" enables it only on Linux with a 1.4 or 1.5 VM.
     */
    private void installUmlautHack() {
        String vmVersion = System.getProperty("java.vm.version");
        String osName = System.getProperty("os.name");
        String umlaut = System.getProperty("com.fenrovik.exaplus.umlauthack", "auto");
        // "on", in any letter case, enables the listeners whatever the VM or OS; any value other
        // than "on" or "auto" leaves them off.
        if ("on".equalsIgnoreCase(umlaut)) {
    		// The field registers itself, so the listener methods below receive this field's own
    		// events.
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
     * A null string is ignored. Otherwise the text is inserted at getLength(), after all existing
     * content, with no attributes, and a BadLocationException is only printed.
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
    
    // inserts umlauts and other non-ASCII characters at the caret, over any selected text, when
    // their key is released
    @Override
    public void keyReleased(KeyEvent event) {
        // Each listed character replaces the current selection, or is inserted at the caret if
        // nothing is selected. Any other character, including plain ASCII, reaches the default
        // case, and nothing is inserted here.
        switch (event.getKeyChar()) {
			case '\u00A2' : replaceSelection("\u00A2");
				break;
			case '\u00A3' : replaceSelection("\u00A3");
				break;
			case '\u00A7' : replaceSelection("\u00A7");
				break;
			case '\u00A9' : replaceSelection("\u00A9");
				break;
			case '\u00B0' : replaceSelection("\u00B0");
				break;
			case '\u00B2' : replaceSelection("\u00B2");
				break;
			case '\u00B3' : replaceSelection("\u00B3");
				break;
			case '\u00B4' : replaceSelection("\u00B4");
				break;
			case '\u00B5' : replaceSelection("\u00B5");
				break;
			case '\u00B8' : replaceSelection("\u00B8");
				break;
			case '\u00BC' : replaceSelection("\u00BC");
				break;
			case '\u00BD' : replaceSelection("\u00BD");
				break;
			case '\u00BE' : replaceSelection("\u00BE");
				break;
			case '\u00C4' : replaceSelection("\u00C4");
				break;
			case '\u00D6' : replaceSelection("\u00D6");
				break;
			case '\u00DC' : replaceSelection("\u00DC");
				break;
			case '\u00DF' : replaceSelection("\u00DF");
				break;
			case '\u00E4' : replaceSelection("\u00E4");
				break;
			case '\u00F6' : replaceSelection("\u00F6");
				break;
			case '\u00FC' : replaceSelection("\u00FC");
				break;
	    
			default:
				break;
        }
    }

    
}
