package com.fenrovik.exaplus.gui.editor.syntax;

import org.fife.ui.rsyntaxtextarea.modes.PythonTokenMaker;

/**
 * Python token maker of the editor: the library's one.
 */
public class EXASolutionPythonTokenMaker extends PythonTokenMaker {
}
