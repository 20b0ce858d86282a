package com.fenrovik.exaplus.gui.editor.syntax;

import org.fife.ui.rsyntaxtextarea.modes.LuaTokenMaker;

/**
 * Lua token maker of the editor: the library's one.
 */
public class EXASolutionLUATokenMaker extends LuaTokenMaker {
}
