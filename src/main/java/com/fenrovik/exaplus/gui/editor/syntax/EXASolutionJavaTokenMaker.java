package com.fenrovik.exaplus.gui.editor.syntax;

import org.fife.ui.rsyntaxtextarea.modes.JavaTokenMaker;

/**
 * Java token maker of the editor: the library's one.
 */
public class EXASolutionJavaTokenMaker extends JavaTokenMaker {
}
