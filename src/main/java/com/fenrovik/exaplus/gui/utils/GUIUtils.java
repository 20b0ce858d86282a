/*
 * Extends the shared GUI utilities so that an EXAplusTextArea gets its undo listeners detached
 * before the generic editor-pane cleanup. Any other component is passed to the base nuke.
 */
package com.fenrovik.exaplus.gui.utils;

import com.fenrovik.exaplus.gui.UndoComponentListener;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;

import java.awt.Component;
import java.util.List;

public class GUIUtils extends com.fenrovik.common.GUIUtils {
    
    protected static void nuke(Component c){
        if (c instanceof EXAplusTextArea) nukeImprovedEditorPane((EXAplusTextArea)c);
        else com.fenrovik.common.GUIUtils.nuke(c);
    }
    
    public static void nukeImprovedEditorPane(EXAplusTextArea c){
        // The raw cast turns the result of filter into typed listeners, and each one is then
        // removed from the text area.
        List<UndoComponentListener> listeners = (List<UndoComponentListener>) (List) filter(c.getUndoComponentListener());
        for (UndoComponentListener l : listeners){
            c.removeUndoComponentListener(l);
        }
        nukeJEditorPane(c);
    }
        
}
