/*
 * Holds the user interface language and a HALF or FULL character width, and keeps the width in
 * step with the language. A language is FULL width only if it equals one of FULL_WIDTH_LOCALES.
 * setLocaleLanguage fires a language event and then sets the width derived from the new language,
 * which fires a width event if the width changes. deserialize reads a localization element with
 * language and characterwidth children and sets the fields directly, with no events, recording
 * problems in the exceptions collection. serialize writes the same element back.
 */
package com.fenrovik.exaplus.configuration;

import com.fenrovik.common.Util;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationListener;
import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.SerializableConfiguration;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.configuration.gui.LocalizationTab;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LocalizationConfiguration implements SerializableConfiguration {

	public enum CharacterWidth {HALF,FULL};
	
	private List<LocalizationConfigurationListener> localizationConfigurationListeners = new ArrayList<LocalizationConfigurationListener>();
	final ConfigurationServer configurationServer;
	
	/**
	 * The default starts from the user.language system property, or "en" when it is unset, and is
	 * passed through Util.getBestMatch with the locales I18nHandler supports.
	 */
	Locale localeLanguage = Util.getBestMatch(new Locale(System.getProperty("user.language","en")), I18nHandler.i18n.getSupportedLocales());
	
	/**
	 * This runs after localeLanguage has been initialised because it is declared later, and
	 * FULL_WIDTH_LOCALES, being static, is already set up.
	 */
	CharacterWidth characterWidth = getCharacterWidth(localeLanguage);   //  FULL oder HALF
	
	public LocalizationConfiguration(ConfigurationServer configurationServer) {
		this.configurationServer = configurationServer;
	}

	public synchronized void addLocalizationConfigurationListener(LocalizationConfigurationListener listener) {
		// Listeners are held by strong references; registering the same listener twice makes it
		// receive each event twice.
		localizationConfigurationListeners.add(listener);
	}

	public void removeLocalizationConfigurationListener(LocalizationConfigurationListener listener) {
		localizationConfigurationListeners.remove(listener);
	}

	private List<WeakReference<LocalizationConfigurationListener>> filterAlive(List<WeakReference<LocalizationConfigurationListener>> listeners) {
		List<WeakReference<LocalizationConfigurationListener>> alive = new ArrayList<WeakReference<LocalizationConfigurationListener>>();
		for (WeakReference<LocalizationConfigurationListener> ref: listeners) {
			LocalizationConfigurationListener listener = ref.get();
			if (listener!=null) alive.add(ref);
		}
		return alive;
	}

	/**
	 * Resets the fields directly, so no listener is told about the change.
	 */
	public void clear() {
		localeLanguage = Locale.ENGLISH;
		characterWidth = CharacterWidth.HALF;
	}

	public Configuration copy() {
		LocalizationConfiguration localizationConfiguration = new LocalizationConfiguration(configurationServer);
		copyTo(localizationConfiguration);
		return localizationConfiguration;
	}

	/**
	 * The target goes through its setters, so its listeners get events. Example: source ja with
	 * HALF, target en with HALF. setLocaleLanguage(ja) fires a language event and switches the
	 * width to FULL, firing a width event. setCharacterWidth(HALF) then fires a second width event
	 * back to HALF, so the target ends up equal to the source.
	 */
	public void copyTo(Configuration configuration) {
		LocalizationConfiguration localizationConfiguration = (LocalizationConfiguration)configuration;
		localizationConfiguration.setLocaleLanguage(localeLanguage);
		localizationConfiguration.setCharacterWidth(characterWidth);
	}

	public Locale getLocaleLanguage() {
		return localeLanguage;
	}

	public void setLocaleLanguage(Locale localeLanguage) {
		// Setting the current language again returns without any event or width change.
		if (this.localeLanguage.equals(localeLanguage)) return;
		Locale oldLanguage = this.localeLanguage;
		this.localeLanguage = localeLanguage;
		// Listeners run before the width is updated, so getCharacterWidth() inside languageChanged
		// still returns the old width.
		fireLanguageChanged(oldLanguage,this.localeLanguage);
		setCharacterWidth(getCharacterWidth(localeLanguage));
	}
	
	/**
	 * Locale.equals compares language, country and variant, so both the language-only and the
	 * country forms are listed; zh_HK, for example, matches none and is HALF. CHINA equals
	 * SIMPLIFIED_CHINESE and TAIWAN equals TRADITIONAL_CHINESE, and these repeats do no harm.
	 */
	static final Locale[] FULL_WIDTH_LOCALES = new Locale[] {
		Locale.CHINA,
		Locale.CHINESE,
		Locale.SIMPLIFIED_CHINESE,
		Locale.TRADITIONAL_CHINESE,
		Locale.JAPAN,
		Locale.JAPANESE,
		Locale.KOREA,
		Locale.KOREAN,
		Locale.TAIWAN,
	};

	private CharacterWidth getCharacterWidth(Locale localeLanguage) {
		for (Locale fwi:FULL_WIDTH_LOCALES) {
			if (fwi.equals(localeLanguage)) return CharacterWidth.FULL; 
		}
		return CharacterWidth.HALF;
	}
	
	public void setCharacterWidth(CharacterWidth characterWidth) {
		// Passing the current width returns without an event.
		if (this.characterWidth == characterWidth) return;
		CharacterWidth oldCharacterWidth = this.characterWidth;
		this.characterWidth = characterWidth;
		fireCharacterWidthChanged(oldCharacterWidth,this.characterWidth);
	}
	
	private void fireCharacterWidthChanged(CharacterWidth oldCharacterWidth, CharacterWidth newCharacterWidth) {
		fireCharacterWidthChanged(new LocalizationConfigurationEvent(this,oldCharacterWidth,newCharacterWidth));
	}
	
	private void fireCharacterWidthChanged(LocalizationConfigurationEvent event) {
		// A listener must not add or remove listeners while it is being notified; the for-each
		// over the ArrayList would then throw ConcurrentModificationException.
		for (LocalizationConfigurationListener listener:localizationConfigurationListeners) {
			listener.characterWidthChanged(event);
		}
	}

	private void fireLanguageChanged(Locale oldLanguage, Locale newLanguage) {
		fireLanguageChanged(new LocalizationConfigurationEvent(this, oldLanguage, newLanguage) );
	}
	
	private void fireLanguageChanged(LocalizationConfigurationEvent event) {
		for (LocalizationConfigurationListener listener:localizationConfigurationListeners) {
			listener.languageChanged(event);
		}
	}

	public CharacterWidth getCharacterWidth() {
		return characterWidth;
	}

	/**
	 * This and removeConfigurationListener are empty, so ConfigurationListeners registered here
	 * are never kept.
	 */
	public void addConfigurationListener(ConfigurationListener configurationListener) {
	}

	public void removeConfigurationListener(ConfigurationListener configurationListener) {
	}

	public void deserialize(Element element, Collection<ConfigFileException> exceptions) throws ConfigFileException {
		Node node = element.getFirstChild();
		Element languageEl = null;
		Element characterWidthEl = null;
		// If a child name occurs more than once, the last element of each name wins.
		while (node!=null) {
			if (node instanceof Element) {
				Element el = (Element)node;
				if (el.getNodeName().equalsIgnoreCase("language")) {
					languageEl = el;
				}
				if (el.getNodeName().equalsIgnoreCase("characterwidth")) {
					characterWidthEl = el;
				}
			}
			node = node.getNextSibling();
		}
		if (languageEl==null || languageEl.getTextContent()==null ) {
			exceptions.add(
				new ConfigFileException(
					I18nHandler.i18n.tr("Missing element language for localization. Using default {0} instead.",localeLanguage.getDisplayLanguage()) 
				)
			);
			
		} else {
			boolean localeFound = false;
			String localeStr = languageEl.getTextContent().trim();
			Locale[] locales = Locale.getAvailableLocales();
				// The text must equal Locale.toString() of an available JVM locale exactly, for
				// example "de_DE" or "ja"; the match is case-sensitive, and the locale need not be
				// one that I18nHandler supports. If nothing matches, the current language is kept.
				for (Locale locale:locales) {
					if (locale.toString().equals(localeStr)) {
						localeLanguage = locale;
						localeFound = true;
						break;
					}
				}
			if (!localeFound) {
				exceptions.add(
					new ConfigFileException(
						I18nHandler.i18n.tr("No language definition for {0}. Using default {1} instead.",localeStr, localeLanguage.getDisplayLanguage()) 
					)
				);
			}
		}
		// The width is derived from the language first, so a missing or invalid characterwidth
		// element leaves the language's default width in place.
		characterWidth = getCharacterWidth(localeLanguage);
		
		if (characterWidthEl==null || characterWidthEl.getTextContent()==null ) {
			exceptions.add(
				new ConfigFileException(
					I18nHandler.i18n.tr("Missing character width attribute for localization. Using default for language {0}: {1}.",localeLanguage.getDisplayLanguage(), characterWidth) 
				)
			);
		} else {
			String characterWidthStr  = characterWidthEl.getTextContent().trim();
			try {
				// valueOf accepts only "HALF" or "FULL" exactly; "full" throws
				// IllegalArgumentException, which keeps the derived width and adds a warning.
				characterWidth = CharacterWidth.valueOf(characterWidthStr);
			} catch (Exception e) {
				exceptions.add(
					new ConfigFileException(
						I18nHandler.i18n.tr("Error while processing character width attribute for localization. Using default for language {0}: {1}.",localeLanguage.getDisplayLanguage(),characterWidth	) 
					)
				);
				
			}
		}
	}

	public void serialize(Document document, Element element, Collection<ConfigFileException> exceptions)
			throws ConfigFileException {
		// Writes language as Locale.toString() and the width as the enum name, which are the forms
		// deserialize matches, so the values survive a round trip.
		Element localizationEl = document.createElement("localization");
		element.appendChild(localizationEl);
		
		Element fileenocdingEl = document.createElement("language");
		fileenocdingEl.setTextContent(localeLanguage.toString());
		localizationEl.appendChild(fileenocdingEl);
		
		Element characterWidthEl = document.createElement("characterwidth");
		characterWidthEl.setTextContent(characterWidth.toString());
		localizationEl.appendChild(characterWidthEl);
	}

	public ConfigurationPanel getConfigurationPanel() {
		// A new panel is built on each call.
		return new LocalizationTab(this);
	}

	public ConfigurationServer getConfigurationServer() {
		return configurationServer;
	}

	public IconProvider getIcon() {
		return IconProviderUtils.getIconshockIconProvider("geography");
	}

	public List<? extends Configuration> subConfigurations() {
		return Collections.emptyList();
	}

	public String toString() {
		return I18nHandler.i18n.tr("Localization");
	}
	
	public boolean isConfigurationShown() {
		return true;
	}	
	
	public JButton[] getButtonsForList(JList list) {
		return null;
	}


}
