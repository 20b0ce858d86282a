/*
 * Immutable notice of a change to an appearance configuration. The constructor fixes the source,
 * the kind of change and before/after pairs for font size and syntax scheme, and the getters only
 * read them back.
 */
package com.fenrovik.exaplus.configuration.listener;

import com.fenrovik.exaplus.configuration.AppearanceConfiguration;

import org.fife.ui.rsyntaxtextarea.SyntaxScheme;

public class AppearanceConfigurationEvent
{
	final AppearanceConfiguration source;
	final AppearanceConfigurationEventType type;
	
	/**
	 * Both font sizes and both schemes are stored for every event whatever its type, so a receiver
	 * must check getType to know which pair, if any, carries the change.
	 */
	final int oldFontSize;
	final int newFontSize;
	
	final SyntaxScheme oldSyntaxScheme;
	final SyntaxScheme newSyntaxScheme;

    /**
     * Tab width and anti-aliasing changes carry no values of their own in this event; only font
     * size and scheme have old/new pairs.
     */
    public static enum AppearanceConfigurationEventType {FONT_SIZE_CHANGED, TAB_WIDTH_CHANGED, SYNTAX_HIGHLIGHTING_CHANGED, ANTI_ALIASING}; 

	public AppearanceConfigurationEvent (AppearanceConfiguration source, AppearanceConfigurationEventType type, 
										 int oldFontSize, int newFontSize, SyntaxScheme oldSyntaxScheme, SyntaxScheme newSyntaxScheme)
	{		
		this.source = source;
		this.type = type;
		this.oldFontSize = oldFontSize;
		this.newFontSize = newFontSize;
		this.oldSyntaxScheme = oldSyntaxScheme;
		this.newSyntaxScheme = newSyntaxScheme;
	}
	
	public AppearanceConfiguration getSource ()
	{
		return this.source;
	}

	public int getNewFontSize ()
	{
		return newFontSize;
	}

	public SyntaxScheme getNewSyntaxScheme ()
	{
		return newSyntaxScheme;
	}

	public int getOldFontSize ()
	{
		return oldFontSize;
	}

	public SyntaxScheme getOldSyntaxScheme ()
	{
		return oldSyntaxScheme;
	}

	public AppearanceConfigurationEventType getType ()
	{
		return type;
	}
}
