/*
 * Shared AWT colors for the GUI: error and default text-field backgrounds, highlights for search
 * matches, the current command and the current line, the caret color and one color per
 * syntax-highlighting token kind. Every value is a static final constant, so a change here shows
 * up everywhere the constant is read.
 */
package com.fenrovik.exaplus.gui.color;

public class ColorConstants {

	public final static java.awt.Color ERROR = java.awt.Color.red.darker();	
	
	public final static java.awt.Color TEXTFIELD_DEFAULT = java.awt.Color.WHITE;
	
	public final static java.awt.Color MATCH_HIGHLIGHT = new java.awt.Color(255, 204, 153);
	
	public final static java.awt.Color CURRENT_COMMAND = new java.awt.Color(240, 245, 254);
	
	public final static java.awt.Color CURRENT_LINE_HIGHLIGHT = new java.awt.Color(192, 214, 218);
	
	public final static java.awt.Color SYNTAX_COMMENT = new java.awt.Color(0, 128, 0);
	
	public final static java.awt.Color SYNTAX_KEYWORD = new java.awt.Color(153, 0, 0);
	
	public final static java.awt.Color SYNTAX_FUNCTION = new java.awt.Color(173, 128, 0);	
	
	/**
	 * Numbers use the same black as SYNTAX_DEFAULT, so they are not set apart from plain text by
	 * color.
	 */
	public final static java.awt.Color SYNTAX_NUMBER = java.awt.Color.BLACK;
	
	public final static java.awt.Color SYNTAX_STRING = new java.awt.Color(51, 51, 255);
	
	public final static java.awt.Color SYNTAX_DEFAULT = java.awt.Color.BLACK;

	public final static java.awt.Color CARET_COLOR = java.awt.Color.BLACK;
	
}
