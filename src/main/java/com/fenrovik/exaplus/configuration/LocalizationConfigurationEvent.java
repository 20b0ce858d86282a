/*
 * Carries one change from LocalizationConfiguration. The constructor used sets the type, and the
 * old and new fields of the other kind stay null, so a listener should check getType() before
 * reading the getters.
 */
package com.fenrovik.exaplus.configuration;

import java.util.Locale;

/**
 * Event fired when the language or the character width of a LocalizationConfiguration changes.
 * 
 * A LANGUAGE_CHANGED event carries the old and new language,
 * a CHARACTER_WIDTH_CHANGED event carries the old and new character width.
 */
public class LocalizationConfigurationEvent {
	
	public enum LocalizationConfigurtionEventType {LANGUAGE_CHANGED, CHARACTER_WIDTH_CHANGED};
	/**
	 * All fields are final, so an event cannot change after it is created.
	 */
	final LocalizationConfigurtionEventType type;
	
	final LocalizationConfiguration source;
			
	final LocalizationConfiguration.CharacterWidth oldCharacterWidth;
	final LocalizationConfiguration.CharacterWidth newCharacterWidth;
	
	final Locale oldLanguage;
	final Locale newLanguage;
		
	public LocalizationConfigurationEvent(LocalizationConfiguration source, LocalizationConfiguration.CharacterWidth oldCharacterWidth, LocalizationConfiguration.CharacterWidth newCharacterWidth) {
		this.source = source;
		type = LocalizationConfigurtionEventType.CHARACTER_WIDTH_CHANGED;
		this.oldCharacterWidth = oldCharacterWidth;
		this.newCharacterWidth = newCharacterWidth;
		oldLanguage = null;
		newLanguage = null;
	}
	
	/**
	 * When this is fired, the source already holds newLanguage, but its character width has not
	 * yet been updated.
	 */
	public LocalizationConfigurationEvent(LocalizationConfiguration source, Locale oldLanguage, Locale newLanguage) {
		this.source = source;
		type = LocalizationConfigurtionEventType.LANGUAGE_CHANGED;
		this.oldLanguage = oldLanguage;
		this.newLanguage = newLanguage;
		oldCharacterWidth = null;
		newCharacterWidth = null;
	}
	
	
	public LocalizationConfiguration.CharacterWidth getNewCharacterWidth() {
		return newCharacterWidth;
	}
	public Locale getNewLanguage() {
		return newLanguage;
	}
	public LocalizationConfiguration.CharacterWidth getOldCharacterWidth() {
		return oldCharacterWidth;
	}
	public Locale getOldLanguage() {
		return oldLanguage;
	}
	public LocalizationConfiguration getSource() {
		return source;
	}
	public LocalizationConfigurtionEventType getType() {
		return type;
	}


}
