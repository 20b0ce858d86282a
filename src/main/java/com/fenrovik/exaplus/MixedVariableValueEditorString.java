/*
 * Swing text-area editor for the custom value of a MixedVariableString. It pre-fills the text only
 * when the variable is in the custom state. Once getVisualisation has been called, every document
 * change writes the full text back through setValue, which switches the variable to the custom
 * state.
 */
package com.fenrovik.exaplus;

import com.fenrovik.exaplus.gui.ImprovedTextArea;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MixedVariableValueEditorString implements MixedVariableValueEditor<String> {
	final MixedVariableString variable;
	JTextArea txtArea=new ImprovedTextArea();
	
	public MixedVariableValueEditorString(MixedVariableString variable){
		this.variable=variable;
		
		if(variable.predefined==null)
			txtArea.setText((String)variable.value);
	}

	@Override
	public String getValue() {
	    return txtArea.getText();
	}

	@Override
	public JComponent getVisualisation() {
		JPanel pnl=new JPanel();
		pnl.setLayout(new BorderLayout());
		pnl.add(txtArea);
		// Each call adds another listener and returns a new panel holding the same text area.
		txtArea.getDocument().addDocumentListener(new DocumentListener(){

			@Override
            public void changedUpdate(DocumentEvent e) {
				variable.setValue(txtArea.getText());
            }

			@Override
            public void insertUpdate(DocumentEvent e) {
				variable.setValue(txtArea.getText());
            }

			@Override
            public void removeUpdate(DocumentEvent e) {
				variable.setValue(txtArea.getText());
            }			
		});
		
		return pnl;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling makes the text read-only but leaves it visible.
		txtArea.setEditable(enabled);
    }
}
