package com.fenrovik.exaplus.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Calls {@link #showPopup(MouseEvent)} for the platform's popup trigger, which comes with the press
 * on some platforms and with the release on others. The event is not consumed.
 */
public abstract class PopupMouseListener extends MouseAdapter {

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public abstract void showPopup(MouseEvent e);
}
