package org.fife.ui.rsyntaxtextarea.focusabletip;

import java.awt.event.MouseEvent;

import javax.swing.JTextArea;
import javax.swing.event.HyperlinkListener;

/**
 * A focusable tooltip of which at most one is shown at a time: the editor makes a new one for each
 * tooltip request, and showing it closes the tip shown before.
 */
public class EXAFocusableTip extends FocusableTip {

	/** The tip whose window may be showing. */
	private static EXAFocusableTip shownTip;

	public EXAFocusableTip(JTextArea textArea, HyperlinkListener listener) {
		super(textArea, listener);
	}

	@Override
	public void toolTipRequested(MouseEvent e, String text) {
		EXAFocusableTip previous = shownTip;
		// A tip that is asked again while it is shown keeps its window; only a different tip is
		// closed.
		if (previous != null && previous != this) {
			// This runs while shownTip still points at the previous tip, so it clears the field
			// before this tip takes it.
			previous.possiblyDisposeOfTipWindow();
		}
		shownTip = this;
		super.toolTipRequested(e, text);
	}

	@Override
	public void possiblyDisposeOfTipWindow() {
		super.possiblyDisposeOfTipWindow();
		// Only the recorded tip clears the field, so disposing an older tip does not forget the
		// newer one.
		if (shownTip == this) {
			shownTip = null;
		}
	}
}
